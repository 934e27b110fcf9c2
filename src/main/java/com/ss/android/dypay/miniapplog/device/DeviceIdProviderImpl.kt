/*
 * Returns the stored device id, creating and saving one on the first call.
 */
package com.ss.android.dypay.miniapplog.device

import android.content.SharedPreferences
import java.util.UUID

/**
 * The install's device id: made once from the creation time in milliseconds (13 digits) and a
 * random part, then kept in the preferences.
 */
class DeviceIdProviderImpl(private val prefs: SharedPreferences) {
    /**
     * Synchronized so that two threads using one instance cannot each generate a different id.
     */
    @Synchronized
    fun currentId(): String? {
        prefs.getString("device_id", null)?.let { return it }
        // For example, a 13-digit time followed by 16 hex characters gives a 29-character id.
        val id = System.currentTimeMillis().toString() + UUID.randomUUID().toString().replace("-", "").take(16)
        prefs.edit().putString("device_id", id).apply()
        return id
    }
}
