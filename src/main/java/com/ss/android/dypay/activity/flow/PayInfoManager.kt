/*
 * Holds one payment's parsed pay info, its business config and the resolved app status, serving
 * them to the launch flow through EntranceModel. init must run first: it stores the context and
 * pay info and calls refreshConfig, and the lateinit fields throw if read earlier. refreshConfig
 * looks up config by the pay info's merchant and app ids, then resolves app status from that
 * config's invokeOrder. loadConfig fetches settings, refreshes only on success and always passes
 * the outcome to the callback. getConfig repeats the lookup while no config has been found.
 */
package com.ss.android.dypay.activity.flow

import android.content.Context
import com.ss.android.dypay.base.classify.BizTagInfo
import com.ss.android.dypay.base.classify.PayRequestParams
import com.ss.android.dypay.base.classify.SettingsManager
import com.ss.android.dypay.model.PayInfo
import com.ss.android.dypay.utils.AppStatusUtils
import org.json.JSONObject

class PayInfoManager : EntranceModel {

    data class PayInfoData(val payInfoStr: String, val payInfoObj: JSONObject, val payInfoBean: PayInfo)

    enum class PayScene(val label: String) { NORMAL(""), LOGIN_OPT("login_opt"), H5("h5"), NO_RESULT_RETRY("no_result_retry") }
    enum class ConfigSource(val label: String) { CACHE("cache"), SYNC_NET("sync_net"), REVEAL("reveal"), UNKNOWN("unknown") }
    enum class LoginOptMode { AWEME_LOGIN_OPT, AWEME_LITE_LOGIN_OPT, AWEME_HOTSOON_LOGIN_OPT }
    private var configResult: BizTagInfo? = null
    private lateinit var appStatus: AppStatusUtils.AppStatus
    private lateinit var context: Context
    private lateinit var payInfoData: PayInfoData

    override fun getAppStatus(): AppStatusUtils.AppStatus {
        return appStatus
    }

    override fun getPayInfoStr(): String {
        return payInfoData.payInfoStr
    }

    override fun getPayInfoBean(): PayInfo {
        return payInfoData.payInfoBean
    }

    fun refreshConfig() {
        configResult = SettingsManager.getConfig(payInfoData.payInfoBean.merchantId, payInfoData.payInfoBean.appId)
        val appOrder = configResult?.sdkConfig?.invokeOrder
        // This runs even when no config was found, passing a null order to the resolver, so
        // appStatus is always reassigned.
        appStatus = AppStatusUtils.resolveAppStatus(context, appOrder)
    }

    override fun loadConfig(context: Context, params: PayRequestParams, isHitLoginOptTest: Boolean, callback: ((Boolean) -> Unit)?) {
        SettingsManager.fetchSettings(context, params, isHitLoginOptTest) { success ->
            if (success) {
                // On failure the earlier config and app status stay as they were.
                refreshConfig()
            }
            callback?.invoke(success)
        }
    }

    override fun getPayInfoOption(key: String): String {
        // optString gives an empty string for a missing key, never null.
        return payInfoData.payInfoObj.optString(key)
    }

    override fun init(context: Context, payInfoData: PayInfoData) {
        this.context = context
        this.payInfoData = payInfoData
        refreshConfig()
    }

    override fun getConfig(): BizTagInfo? {
        if (configResult == null) {
            // A null lookup is not cached, so with no config each call queries SettingsManager
            // again.
            refreshConfig()
        }
        return configResult
    }

}
