/*
 * Reports a start-activity failure message as an exception event tagged for the default H5 intent,
 * through the shared DEFAULT_INSTANCE.
 */
package com.ss.android.dypay.activity

import com.ss.android.dypay.base.event.EventLogger

class DefaultIntentFailLogger : Function1<String, Unit> {

    companion object {
        @JvmField
        val DEFAULT_INSTANCE = DefaultIntentFailLogger()
    }

    override fun invoke(failMsg: String) {
        EventLogger.reportException("start_activity_exception: $failMsg with h5 intent by default")
    }
}
