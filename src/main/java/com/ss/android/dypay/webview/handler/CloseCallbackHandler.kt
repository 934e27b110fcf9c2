/*
 * Turns the page's close request into an activity result, finishes the hosting activity and
 * reports success to the page.
 */
package com.ss.android.dypay.webview.handler

import android.app.Activity
import android.content.Intent
import com.ss.android.dypay.api.DyPayConstant
import com.ss.android.dypay.miniapplog.util.CommonUtils
import com.ss.android.dypay.webview.JsCallback
import com.ss.android.dypay.webview.JsHandler
import org.json.JSONObject

/**
 * closeCallback {code, msg, extra}: ends the H5 page with the payment's result code (0 success,
 * 1 cancel, 2 fail, 3 processing, 100 SDK version error); a missing code counts as cancel.
 */
class CloseCallbackHandler : JsHandler {
    override fun handle(activity: Activity?, params: JSONObject, callback: JsCallback) {
        if (activity == null) {
            // Without an activity there is nothing to finish, so the page receives a failure.
            CommonUtils.notifyFailure(callback)
            return
        }
        val data = Intent()
        // For example, {"msg":"ok"} yields code RESULT_CODE_CANCEL, msg "ok" and an empty extra.
        data.putExtra("code", params.optInt("code", DyPayConstant.RESULT_CODE_CANCEL))
        data.putExtra("msg", params.optString("msg"))
        data.putExtra("extra", params.optString("extra"))
        // setResult and finish run on the UI thread, while success is reported right away from the
        // bridge thread, before the activity has finished.
        activity.runOnUiThread {
            // RESULT_OK is sent for every outcome, and the payment result travels in the code
            // extra.
            activity.setResult(Activity.RESULT_OK, data)
            activity.finish()
        }
        CommonUtils.notifySuccess(callback)
    }
}
