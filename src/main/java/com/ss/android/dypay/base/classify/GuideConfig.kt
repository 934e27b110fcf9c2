/*
 * Builds a guide overlay configuration from a JSON string, with each field falling back to its
 * constructor default. The helpers accept values sent either as strings or as numbers, and the
 * strategy is limited to 0 through 3.
 */
package com.ss.android.dypay.base.classify

import org.json.JSONException
import org.json.JSONObject

/**
 * 引导遮罩配置。
 */
class GuideConfig(
    /** 引导策略，取值 0~3 */
    val strategy: Int = 0,
    /** 首次引导延迟毫秒数 */
    val delayMs: Long = 0L,
    /** 间隔引导的间隔秒数 */
    val intervalSeconds: Long = 86400L,
    val payTitle: String = "请确认打开抖音完成支付",
    val payDesc: String = "抖音支付，过亿人都在用",
    val signTitle: String = "请确认打开抖音完成签约",
    val signDesc: String = ""
) {
    companion object {
        fun parse(json: String?): GuideConfig {
            if (json.isNullOrEmpty()) return GuideConfig()
            return try {
                val obj = JSONObject(json)
                GuideConfig(
                    strategy = parseStrategy(obj),
                    delayMs = parseFirstGuideDelay(obj),
                    intervalSeconds = parseIntervalSeconds(obj),
                    payTitle = optText(obj, "pay_title", "请确认打开抖音完成支付"),
                    payDesc = optText(obj, "pay_desc", "抖音支付，过亿人都在用"),
                    signTitle = optText(obj, "sign_title", "请确认打开抖音完成签约"),
                    signDesc = optText(obj, "sign_desc", "")
                )
            } catch (_: JSONException) {
                // Only a malformed document reaches here; missing or ill-typed keys are handled by
                // the helpers instead.
                GuideConfig()
            }
        }

        fun optText(obj: JSONObject, key: String, default: String): String {
            // Whitespace-only values count as absent, so "  " falls back to the default.
            val str = obj.optString(key).trim()
            return if (str.isNotEmpty()) str else default
        }

        fun parseStrategy(obj: JSONObject): Int {
            val strategyStr = obj.optString("strategy")
            val n = strategyStr.toIntOrNull()
            // Anything outside 1..3 maps to 0, including non-numeric text or a missing key; for
            // example "5" gives 0.
            return when (n) {
                1 -> 1
                2 -> 2
                3 -> 3
                else -> 0
            }
        }

        fun parseFirstGuideDelay(obj: JSONObject): Long {
            val s = obj.optString("first_guide_delay_ms")
            // A string like "1500" parses directly; otherwise optLong retries with coercion, so
            // 1500.7 still yields 1500. The interval below uses the same fallback, with 86400 as
            // its default.
            return s.toLongOrNull() ?: obj.optLong("first_guide_delay_ms", 0L)
        }

        fun parseIntervalSeconds(obj: JSONObject): Long {
            val s = obj.optString("guide_interval_seconds")
            return s.toLongOrNull() ?: obj.optLong("guide_interval_seconds", 86400L)
        }
    }
}
