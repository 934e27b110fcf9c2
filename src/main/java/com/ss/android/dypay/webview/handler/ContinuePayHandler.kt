/*
 * Ends the hosting activity with RESULT_OK and an Intent whose "code" extra is 101, then answers
 * the JS callback with success. A null activity gets notifyFailure and nothing else happens.
 */
package com.ss.android.dypay.webview.handler

import android.app.Activity
import android.content.Intent
import com.ss.android.dypay.miniapplog.util.CommonUtils
import com.ss.android.dypay.webview.JsCallback
import com.ss.android.dypay.webview.JsHandler
import org.json.JSONObject

/**
 * continuePay: ends the H5 page with code 101, on which the entrance opens the Douyin app again.
 */
class ContinuePayHandler : JsHandler {
    override fun handle(activity: Activity?, params: JSONObject, callback: JsCallback) {
        if (activity == null) {
            CommonUtils.notifyFailure(callback)
            return
        }
        // setResult and finish are posted to the UI thread, so the success answer may be sent
        // before the activity has finished.
        activity.runOnUiThread {
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("code", 101))
            activity.finish()
        }
        CommonUtils.notifySuccess(callback)
    }
}
