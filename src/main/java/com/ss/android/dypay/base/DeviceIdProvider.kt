/*
 * deviceId catches any Throwable from ToBAppLogImpl and returns an empty string; userUniqueId
 * follows AppLogManager's engine and id store, and any null along the way gives null.
 */
package com.ss.android.dypay.base

import com.ss.android.dypay.miniapplog.AppLogManager

/**
 * The device id is the one AppLog keeps for this install; "" until AppLog is initialised.
 */
object DeviceIdProvider {

    fun deviceId(): String {
        return try {
            ToBAppLogImpl().getDeviceId()
        } catch (t: Throwable) {
            ""
        }
    }

    object AppInfoProvider {
        /** The user unique id AppLog holds, or null when it has none. */
        fun userUniqueId(): String? = AppLogManager.engine?.idStore?.userUniqueId
    }
}
