/*
 * Callback that applies the model's cached config through the owning PayLaunchController; a
 * missing config passes null to handleConfigResult, and a missing loading view is skipped.
 */
package com.ss.android.dypay.activity.flow

internal class CachedConfigLambda(private val owner: PayLaunchController) : () -> Unit {
    override fun invoke() {
        with(owner) {
            // Reports the cached config as CACHE, then dismisses the loading view.
            handleConfigResult(PayInfoManager.ConfigSource.CACHE, payModel.getConfig()?.configResponse)
            loadingView?.dismissView()
        }
    }
}
