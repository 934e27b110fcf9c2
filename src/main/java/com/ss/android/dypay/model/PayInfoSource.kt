/*
 * Looks up pay-info values by trying alias keys in order.
 */
package com.ss.android.dypay.model

import org.json.JSONObject

/**
 * Reads the pay info JSON for PayInfo.fill.
 */
class PayInfoSource(private val obj: JSONObject) {
    /** The first non-empty value among keys, or "". */
    fun first(vararg keys: String): String {
        for (key in keys) {
            // optString gives "" for a missing key, so an absent value and an empty value are both
            // skipped.
            val value = obj.optString(key)
            if (value.isNotEmpty()) return value
        }
        return ""
    }
}
