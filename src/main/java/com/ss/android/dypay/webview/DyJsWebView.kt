/*
 * Wraps a CheckedWebView in a FrameLayout and forwards loading, settings and client setup to it.
 * The inner view is created and added during construction, while its settings are applied each
 * time the wrapper is attached to a window. Extra request headers stored through setHeaderParams
 * are sent with every later loadUrl.
 */
package com.ss.android.dypay.webview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

public class DyJsWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private var headerParams: Map<String, String>? = null
    val webView: WebView


    @SuppressLint("SetJavaScriptEnabled")
    final fun attachWebView(): Unit {
        addView(webView)
    }

    /**
     * Runs on every attach, so values set on these settings before attachment are overwritten.
     * JavaScript and DOM storage are enabled, file and content access are disabled, and HTTP
     * content inside HTTPS pages is never loaded.
     */
    public override fun onAttachedToWindow(): Unit {
        super.onAttachedToWindow()
        var settings = this.getSettings()
        settings.setJavaScriptEnabled(true)
        getSettings().setDefaultTextEncodingName("UTF-8")
        getSettings().setAllowFileAccess(false)
        getSettings().setAllowContentAccess(false)
        getSettings().setDomStorageEnabled(true)
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT)
        getSettings().setMediaPlaybackRequiresUserGesture(false)
        getSettings().setSavePassword(false)
        getSettings().setAllowFileAccess(false)
        getSettings().setAllowFileAccessFromFileURLs(false)
        getSettings().setAllowUniversalAccessFromFileURLs(false)
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        webView.setVerticalScrollBarEnabled(true)
    }

    public final fun loadUrl(url: String?): Unit {
        // Null or empty urls are ignored without loading anything.
        if (url == null || url.length == 0) {
            return
        }
        var params = this.headerParams
        // Headers apply only when a map has been stored; otherwise the plain load is used.
        if (params != null) {
            webView.loadUrl(url, params)
        } else {
            webView.loadUrl(url)
        }
    }

    public fun getProgress(): Int {
        return webView.progress
    }

    fun getSettings(): WebSettings {
        return webView.settings
    }

    /**
     * Returns an empty string rather than null when the WebView reports no url.
     */
    fun getUrl(): String {
        val url = webView.url
        if (url != null) {
            return url
        }
        return ""
    }

    /**
     * A null map is ignored, so headers cannot be cleared through this method once set.
     */
    public final fun setHeaderParams(heads: Map<String, String>?): Unit {
        if (heads != null) {
            headerParams = heads
        }
    }

    fun setWebChromeClient(webChromeClient: WebChromeClient) {
        webView.setWebChromeClient((webChromeClient))
    }

    fun setWebViewClient(webViewClient: WebViewClient) {
        webView.setWebViewClient((webViewClient))
    }

    /**
     * webView must be assigned before attachWebView runs, because attachWebView adds it as a
     * child.
     */
    init {
        webView = CheckedWebView(context)
        attachWebView()
    }
}
