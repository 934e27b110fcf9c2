/*
 * Passes each config result and its source to the owner's handleConfigResult. Only after that does
 * it dismiss the owner's loading view, if one exists, so the loader stays up while the result is
 * handled.
 */
package com.ss.android.dypay.activity.flow

import com.ss.android.dypay.base.classify.ConfigResponse

internal class ConfigSourceCallback(private val owner: PayLaunchController) : (PayInfoManager.ConfigSource, ConfigResponse?) -> Unit {
    override fun invoke(source: PayInfoManager.ConfigSource, result: ConfigResponse?) {
        with(owner) {
            handleConfigResult(source, result)
            loadingView?.dismissView()
        }
    }
}
