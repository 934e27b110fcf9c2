/*
 * Opens a download page with an ACTION_VIEW intent and answers the callback from the UI thread. It
 * reports success once startActivity returns and failure when it throws, for example when no app
 * can handle the URI.
 */
package com.ss.android.dypay.webview.handler

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ss.android.dypay.miniapplog.util.CommonUtils
import com.ss.android.dypay.webview.JsCallback
import com.ss.android.dypay.webview.JsHandler
import org.json.JSONObject

/**
 * downloadDouyin {download_url}: opens the download page, by default Douyin's app store entry.
 */
class DownloadDouyinHandler : JsHandler {
    override fun handle(activity: Activity?, params: JSONObject, callback: JsCallback) {
        if (activity == null) {
            CommonUtils.notifyFailure(callback)
            return
        }
        // optString gives an empty string for a missing key, so ifEmpty makes a missing
        // download_url and an empty one both fall back to the market URI.
        val url = params.optString("download_url").ifEmpty { "market://details?id=com.ss.android.ugc.aweme" }
        activity.runOnUiThread {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                CommonUtils.notifySuccess(callback)
            } catch (e: Exception) {
                CommonUtils.notifyFailure(callback)
            }
        }
    }
}
