package com.ss.android.dypay.utils

import android.app.Activity
import android.view.View

/**
 * Toggles the decor view between VISIBLE and INVISIBLE, so the hidden window keeps its layout; an
 * activity with no window is left unchanged.
 */
object ActivityUiHelper {
    /** Shows or hides the activity's whole window content. */
    fun setVisible(activity: Activity, visible: Boolean) {
        activity.window?.decorView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}
