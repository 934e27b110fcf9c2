/*
 * Fetches per-merchant SDK configuration over HTTP on a background thread, persists it in
 * SharedPreferences and keeps a parsed copy in memory. fetchSettings may answer from a fresh
 * cache. Otherwise it merges concurrent calls with the same request key into one request, whose
 * outcome notifyCallbacks fans out. getConfig reads the map first and lazily parses stored JSON on
 * a miss. Preference keys concatenate merchant id, app id and a suffix.
 */
package com.ss.android.dypay.base.classify

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Point
import android.os.Build
import com.ss.android.dypay.base.AppContextHolder
import com.ss.android.dypay.base.DeviceIdProvider
import com.ss.android.dypay.base.event.EventLogger
import com.ss.android.dypay.base.net.HttpCallback
import com.ss.android.dypay.base.net.HttpRequest
import com.ss.android.dypay.utils.DigestUtils
import com.ss.android.dypay.utils.RomBrandUtils
import com.ss.android.dypay.utils.RomUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 设置管理器：从服务端拉取 SDK 运行时配置,并按商户+AppId 缓存到 SharedPreferences。
 * 缓存有效期取配置中的秒数,缺省为 3600 秒。
 */
object SettingsManager {

    /**
     * Keyed by merchantId + appId. A stored null means nothing parseable was found, and later
     * lookups retry the prefs.
     */
    var configs = mutableMapOf<String, BizTagInfo?>()
    /**
     * Callbacks waiting on an in-flight request, keyed by the request key built in fetchSettings;
     * access is guarded by synchronized(this).
     */
    val pendingCallbacks = mutableMapOf<String, MutableList<(Boolean) -> Unit>>()
    private var prefs: SharedPreferences? = null
    var enabled = true

    fun getPrefs(): SharedPreferences? {
        // Created lazily on first use. It stays null while no application context is held, and
        // reads then return defaults.
        if (prefs == null) {
            val ctx = AppContextHolder.contextRef?.get()
            prefs = ctx?.getSharedPreferences("dy_pay_settings", Context.MODE_PRIVATE)
        }
        return prefs
    }

    /**
     * Empty string when nothing is stored or prefs are unavailable.
     */
    fun getRawConfig(merchantId: String, appId: String): String =
        getPrefs()?.getString(merchantId + appId + "sdk_conf_info", "").orEmpty()

