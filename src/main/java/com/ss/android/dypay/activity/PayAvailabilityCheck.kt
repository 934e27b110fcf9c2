/*
 * Answers whether pay is available from the current session's merchant and app config; a missing
 * sdkConfig or a null flag counts as not enabled, so only an explicit true passes when config
 * exists.
 */
package com.ss.android.dypay.activity

import com.ss.android.dypay.base.DyPaySession
import com.ss.android.dypay.base.classify.SettingsManager

/** 仅当当前会话存在、配置存在且未开启该标志时返回 false。 */
class PayAvailabilityCheck : () -> Boolean {
    override fun invoke(): Boolean {
        val session = DyPaySession.current
        val config = session?.let { s -> SettingsManager.getConfig(s.merchantId, s.appId) }
        val isAllSkipped = session != null && config != null && config.sdkConfig?.optionalFlag != true
        return !isAllSkipped
    }
}
