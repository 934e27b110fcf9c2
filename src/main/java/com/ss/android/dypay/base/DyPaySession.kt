/*
 * sessionId and baseTime default to a random UUID and the creation time. current is a volatile
 * slot for the active session, and extraParams defaults to a ConcurrentHashMap so several threads
 * can add to it.
 */
package com.ss.android.dypay.base

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * One payment's session; every event carries its fields.
 */
class DyPaySession(
    val merchantId: String,
    val appId: String,
    val cjSource: String,
    val sessionId: String = UUID.randomUUID().toString(),
    val baseTime: Long = System.currentTimeMillis(),
    val bizParams: Map<String?, Any?>? = null,
    val extraParams: MutableMap<String, Any?>? = ConcurrentHashMap(),
) {
    companion object {
        @Volatile
        var current: DyPaySession? = null
    }
}
