/*
 * Records WebView load stages on the hosting activity and drives its loading indicator. Each stage
 * callback reports a stage name through recordStage and then defers to the default WebViewClient
 * behavior. onPageFinished hides the loader only past 80% progress and logs load_finished once.
 * onReceivedError always hides the loader but reports an exception only while the activity's
 * pageReady is false. The client keeps no state of its own; every flag it reads or sets lives on
 * the activity.
 */
package com.ss.android.dypay.activity

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ss.android.dypay.base.event.EventLogger

class DyPayH5WebViewClient(private val activity: DyPayH5Activity) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        activity.recordStage("page_finished")
        super.onPageFinished(view, url)
        // jsWebView must be set by now or the !! throws; a finish reported at 80 or less leaves
        // the loader showing.
        if (activity.jsWebView!!.getProgress() > 80) {
            activity.loadingView?.visibility = View.GONE
            activity.loadingAnimator?.cancel()
        }
        // pageFinishLogged makes load_finished log only once per activity, however many pages finish.
        if (!activity.pageFinishLogged) {
            activity.pageFinishLogged = true
            activity.logEvent("load_finished", "webview_page_load_finished")
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        activity.loadingView?.visibility = View.GONE
        activity.loadingAnimator?.cancel()
        // Errors after pageReady still hide the loader but go unreported.
        if (!activity.pageReady) {
            // A null error or description yields the text "null", so a report is still sent.
            val errMsg = error?.description.toString()
            EventLogger.reportException("DyPayH5Activity_onReceivedError, $errMsg")
        }
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        activity.recordStage("intercept_request")
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * The older URL-string overload records the same stage, so either request path logs
     * intercept_request.
     */
    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        activity.recordStage("intercept_request")
        return super.shouldInterceptRequest(view, url)
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        activity.recordStage("commit_visible")
        super.onPageCommitVisible(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        activity.recordStage("page_started")
        super.onPageStarted(view, url, favicon)
    }
}
