/*
 * Builds the guide view in code and shows it either as an application panel tied to the host's
 * window token or as a child of the content view. It records which one in floating, so removal
 * uses the matching API. guideView doubles as the showing flag: removeView clears it and reports
 * whether anything was shown, which keeps dismiss from notifying callbacks twice. Because the
 * activity is held weakly, a collected host makes inline showing and relayout do nothing.
 */
package com.ss.android.dypay.activity.guide

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import java.lang.ref.WeakReference

/**
 * The guide asking the user to confirm opening Douyin: a panel over the host activity's window, or
 * a view inside its content when no panel can be added. dismiss may be called from any thread.
 */
class GuideOverlay(activity: Activity) {
    val activityRef: WeakReference<Activity> = WeakReference(activity)
    val context: Context?
        get() = activityRef.get()
    val handler = Handler(Looper.getMainLooper())
    val shownScenesInCurrentFlow: MutableSet<String> = mutableSetOf()
    /** Told the reason whenever a shown guide is dismissed. */
    val callbacks: MutableList<(String) -> Unit> = mutableListOf()
    /**
     * onConfigurationChanged reads title and desc back when it rebuilds the guide, with null read
     * as empty; the show methods don't set them.
     */
    var title: String? = null
    var desc: String? = null
    var scene: String? = null

    private var guideView: View? = null
    private var floating = false

    /**
     * dismiss removes this runnable from the handler first, so a pending timeout can't fire after
     * another dismiss.
     */
    val timeoutRunnable = Runnable { dismiss("timeout") }

    fun isShowing(): Boolean = guideView != null

    fun tryShowWindowOverlay(host: Activity, title: String, desc: String, animate: Boolean): Boolean {
        // Without a window token, for example before the host window is attached, no panel can be
        // added, so false lets the caller try tryShowInline.
        val token = host.window?.decorView?.windowToken ?: return false
        val view = buildView(host, title, desc, animate)
        // Full width and content height; the two flags keep key focus and outside touches going to
        // the host window.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            PixelFormat.TRANSLUCENT
        )
        params.gravity = Gravity.TOP
        params.token = token
        // addView can throw, for example when the host window is gone; then nothing is recorded
        // and false is returned.
        return try {
            host.windowManager.addView(view, params)
            guideView = view
            floating = true
            true
        } catch (e: Exception) {
            false
        }
    }

    fun tryShowInline(title: String, desc: String, animate: Boolean): Boolean {
        val host = activityRef.get() ?: return false
        val content = host.findViewById<ViewGroup>(android.R.id.content) ?: return false
        val view = buildView(host, title, desc, animate)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, with the view placed at the top of the
        // content frame.
        content.addView(view, FrameLayout.LayoutParams(-1, -2, Gravity.TOP))
        guideView = view
        floating = false
        return true
    }

    fun dismiss(reason: String) {
        // The view and window manager are touched only on the main thread, so a call from any
        // other thread reposts itself; callbacks therefore always run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post { dismiss(reason) }
            return
        }
        handler.removeCallbacks(timeoutRunnable)
        // A second dismiss, or one with nothing shown, stops here without calling any callback.
        if (!removeView()) return
        // Iterates over a copy, so a callback may add or remove callbacks.
        for (callback in callbacks.toList()) {
            callback(reason)
        }
    }

    /** Lays a shown guide out again in the same mode. */
    fun onConfigurationChanged(newConfig: Configuration) {
        val host = activityRef.get() ?: return
        // Saved so the guide is rebuilt in the mode it was shown in.
        val wasFloating = floating
        if (!removeView()) return
        val t = title.orEmpty()
        val d = desc.orEmpty()
        // A floating guide tries a panel first and falls back to inline; an inline guide stays
        // inline. Animation is off so the rebuilt guide doesn't fade in again. If both ways fail,
        // the guide is gone and no callback is told.
        if (!(wasFloating && tryShowWindowOverlay(host, t, d, false))) {
            tryShowInline(t, d, false)
        }
    }

    private fun removeView(): Boolean {
        val view = guideView ?: return false
        // Cleared before removal, so even a removal that throws leaves the guide counted as
        // dismissed.
        guideView = null
        try {
            if (floating) {
                activityRef.get()?.windowManager?.removeViewImmediate(view)
            } else {
                (view.parent as? ViewGroup)?.removeView(view)
            }
        } catch (e: Exception) {
        }
        // true means a guide was shown, even if removing it threw.
        return true
    }

    private fun buildView(host: Activity, title: String, desc: String, animate: Boolean): View {
        // Converts dp to whole pixels for this display, truncating; for example, 16 dp at density
        // 2.0 is 32 px.
        fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, host.resources.displayMetrics).toInt()
        val box = LinearLayout(host)
        box.orientation = LinearLayout.VERTICAL
        box.setPadding(dp(16f), dp(12f), dp(16f), dp(12f))
        box.background = GradientDrawable().apply {
            setColor(Color.parseColor("#E6161823"))
            cornerRadius = dp(8f).toFloat()
        }
        val titleView = TextView(host)
        titleView.text = title
        titleView.setTextColor(Color.WHITE)
        titleView.textSize = 15f
        box.addView(titleView)
        // An empty desc leaves out the second line entirely.
        if (desc.isNotEmpty()) {
            val descView = TextView(host)
            descView.text = desc
            descView.setTextColor(Color.parseColor("#BFFFFFFF"))
            descView.textSize = 12f
            box.addView(descView)
        }
        val frame = FrameLayout(host)
        frame.setPadding(dp(12f), dp(40f), dp(12f), 0)
        frame.addView(box, FrameLayout.LayoutParams(-1, -2))
        if (animate) {
            // The guide starts transparent and fades in to opaque over 200 ms; without animate it
            // appears at once.
            frame.alpha = 0f
            frame.animate().alpha(1f).setDuration(200L).start()
        }
        return frame
    }
}
