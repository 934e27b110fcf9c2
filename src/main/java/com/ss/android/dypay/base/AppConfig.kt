/*
 * Volatile, so a service set on one thread is seen on the others.
 */
package com.ss.android.dypay.base

/**
 * Holds the log service every event is sent to.
 */
object AppConfig {
    @Volatile
    var appLogService: AppLogService? = null
}
