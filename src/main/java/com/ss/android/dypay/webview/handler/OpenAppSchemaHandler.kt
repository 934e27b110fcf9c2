/*
 * Opens the page's schema URL with an ACTION_VIEW intent. It reports failure at once when there is
 * no activity or the schema is missing or empty. Otherwise it reports success or failure from the
 * UI thread, depending on whether startActivity throws.
 */
package com.ss.android.dypay.webview.handler

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ss.android.dypay.miniapplog.util.CommonUtils
import com.ss.android.dypay.utils.DyPayUtils
import com.ss.android.dypay.webview.JsCallback
import com.ss.android.dypay.webview.JsHandler
import org.json.JSONObject

/**
 * openAppSchema {schema}: opens the URL in the app that handles it; fails when none does.
 */
class OpenAppSchemaHandler : JsHandler {
    override fun handle(activity: Activity?, params: JSONObject, callback: JsCallback) {
        val schema = params.optString("schema")
        if (activity == null || schema.isEmpty()) {
            CommonUtils.notifyFailure(callback)
            return
        }
        // The schema is stored in DyPayUtils.lastUrl before the launch is attempted, so it is kept
        // even when no app handles it.
        DyPayUtils.lastUrl = schema
        activity.runOnUiThread {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(schema)))
                CommonUtils.notifySuccess(callback)
            } catch (e: Exception) {
                CommonUtils.notifyFailure(callback)
            }
        }
    }
}
