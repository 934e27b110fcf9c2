/*
 * Logging backend contract: initialise, send named events with JSON params, and flush.
 */
package com.ss.android.dypay.base

import android.content.Context
import org.json.JSONObject

interface AppLogService {
    fun initMiniAppLog(context: Context?)

    fun onEventV3(event: String, params: JSONObject)

    fun flush()
}
