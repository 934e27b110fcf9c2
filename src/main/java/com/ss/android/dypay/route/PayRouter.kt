/*
 * Maps an app status to a target package and starts intents there, reporting through Callback or
 * ResultListener. route opens a scheme URL with startActivity, while launch starts a prepared
 * intent for a result. The three function classes adapt a Callback to plain Kotlin function types.
 */
package com.ss.android.dypay.route

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ss.android.dypay.utils.AppStatusUtils

/**
 * Builds and starts the intents that open the Douyin-family app chosen by the app status.
 */
object PayRouter {

    interface Callback {
        fun onLaunched()
        fun onSuccess()
        fun onError(error: String)
    }

    interface ResultListener {
        fun onFailure(errorMsg: String)
        fun onCancel()
        fun onSuccess()
    }

    /**
     * Adapts Callback.onSuccess to a function with no arguments.
     */
    class SuccessCallback(private val callback: Callback) : () -> Unit {
        override fun invoke() = callback.onSuccess()
    }

    /**
     * Adapts Callback.onError to a function that takes the error text.
     */
    class FailureCallback(private val callback: Callback) : (String) -> Unit {
        override fun invoke(error: String) = callback.onError(error)
    }

    /** Runs once the start attempt is over, whatever its outcome. */
    class CancelCallback(private val callback: Callback) : () -> Unit {
        override fun invoke() = callback.onLaunched()
    }

    /**
     * NONE_AVAILABLE gives null, which leaves the intent without a package so the system resolves
     * it.
     */
    fun packageFor(status: AppStatusUtils.AppStatus): String? = when (status) {
        AppStatusUtils.AppStatus.AWEME_AVAILABLE -> "com.ss.android.ugc.aweme"
        AppStatusUtils.AppStatus.AWEME_LITE_AVAILABLE -> "com.ss.android.ugc.aweme.lite"
        AppStatusUtils.AppStatus.AWEME_HOTSOON_AVAILABLE -> "com.ss.android.ugc.live"
        else -> null
    }

    /** A VIEW intent for the status' package; block adds the data URI and extras. */
    fun buildIntent(status: AppStatusUtils.AppStatus, block: (Intent) -> Unit): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        // Without a target package the intent stays implicit.
        packageFor(status)?.let { intent.setPackage(it) }
        block(intent)
        return intent
    }

    fun launch(activity: Activity, intent: Intent, requestCode: Int, listener: ResultListener) {
        // A finishing activity is not asked to start anything, and this counts as a cancel.
        if (activity.isFinishing) {
            listener.onCancel()
            return
        }
        try {
            activity.startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            // The message falls back to the exception's class name, so onFailure never receives
            // null.
            listener.onFailure(e.message ?: e.javaClass.name)
            return
        }
        // This line is reached only when the start did not throw. Success means the intent was
        // handed off, not that the payment succeeded.
        listener.onSuccess()
    }

    /** Opens schemaUrl (the pay info's evoke_url) in the status' app. */
    fun route(activity: Activity, schemaUrl: String, status: AppStatusUtils.AppStatus, callback: Callback) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(schemaUrl))
        packageFor(status)?.let { intent.setPackage(it) }
        // onLaunched is called before the start attempt, so it fires even when the start then
        // fails.
        callback.onLaunched()
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            callback.onError(e.message ?: e.javaClass.name)
            return
        }
        callback.onSuccess()
    }
}
