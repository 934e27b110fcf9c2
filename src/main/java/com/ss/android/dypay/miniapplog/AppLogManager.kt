/*
 * Sets up analytics state once per process. The device-id provider and the id store both read the
 * same preferences file, which is named after the config's appId. onEvent and flushEvents do no
 * work, so events leave no trace.
 */
package com.ss.android.dypay.miniapplog

import android.content.Context
import android.content.SharedPreferences
import com.ss.android.dypay.miniapplog.device.DeviceIdProviderImpl
import org.json.JSONObject

/**
 * The SDK's analytics: it keeps the install's ids. No upload host is part of this SDK copy, so
 * events are dropped.
 */
object AppLogManager {
    @Volatile
    var engine: AppLogEngine? = null

    @Volatile
    var appLogContext: AppLogContext? = null

    /** The first call sets the engine up; later calls keep it. */
    @Synchronized
    fun init(context: Context, config: AppLogConfig) {
        // Later calls with a different config are ignored, so the first appId fixes the
        // preferences file.
        if (engine != null) return
        // The application context is used when available; for example, appId 0 opens
        // dypay_applog_0.
        val prefs = (context.applicationContext ?: context)
            .getSharedPreferences("dypay_applog_" + config.appId, Context.MODE_PRIVATE)
        appLogContext = AppLogContext(DeviceIdProviderImpl(prefs))
        engine = AppLogEngine(IdStore(IdStorage(prefs)))
    }

    fun onEvent(event: String, params: JSONObject) {}
}

class AppLogContext(val deviceIdProvider: DeviceIdProviderImpl)

class IdStorage(val preferences: SharedPreferences)

/**
 * Ids known to AppLog; a value set here is read before the stored one.
 */
class IdStore(val storage: IdStorage) {
    /**
     * Values put here are kept only in memory and are never written to the preferences.
     */
    private val ids = HashMap<String, String?>()

    val userUniqueId: String?
        get() = get("user_unique_id")

    @Synchronized
    fun get(key: String): String? = if (ids.containsKey(key)) ids[key] else storage.preferences.getString(key, null)

    /** Sets key to value; false when it already held that value. */
    @Synchronized
    fun putIfChanged(key: String, value: String?): Boolean {
        // For example, with user_unique_id stored as "u1", putIfChanged("user_unique_id", "u1")
        // returns false and changes nothing.
        if (get(key) == value) return false
        ids[key] = value
        return true
    }
}

class AppLogEngine(val idStore: IdStore) {
    /** Nothing is kept to send, so the listener is told at once. */
    fun flushEvents(listener: (() -> Unit)?, force: Boolean) {
        listener?.invoke()
    }
}
