/*
 * Toggles FLAG_SECURE on the activity's window from the page's enable flag: false adds the flag,
 * and true clears it. The window change and then the success answer both run on the UI thread.
 */
package com.ss.android.dypay.webview.handler

import android.app.Activity
import android.view.WindowManager
import com.ss.android.dypay.miniapplog.util.CommonUtils
import com.ss.android.dypay.webview.JsCallback
import com.ss.android.dypay.webview.JsHandler
import org.json.JSONObject

/**
 * setScreenShotEnable {enable}: enable false marks the page secure (no screenshots).
 */
class ScreenShotEnableHandler : JsHandler {
    override fun handle(activity: Activity?, params: JSONObject, callback: JsCallback) {
        if (activity == null) {
            CommonUtils.notifyFailure(callback)
            return
        }
        // optBoolean defaults to true, so a call without enable clears the flag and allows
        // screenshots.
        val enable = params.optBoolean("enable", true)
        activity.runOnUiThread {
            if (enable) {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            } else {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
            CommonUtils.notifySuccess(callback)
        }
    }
}
