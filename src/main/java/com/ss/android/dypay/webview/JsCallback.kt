/*
 * Both outcomes carry a message, a numeric code and optional JSON data for the calling page.
 */
package com.ss.android.dypay.webview

import org.json.JSONObject

/**
 * The reply of a JS bridge call.
 */
abstract class JsCallback {
    abstract fun onSuccess(msg: String, code: Int, jsonObject: JSONObject?)

    abstract fun onFailure(msg: String, code: Int, jsonObject: JSONObject?)
}
