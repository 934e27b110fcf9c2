/*
 * Calls onPageReady on an activity that implements H5PageCallback and then answers success, both
 * on the UI thread. A null activity or one without H5PageCallback gets a failure at once.
 */
package com.ss.android.dypay.webview.handler

import android.app.Activity
import com.ss.android.dypay.miniapplog.util.CommonUtils
import com.ss.android.dypay.webview.H5PageCallback
import com.ss.android.dypay.webview.JsCallback
import com.ss.android.dypay.webview.JsHandler
import org.json.JSONObject

/**
 * setPageReady: the page has rendered.
 */
class SetPageReadyHandler : JsHandler {
    override fun handle(activity: Activity?, params: JSONObject, callback: JsCallback) {
        val page = activity as? H5PageCallback
        if (activity == null || page == null) {
            CommonUtils.notifyFailure(callback)
            return
        }
        activity.runOnUiThread {
            page.onPageReady()
            CommonUtils.notifySuccess(callback)
        }
    }
}
