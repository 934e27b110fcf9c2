/*
 * Reports a start-activity failure message as an exception event tagged for the continue-pay H5
 * intent, through the shared CONTINUE_PAY_INSTANCE.
 */
package com.ss.android.dypay.activity

import com.ss.android.dypay.base.event.EventLogger

class ContinuePayIntentFailLogger : Function1<String, Unit> {

    companion object {
        @JvmField
        val CONTINUE_PAY_INSTANCE = ContinuePayIntentFailLogger()
    }

    override fun invoke(failMsg: String) {
        EventLogger.reportException("start_activity_exception: $failMsg with h5 intent by continue pay")
    }
}
