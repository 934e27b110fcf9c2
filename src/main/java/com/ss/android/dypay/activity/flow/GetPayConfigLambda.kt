/*
 * Supplies the owner's current SDK config on demand; it is null when the pay model has no config
 * or no sdkConfig.
 */
package com.ss.android.dypay.activity.flow

import com.ss.android.dypay.base.classify.SdkConfig

internal class GetPayConfigLambda(private val owner: PayLaunchController) : () -> SdkConfig? {
    override fun invoke(): SdkConfig? {
        return owner.payModel.getConfig()?.sdkConfig
    }
}
