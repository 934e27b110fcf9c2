/*
 * Reads owner.dyStartSuccess afresh on each call rather than capturing it once.
 */
package com.ss.android.dypay.activity.flow

/**
 * Exposes dyStartSuccess as a provider.
 */
internal class GetDyStartSuccessLambda(private val owner: PayLaunchController) : () -> Boolean {
    override fun invoke(): Boolean {
        return owner.dyStartSuccess
    }
}
