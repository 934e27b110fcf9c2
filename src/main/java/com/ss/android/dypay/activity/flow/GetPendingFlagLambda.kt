package com.ss.android.dypay.activity.flow

/**
 * Exposes dyStartSuccess as a provider.
 */
internal class GetPendingFlagLambda(private val owner: PayLaunchController) : () -> Boolean {
    override fun invoke(): Boolean {
        return owner.dyStartSuccess
    }
}
