/*
 * SDK runtime switches and nested guide and page settings, each with a default.
 */
package com.ss.android.dypay.base.classify

import org.json.JSONObject

/**
 * SDK 配置。
 */
class SdkConfig(
    val enabled: Boolean = true,
    val debugMode: Boolean = false,
    /** 取值为 "1"、"2"、"3" 时视为开启 */
    val enableOptCall: String = "1",
    val useCache: Boolean = true,
    val showDialog: Boolean = true,
    val showTips: Boolean = true,
    extraFlag: Boolean = false,
    extraFlag2: Boolean = false,
    private val heartBeatInterval: String = "",
    private val heartBeatDuration: String = "",
    val autoStart: Boolean = true,
    val fallbackEnabled: Boolean = false,
    val invokeOrder: String = "",
    val activeFlag: Boolean = false,
    val loadingStyleType: String = "0",
    val guideOverlayConfig: GuideConfig = GuideConfig(),
    val unexpectedPageConfig: PageClassifier = PageClassifier(),
    val optionalFlag: Boolean? = null
) {
    companion object {
        /**
         * A present key is true only when its string value is exactly "1". A present true or 0
         * reads as false, and only an absent key uses the default.
         */
        fun optFlag(json: JSONObject, key: String, default: Boolean): Boolean {
            if (json.has(key)) {
                return json.optString(key) == "1"
            }
            return default
        }
    }

    /**
     * Only the exact strings "1", "2" or "3" enable it; " 1" does not.
     */
    val isOptCallEnabled: Boolean
        get() = enableOptCall in arrayOf("1", "2", "3")

    fun getHeartBeatInterval(): String = heartBeatInterval

    fun getHeartBeatDuration(): String = heartBeatDuration
}
