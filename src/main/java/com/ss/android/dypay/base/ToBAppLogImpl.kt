/*
 * Implements AppLogService on top of AppLogManager. initMiniAppLog sets up the engine and brings
 * its stored user unique id in line with the host's id, onEventV3 forwards single events, and
 * flush asks the engine to send queued events. The three overridden methods catch every Throwable,
 * so logging failures never reach the caller.
 */
package com.ss.android.dypay.base

import android.content.Context
import android.text.TextUtils
import com.ss.android.dypay.miniapplog.AppLogConfig
import com.ss.android.dypay.miniapplog.AppLogManager
import com.ss.android.dypay.miniapplog.device.DeviceIdProviderImpl
import org.json.JSONObject

internal class ToBAppLogImpl : AppLogService {

    override fun initMiniAppLog(context: Context?) {
        try {
            val config = AppLogConfig("YOUR_APP_ID", "outer_pay")
            config.appId = 101000990
            // A null context skips setup entirely, including the id sync below.
            if (context != null) {
                AppLogManager.init(context, config)
                val userUniqueId = DeviceIdProvider.AppInfoProvider.userUniqueId()
                AppLogManager.engine?.let { engine ->
                    val logId = engine.idStore.userUniqueId
                    // Keep the AppLog user unique id in sync with the host's one
                    if ((TextUtils.isEmpty(userUniqueId) && !TextUtils.isEmpty(logId)) ||
                        (!TextUtils.isEmpty(userUniqueId) && !TextUtils.equals(userUniqueId, logId))
                    ) {
                        // Cases: host "" and log "a" writes "" over it; host "b" and log "a"
                        // writes "b"; both empty, or both equal, changes nothing. The shared
                        // preference is written only when putIfChanged returns true.
                        val idStore = engine.idStore
                        if (idStore.putIfChanged("user_unique_id", userUniqueId)) {
                            idStore.storage.preferences.edit().putString("user_unique_id", userUniqueId).apply()
                        }
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }

    override fun onEventV3(event: String, params: JSONObject) {
        try {
            AppLogManager.onEvent(event, params)
        } catch (e: Throwable) {
        }
    }

    override fun flush() {
        try {
            val engine = AppLogManager.engine
            engine?.flushEvents(null, true)
        } catch (e: Throwable) {
        }
    }

    /**
     * Returns the current id from the AppLog context's device id provider, or an empty string when
     * there is no AppLog context or the id is null.
     */
    fun getDeviceId(): String {
        val appLogContext = AppLogManager.appLogContext
        val iid = if (appLogContext != null) {
            (appLogContext.deviceIdProvider as DeviceIdProviderImpl).currentId()
        } else {
            ""
        }
        return iid ?: ""
    }

}
