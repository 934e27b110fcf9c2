/*
 * Routes from the entrance activity to the given schema URL, using the owner's resolved app
 * status, and ends the flow from the router's callbacks. Success logs the out-to-in event and
 * finishes with code "0" and a success message. An error reports the error text and finishes with
 * code "2" and a failure message. onLaunched does nothing, so the flow stays open until one of the
 * other two callbacks arrives.
 */
package com.ss.android.dypay.activity.flow

import com.ss.android.dypay.R
import com.ss.android.dypay.base.event.EventLogger
import com.ss.android.dypay.route.PayRouter
import org.json.JSONObject

internal class OutWalletRunnable(private val owner: PayLaunchController, private val schemaUrl: String) : Runnable {
    override fun run() {
        PayRouter.route(
            owner.activityProvider.getEntranceActivity(), schemaUrl, owner.resolveAppStatus(),
            object : PayRouter.Callback {
                override fun onLaunched() {}

                override fun onSuccess() {
                    EventLogger.logEvent("out_wallet_cashier_out_to_in", JSONObject())
                    // The message is read from the entrance activity when the callback fires, not
                    // when the runnable was built.
                    val msg = owner.activityProvider.getEntranceActivity().getString(R.string.dypay_goto_dy_success)
                    owner.finishWithResult("0", msg)
                }

                override fun onError(error: String) {
                    EventLogger.reportException(error)
                    val msg = owner.activityProvider.getEntranceActivity().getString(R.string.dypay_goto_dy_fail)
                    owner.finishWithResult("2", msg)
                }
            }
        )
    }
}
