/*
 * Builds the string map of request parameters for a pay call, either from fixed values plus
 * selected caller parameters or from all caller parameters. buildParams first gathers a device id,
 * the first 13 characters of that id, the current time in milliseconds, the package name and the
 * app label. It hashes their concatenation through DigestUtils and nests everything as caller_info
 * inside a JSON string that goes out as sdk_ext. No state is kept between calls, so each call
 * reads the clock and the device id again.
 */
package com.ss.android.dypay.core

import android.app.Activity
import android.content.pm.PackageManager
import com.ss.android.dypay.base.DeviceIdProvider
import com.ss.android.dypay.miniapplog.util.CommonUtils
import com.ss.android.dypay.utils.DigestUtils
import org.json.JSONObject

class PayRequestBuilder(
    private val activity: Activity?,
    private val extraParams: Map<String, String>?,
    private val outerPay: Boolean,
) {

    fun buildParams(): Map<String, String> {
        val outerDid = DeviceIdProvider.deviceId()
        val didForInitTime = DeviceIdProvider.deviceId()
        // An id shorter than 13 characters gives an empty string here; for example, a 10-character
        // id yields "".
        val outerDidInitTime = if (didForInitTime.length >= 13) didForInitTime.substring(0, 13) else ""
        val timestamp = System.currentTimeMillis().toString()
        val packageName = activity?.packageName ?: ""
        // A null activity, or any exception from the label lookup such as an unknown package,
        // gives "".
        val appName = activity?.let { a ->
            try { a.packageManager.getApplicationLabel(a.packageManager.getApplicationInfo(a.packageName ?: "", PackageManager.GET_META_DATA)).toString() } catch (e: Exception) { "" }
        } ?: ""
        // Signs the caller info fields together with a salt
        val sign = DigestUtils.digest(outerDid + outerDidInitTime + timestamp + packageName + appName + "RISK_INFO_SALT_PLACEHOLDER")
        // Each put has its own try, so a failure on one key does not skip the keys after it.
        val callerInfo = JSONObject().apply {
            try { put("outer_did", outerDid) } catch (e: Exception) {}
            try { put("outer_did_init_time", outerDidInitTime) } catch (e: Exception) {}
            try { put("timestamp", timestamp) } catch (e: Exception) {}
            try { put("package_name", packageName) } catch (e: Exception) {}
            try { put("app_name", appName) } catch (e: Exception) {}
            try { put("sign", sign) } catch (e: Exception) {}
        }
        // Serialized once, then reused as sdk_ext in both branches below.
        val riskInfoExt = JSONObject().apply {
            try { put("caller_info", callerInfo) } catch (e: Exception) {}
        }.toString()

        return if (outerPay) {
            // The LinkedHashMap keeps keys in insertion order, and a later put overwrites an
            // earlier one with the same key. Keys are case-sensitive, so a passed-through "appid"
            // and the "appId" put below are two separate entries.
            LinkedHashMap<String, String>().apply {
                // mchid is added only when extraParams is non-null, and it is "" when there is no
                // partnerid.
                extraParams?.let { put("mchid", it["partnerid"] ?: "") }
                put("token", buildToken())
                put("pay_source", "outer_bdpay")
                put("dypay_version", "5")
                put("version", "5")
                // Only keys in PASS_THROUGH_KEYS are copied, so every other caller parameter is
                // dropped in this branch.
                this@PayRequestBuilder.copyParams(this, keys = PASS_THROUGH_KEYS)
                put("pkgName", activity?.packageName ?: "")
                put("appName", activity?.let { a ->
                    try { a.packageManager.getApplicationLabel(a.packageManager.getApplicationInfo(a.packageName ?: "", PackageManager.GET_META_DATA)).toString() } catch (e: Exception) { "" }
                } ?: "")
                put("appId", CoreConfig.appId ?: "")
                put("sdk_ext", riskInfoExt)
            }
        } else {
            (extraParams?.toMutableMap() ?: mutableMapOf()).apply {
                put("pkgName", activity?.packageName ?: "")
                put("appName", activity?.let { a ->
                    try { a.packageManager.getApplicationLabel(a.packageManager.getApplicationInfo(a.packageName ?: "", PackageManager.GET_META_DATA)).toString() } catch (e: Exception) { "" }
                } ?: "")
                put("appId", CoreConfig.appId ?: "")
                put("sdk_ext", riskInfoExt)
            }
        }
    }

    /**
     * Returns "" when extraParams is null. Otherwise it returns all caller parameters plus
     * outer_did as JSON text, and the device id replaces any outer_did the caller passed. If the
     * conversion throws, toJsonObject gives an empty object and the result is "{}".
     */
    fun buildToken(): String {
        val map = extraParams ?: return ""
        val tokenMap = map.toMutableMap()
        tokenMap["outer_did"] = DeviceIdProvider.deviceId()
        return CommonUtils.toJsonObject(tokenMap).toString()
    }

    companion object {
        @JvmField
        val PASS_THROUGH_KEYS = setOf(
            "appid", "partnerid", "prepayid", "package",
            "pre_entrustweb_id", "payscore_apply_token", "evoke_url"
        )

        /**
         * Declared as an extension in the companion so it can read the builder's extraParams. A
         * null keys copies every key, exclude is checked after keys, and transform maps each
         * value. For example, keys={"appid"} with extra {appid=1, x=2} puts only appid=1 into
         * target.
         */
        fun PayRequestBuilder.copyParams(
            target: MutableMap<String, String>,
            keys: Set<String>? = null,
            exclude: Set<String> = emptySet(),
            transform: (String) -> String = { it },
        ) {
            extraParams?.forEach { (k, v) ->
                if (keys != null && k !in keys) return@forEach
                if (k in exclude) return@forEach
                target[k] = transform(v)
            }
        }
    }
}
