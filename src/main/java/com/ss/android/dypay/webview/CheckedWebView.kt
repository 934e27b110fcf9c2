/*
 * A WebView subclass whose loadUrl override passes each url straight to WebView.
 */
package com.ss.android.dypay.webview

import android.content.Context
import android.webkit.WebView

internal class CheckedWebView : WebView {
    constructor(context: Context) : super(context) {
    }

    override fun loadUrl(url: String) {
            super.loadUrl(url)

    }
}
