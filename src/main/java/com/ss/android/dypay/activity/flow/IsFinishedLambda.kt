/*
 * Treats the flow as finished once the entrance activity is finishing or dyStartSuccess is true.
 */
package com.ss.android.dypay.activity.flow

internal class IsFinishedLambda(private val owner: PayLaunchController) : () -> Boolean {
    override fun invoke(): Boolean {
        return owner.activityProvider.getEntranceActivity().isFinishing || owner.dyStartSuccess
    }
}