    /**
     * 拉取 SDK 配置。
     * @param checkCache 为 true 时，若缓存有效则直接回调 true
     */
    fun fetchSettings(
        ctx: Context,
        reqParams: PayRequestParams,
        checkCache: Boolean,
        callback: ((Boolean) -> Unit)?
    ) {
        // Check cache
        if (checkCache) {
            val lastUpdate = getPrefs()?.getLong(
                reqParams.merchantId + reqParams.appId + "last_update_time",
                0L
            ) ?: 0L
            val lastVersion = getPrefs()?.getString(
                reqParams.merchantId + reqParams.appId + "last_sdk_version", ""
            ).orEmpty()
            val config = getConfig(reqParams.merchantId, reqParams.appId)
            val cacheMs = (config?.cacheSeconds ?: 3600) * 1000L
            val now = System.currentTimeMillis()
            // The cache counts only if this SDK version wrote it and it is younger than the
            // window; cacheSeconds 600 gives 600000 ms.
            if (lastVersion == "1.1.0.9" && now - lastUpdate < cacheMs) {
                callback?.invoke(true)
                return
            }
        }

        // Dedup: append to existing pending list
        val key = reqParams.merchantId + "_" + reqParams.appId + "_" + reqParams.prepayId + "_" + (reqParams.scene ?: "")
        // A call with the same merchant, app, prepay id and scene while a request is pending only
        // queues its callback and returns, so no extra request is sent.
        synchronized(this) {
            val callbacks = pendingCallbacks[key]
            if (callbacks != null) {
                if (callback != null) callbacks.add(callback)
                return
            }
            val newCallbacks = mutableListOf<(Boolean) -> Unit>()
            if (callback != null) newCallbacks.add(callback)
            // The entry exists even without a callback, so the key stays marked in flight until
            // notifyCallbacks removes it.
            pendingCallbacks[key] = newCallbacks
        }

        // Build request
        val timestamp = System.currentTimeMillis() / 1000
        // The signature covers only the merchant id and the seconds timestamp that is also sent in
        // the body.
        val signStr = DigestUtils.digest(reqParams.merchantId + timestamp + "")

        val body = JSONObject()
        val deviceInfo = JSONObject()
        try {
            deviceInfo.put("platform", "android")
            deviceInfo.put("device_type", Build.MODEL ?: "")
            deviceInfo.put("os_version", Build.VERSION.SDK_INT.toString())
            deviceInfo.put("brand", Build.BRAND ?: "")
            val resolution = if (ctx.resources == null)
                Point(0, 0)
            else {
                val metrics = ctx.resources.displayMetrics
                Point(metrics.widthPixels, metrics.heightPixels)
            }
            deviceInfo.put("resolution", resolution.x.toString() + resolution.y.toString())
            deviceInfo.put("device_id", DeviceIdProvider.deviceId())
            val systemVersion: String = when {
                RomBrandUtils.isHonorMagicOs() -> RomBrandUtils.getMagicOsVersion().orEmpty()
                RomBrandUtils.isBrand("oppo") || RomBrandUtils.isOnePlus() -> RomBrandUtils.getOppoVersion().orEmpty()
                else -> ""
            }
            deviceInfo.put("", systemVersion)
            deviceInfo.put("rom_version", RomUtils.getRomVersion())
        } catch (_: JSONException) {
            // ignored
        }
        // JSON errors above are swallowed, so device_info may be partly filled but is still sent.
        body.put("device_info", deviceInfo)
        body.put("merchant_id", reqParams.merchantId)
        body.put("app_id", reqParams.appId)
        val pkgName = AppContextHolder.contextRef?.get()?.packageName ?: ""
        body.put("package_name", pkgName)
        body.put("sdk_version", "1.1.0.9")
        body.put("timestamp", timestamp.toString())
        body.put("sign", signStr)
        body.put("prepayid", reqParams.prepayId)
        reqParams.scene?.let { body.put("scene", it) }

        val reqTime = System.currentTimeMillis()
        val param = body.toString()

        val url = "https://cashier.example/pay/cashdesk_conf/v1/open_sdk_conf_query"
        val httpCallback = object : HttpCallback {
            override fun onSuccess(response: String) {
                val merchantId = reqParams.merchantId
                val appId = reqParams.appId
                try {
                    val json = JSONObject(response)
                    val errorMsg = json.optString("")
                    if (errorMsg == "") {
                        // Records the time and version that the cache check at the top of
                        // fetchSettings compares against.
                        getPrefs()?.edit()?.putLong(
                            merchantId + appId + "last_update_time",
                            System.currentTimeMillis()
                        )?.apply()
                        getPrefs()?.edit()?.putString(
                            merchantId + appId + "last_sdk_version",
                            "1.1.0.9"
                        )?.apply()

                        val confData = json.optJSONObject("sdk_conf_data")
                        if (confData != null) {
                            getPrefs()?.edit()?.putString(
                                merchantId + appId + "sdk_conf_info",
                                confData.toString()
                            )?.apply()
                            // The parsed config replaces the in-memory copy, and a missing
                            // autoStart leaves the global switch on.
                            val configInfo = BizTagInfo.parse(confData)
                            configs[merchantId + appId] = configInfo
                            enabled = configInfo?.sdkConfig?.autoStart ?: true
                        }
                    }
                } catch (_: Exception) {
                    // ignored
                }

                // Callbacks get true even when the body failed to parse or had no sdk_conf_data,
                // because every exception above is swallowed.
                notifyCallbacks(key, true)
                val tags = JSONObject()
                val netDuration = System.currentTimeMillis() - reqTime
                try { tags.put("net_duration", netDuration) } catch (_: Exception) {}
                try { tags.put("is_success", "1") } catch (_: Exception) {}
                EventLogger.reportProcess("api", "settings_monitor", extraParams = tags)
            }

            override fun onFailure(error: String) {
                notifyCallbacks(key, false)
                val tags = JSONObject()
                val netDuration = System.currentTimeMillis() - reqTime
                try { tags.put("net_duration", netDuration) } catch (_: Exception) {}
                try { tags.put("is_success", "0") } catch (_: Exception) {}
                EventLogger.reportProcess("api", "settings_monitor", extraParams = tags)
            }
        }

        // A new thread is started for each fetch that passes the cache and dedup checks.
        Thread(HttpRequest(url, null, param, httpCallback)).start()
    }

    fun notifyCallbacks(key: String, success: Boolean) {
        // The list is removed and copied under the lock, then invoked outside it. A callback that
        // starts a fetch for the same key therefore begins a fresh request instead of joining this
        // finished one.
        val callbacks = synchronized(this) {
            pendingCallbacks.remove(key)?.toList()
        } ?: return
        for (cb in callbacks) {
            // A throwing callback is ignored so the remaining ones still run.
            try {
                cb.invoke(success)
            } catch (_: Exception) {
                // ignored
            }
        }
    }

    fun hasActiveConfig(): Boolean {
        // Only the first entry in insertion order is examined; true requires a non-null config
        // with activeFlag set.
        if (configs.isNotEmpty()) {
            val entry = configs.entries.firstOrNull()
            val info = entry?.value
            if (info != null && info.sdkConfig?.activeFlag == true) return true
        }
        return false
    }

    fun getConfig(merchantId: String, appId: String): BizTagInfo? {
        val key = merchantId + appId
        var info = configs[key]
        // A miss parses the stored JSON, and empty or malformed text yields null. That null is
        // cached, but it is retried next time because it looks the same as an absent key.
        if (info == null) {
            val raw = getRawConfig(merchantId, appId)
            val json = try {
                if (raw.isNullOrEmpty()) null else JSONObject(raw)
            } catch (_: JSONException) {
                null
            }
            if (json != null) info = BizTagInfo.parse(json)
            configs[key] = info
        }
        return info
    }
}
