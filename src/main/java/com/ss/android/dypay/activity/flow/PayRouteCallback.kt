/*
 * Handles the router's result for a second launch in a given scene. Success starts the owner's
 * countdown for that scene. An error is first reported, then either finishes the flow with code
 * "2" and a system-error message or calls continuePay.
 */
package com.ss.android.dypay.activity.flow

import com.ss.android.dypay.R
import com.ss.android.dypay.activity.flow.PayInfoManager.PayScene
import com.ss.android.dypay.base.event.EventLogger
import com.ss.android.dypay.route.PayRouter

internal class PayRouteCallback(private val owner: PayLaunchController, private val scene: PayScene) : PayRouter.Callback {
    override fun onLaunched() {}
    override fun onSuccess() {
        owner.startCountdown(scene)
    }

    override fun onError(error: String) {
        EventLogger.reportException("start_activity_exception_second_launch: $error")
        val config = owner.payModel.getConfig()?.sdkConfig
        // A missing config takes the continuePay path, the same as a config with showDialog set to
        // true.
        if (config != null && !config.showDialog) {
            val msg = owner.activityProvider.getEntranceActivity().getString(R.string.dypay_system_error)
            owner.finishWithResult("2", msg)
            return
        }
        owner.continuePay()
    }
}
