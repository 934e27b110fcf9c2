/*
 * Config for analytics; appId defaults to 0 and names the preferences file that AppLogManager
 * opens.
 */
package com.ss.android.dypay.miniapplog

/**
 * The analytics app key, channel and numeric app id.
 */
class AppLogConfig(val appKey: String, val channel: String) {
    var appId: Int = 0
}
