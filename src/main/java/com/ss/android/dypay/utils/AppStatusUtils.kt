/*
 * Picks the target app by probing, in a configurable order, which apps can take the pay scheme. It
 * can also ask an app's content provider about login. resolveAppStatus indexes AppStatus by
 * ordinal, so the enum order and the digits 0 to 2 must stay aligned.
 */
package com.ss.android.dypay.utils

import android.app.Activity
import android.content.Context
import android.net.Uri

/**
 * Which Douyin-family app the payment goes to.
 */
object AppStatusUtils {

    /** Callers branch on the ordinal: keep this order. */
    enum class AppStatus { AWEME_AVAILABLE, AWEME_LITE_AVAILABLE, AWEME_HOTSOON_AVAILABLE, NONE_AVAILABLE }

    /** "" for a plain payment; "sign_and_pay" opens the sign page. */
    var pendingAction: String = ""

    /**
     * The first available app in invokeOrder, a list of the status ordinals such as "1,0,2"
     * (Douyin, then lite, then hotsoon when empty); NONE_AVAILABLE when none is.
     */
    fun resolveAppStatus(context: Context, invokeOrder: String?): AppStatus {
        // Each character is read as a digit, so separators are ignored: "1,0,2" gives [1, 0, 2]
        // and "9a1" gives [1]. Digits above 2 are dropped, a repeated digit is probed again, and
        // an empty result means [0, 1, 2].
        val order = invokeOrder.orEmpty().mapNotNull { it.digitToIntOrNull() }.filter { it in 0..2 }
            .ifEmpty { listOf(0, 1, 2) }
        for (index in order) {
            val available = when (index) {
                // Douyin is probed by scheme alone, with no package or version check, unlike lite
                // and hotsoon.
                0 -> PackageUtils.canOpenScheme(context, "dypay://aweme")
                1 -> isLiteAvailable(context)
                else -> isHotsoonAvailable(context)
            }
            // For example, order [1, 0] with only lite installed returns values()[1], which is
            // AWEME_LITE_AVAILABLE.
            if (available) return AppStatus.values()[index]
        }
        return AppStatus.NONE_AVAILABLE
    }

    fun isLiteAvailable(context: Context?): Boolean = context != null &&
        PackageUtils.isPackageWithScheme(context, "com.ss.android.ugc.aweme.lite", "ttcjpay://dypay/awemelite", null)

    fun isHotsoonAvailable(context: Context?): Boolean = context != null &&
        PackageUtils.isPackageWithScheme(context, "com.ss.android.ugc.live", "dypay8663://dypay/cashier", null)

    /**
     * Asks the app's login-status provider whether a user is logged in: the first column of its
     * first row, 1 meaning yes. Null when the provider or its answer is missing.
     */
    fun checkLoginStatus(activity: Activity?, authority: String): Boolean? {
        if (activity == null) return null
        return try {
            // An empty cursor gives null, and any first-column value other than 1 gives false.
            activity.contentResolver.query(Uri.parse("content://$authority"), null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getInt(0) == 1 else null
            }
        } catch (e: Exception) {
            // A null cursor or any thrown exception gives null.
            null
        }
    }
}
