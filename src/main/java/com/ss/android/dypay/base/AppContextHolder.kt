/*
 * Held through a volatile weak reference, so the holder never keeps a context alive and readers
 * must handle null.
 */
package com.ss.android.dypay.base

import android.content.Context
import java.lang.ref.WeakReference

/**
 * The last context handed to the SDK, held weakly.
 */
object AppContextHolder {
    @Volatile
    var contextRef: WeakReference<Context>? = null
}
