/*
 * Implemented by the host; each event arrives as a name and a JSONObject.
 */
package com.ss.android.dypay.api

import org.json.JSONObject

/**
 * Optional host sink for every event the SDK reports.
 */
interface IDyPayEventCallback {
    fun onEvent(eventName: String, params: JSONObject)
}
