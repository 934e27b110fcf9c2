/*
 * Lets page-side requests change the hosting container: its title bar, back handling, messages to
 * JS and readiness.
 */
package com.ss.android.dypay.webview

/**
 * What the H5 cashier page may ask of its activity.
 */
interface H5PageCallback {
    fun setTitleBarVisible(visible: Boolean)

    /** Hands a JSON message to the page's DyPayJsBridge.getMessageFromNative. */
    fun sendMessageToJs(jsString: String)

    /** When enabled, back presses go to the page instead of closing it. */
    fun setContainerBackEnabled(enabled: Boolean)

    fun onPageReady()
}
