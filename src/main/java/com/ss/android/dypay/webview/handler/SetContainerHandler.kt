/*
 * Passes the page's intercept_back flag, false by default, to the activity when it implements
 * H5PageCallback. Any other activity gets a failure, and so does a null one, because an as? cast
 * of null yields null. The setter runs on the calling thread, not on the UI thread.
 */
package com.ss.android.dypay.webview.handler

import android.app.Activity
import com.ss.android.dypay.miniapplog.util.CommonUtils
import com.ss.android.dypay.webview.H5PageCallback
import com.ss.android.dypay.webview.JsCallback
import com.ss.android.dypay.webview.JsHandler
import org.json.JSONObject

/**
 * setContainer {intercept_back}: with intercept_back the page handles back presses itself.
 */
class SetContainerHandler : JsHandler {
    override fun handle(activity: Activity?, params: JSONObject, callback: JsCallback) {
        val page = activity as? H5PageCallback
        if (page == null) {
            CommonUtils.notifyFailure(callback)
            return
        }
        page.setContainerBackEnabled(params.optBoolean("intercept_back", false))
        CommonUtils.notifySuccess(callback)
    }
}
