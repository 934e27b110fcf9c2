/*
 * Holds process-wide payment state that the entry points and activities read and write.
 */
package com.ss.android.dypay.core

import com.ss.android.dypay.api.IDyPayEventCallback
import com.ss.android.dypay.api.IDyPayResultCallback

/**
 * SDK-wide state shared by the entry points and the pay activities.
 */
object CoreConfig {
    /**
     * Volatile makes a value set on one thread visible to others; sdkTag and outerAid are not
     * marked this way.
     */
    @Volatile
    var appId: String? = null

    @Volatile
    var eventCallback: IDyPayEventCallback? = null

    /** The callback of the payment in progress; cleared once the result is delivered. */
    @Volatile
    var resultCallback: IDyPayResultCallback? = null

    var sdkTag: String = ""

    var outerAid: String? = null
}
