/*
 * Implementations receive a nullable activity and the call's JSON params, and report back through
 * the callback.
 */
package com.ss.android.dypay.webview

import android.app.Activity
import org.json.JSONObject

/**
 * One method of the DyPayJsBridge interface. Called on the WebView's bridge thread, so UI work goes
 * through runOnUiThread; a handler is made fresh for each call.
 */
interface JsHandler {
    fun handle(activity: Activity?, params: JSONObject, callback: JsCallback)
}
