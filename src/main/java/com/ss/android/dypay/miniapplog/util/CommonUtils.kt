/*
 * Groups stateless Activity and data helpers: status-bar styling, guarded activity launches, JSON
 * copy and merge, quiet closing, string checks and forwarding to JsCallback. applyStatusBarStyle
 * drives the status-bar work. It sets top padding, adjusts the light-status-bar bit on the decor
 * view, then tries the MIUI and Flyme reflective paths, and each path returns false instead of
 * throwing when its ROM class or field is absent. The MIUI path caches its ROM probe in fields of
 * RomBrandUtils, which it shares with other code. The two launch helpers run onFinally, if given,
 * in every outcome, after onSuccess or onFailed.
 */
package com.ss.android.dypay.miniapplog.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import com.ss.android.dypay.utils.RomBrandUtils
import com.ss.android.dypay.webview.JsCallback
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.nio.charset.Charset

object CommonUtils {
    /**
     * Returns early when padView is null, before the activity is touched; otherwise activity must
     * be non-null or the !! throws.
     */
    fun applyStatusBarStyle(activity: Activity?, padView: View?, darkIcons: Boolean, enableImmersive: Boolean) {
        if (padView == null) return
        // isImmersiveSupported is always true, so enableImmersive alone decides between
        // status-bar-height padding and zero padding.
        if (isImmersiveSupported() && enableImmersive) {
            padView.setPadding(0, getStatusBarHeight(activity), 0, 0)
        } else {
            padView.setPadding(0, 0, 0, 0)
        }
        if (activity!!.window.decorView != null) {
            // LAYOUT_FULLSCREEN is only added in the darkIcons branch; the other branch only
            // clears the light-status-bar bit.
            val flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            if (darkIcons) {
                addSystemUiVisibility(activity, flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            } else {
                val decorView = activity.window.decorView
                if (decorView != null) {
                    val current = decorView.systemUiVisibility
                    val lightFlag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    // The light bit is written only when it is currently set.
                    if ((current and lightFlag) != 0) {
                        decorView.systemUiVisibility = current and lightFlag.inv()
                    }
                }
            }
            // Both ROM-specific calls run unconditionally; on any other ROM each simply returns
            // false.
            setMiuiStatusBarDarkMode(activity, darkIcons)
            setMeizuStatusBarDarkMode(activity, darkIcons)
        }
        val window = activity.window
        // Color.TRANSPARENT is 0, so an already transparent bar is left unchanged.
        if (window != null && window.statusBarColor != 0) {
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * Returns 0 for a null context or resources. A missing system dimen makes getIdentifier return
     * 0, getDimension then throws, and the exception is caught, so the result stays 0. The pixel
     * value is truncated by toInt, and a negative result is clamped to 0.
     */
    fun getStatusBarHeight(context: Context?): Int {
        if (context == null || context.resources == null) {
            return 0
        }
        var result = 0
        try {
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            result = context.resources.getDimension(resourceId).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return if (result >= 0) result else 0
    }

    // MIUI: toggles dark status bar icons through Window.setExtraFlags
    fun setMiuiStatusBarDarkMode(activity: Activity?, darkMode: Boolean): Boolean {
        return try {
            val window = activity?.window ?: return false
            // The probe runs once per process. isMiuiChecked marks that it has run, and
            // isMiui keeps its result for later calls.
            if (!RomBrandUtils.isMiuiChecked) {
                try {
                    RomBrandUtils.isMiui = Class.forName("miui.os.Build").name.isNotEmpty()
                } catch (ignored: Exception) {
                }
                RomBrandUtils.isMiuiChecked = true
            }
            if (!RomBrandUtils.isMiui) {
                return false
            }
            // The flag value comes from a static field. setExtraFlags(value, mask) sets the bit
            // when darkMode is true and clears it otherwise. Any missing class, field or method
            // lands in the catch and returns false.
            val clazz: Class<*> = window.javaClass
            val miuiClass = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val darkModeFlag = miuiClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(miuiClass)
            val method = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            method.invoke(activity!!.window, if (darkMode) darkModeFlag else 0, darkModeFlag)
            true
        } catch (ignored: Throwable) {
            false
        }
    }

    // Flyme: toggles dark status bar icons through the meizuFlags field
    fun setMeizuStatusBarDarkMode(activity: Activity?, darkMode: Boolean): Boolean {
        // The bit read from the static field is ORed into, or masked out of, meizuFlags on the
        // window's layout params.
        if (!RomBrandUtils.isFlymeRom()) {
            return false
        }
        return try {
            val winParams = activity!!.window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            val bit = darkFlag.getInt(null)
            var flags = meizuFlags.getInt(winParams)
            flags = if (darkMode) flags or bit else flags and bit.inv()
            meizuFlags.setInt(winParams, flags)
            // The params object is assigned back to the window so that the changed flags are
            // applied.
            activity.window.attributes = winParams
            true
        } catch (ignored: Throwable) {
            false
        }
    }

    /**
     * Writes only when at least one requested bit is missing, and never clears existing bits.
     */
    fun addSystemUiVisibility(activity: Activity, flags: Int) {
        val decorView = activity.window.decorView ?: return
        val visibility = decorView.systemUiVisibility
        if ((visibility and flags) != flags) {
            decorView.systemUiVisibility = visibility or flags
        }
    }

    fun isImmersiveSupported(): Boolean {
        return true
    }

    fun safeStartActivity(
        activity: Activity,
        intent: Intent,
        onSuccess: (() -> Unit)? = null,
        onFailed: ((String) -> Unit)? = null,
        onFinally: (() -> Unit)? = null,
    ) {
        try {
            // Starts the activity only when it is not finishing and a display is present. Any
            // exception is reported to onFailed.
            if (!activity.isFinishing && activity.windowManager != null && activity.windowManager.defaultDisplay != null) {
                activity.startActivity(intent)
                onSuccess?.invoke()
                return
            }
            onFailed?.invoke("activity is finishing or has no display")
        } catch (e: Exception) {
            onFailed?.invoke(e.message ?: "start activity failed")
        } finally {
            onFinally?.invoke()
        }
    }

    /**
     * Works like safeStartActivity but reports a separate message for each failed precondition.
     */
    fun safeStartActivityForResult(
        activity: Activity,
        intent: Intent,
        requestCode: Int,
        onSuccess: (() -> Unit)? = null,
        onFailed: ((String) -> Unit)? = null,
        onFinally: (() -> Unit)? = null,
    ) {
        try {
            if (activity.isFinishing) {
                onFailed?.invoke("activity is finishing")
                return
            }
            if (activity.windowManager == null || activity.windowManager.defaultDisplay == null) {
                onFailed?.invoke("window manager is null")
                return
            }
            activity.startActivityForResult(intent, requestCode)
            onSuccess?.invoke()
        } catch (e: Exception) {
            onFailed?.invoke(e.message ?: "start activity for result failed")
        } finally {
            onFinally?.invoke()
        }
    }

    // Copies the object and replaces a nested "oaid" object by its "id" value
    fun copyWithOaid(original: JSONObject?): JSONObject? {
        if (original == null) {
            return null
        }
        val json = JSONObject()
        // Merging into a fresh object leaves original's own keys untouched, even after oaid is
        // replaced below.
        mergeJson(json, original)
        try {
            // optJSONObject returns null when oaid is absent or not an object, and the copy is
            // then returned as is. For example, {"oaid":{"id":"x"}} becomes {"oaid":"x"}, while an
            // empty or missing id keeps the nested object.
            val oaidObj = json.optJSONObject("oaid")
            if (oaidObj != null) {
                val oaidId = oaidObj.optString("id", null)
                if (!oaidId.isNullOrEmpty()) {
                    json.put("oaid", oaidId)
                }
            }
        } catch (ignored: Exception) {
        }
        return json
    }

    /**
     * Copies every key of from into to, overwriting keys that already exist. Only JSONException is
     * caught, so a null from throws a NullPointerException out of the !!.
     */
    fun mergeJson(to: JSONObject, from: JSONObject?): JSONObject {
        try {
            val iter = from!!.keys()
            while (iter.hasNext()) {
                val key = iter.next()
                to.put(key, from.opt(key))
            }
        } catch (ignored: JSONException) {
        }
        return to
    }

    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: IOException) {
        }
    }

    /**
     * endTransaction can throw, for example when no transaction is open, and any Throwable here is
     * swallowed.
     */
    fun endTransactionSafely(db: SQLiteDatabase?) {
        try {
            db?.endTransaction()
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Null, empty or whitespace-only input gives defaultVal; for example, "  " returns defaultVal.
     */
    fun defaultIfEmpty(str: String?, defaultVal: String): String {
        if (str != null && str.isBlank() || str == null) {
            return defaultVal
        }
        return str
    }

    /**
     * A null str makes the !! throw, the throw is caught, and the result is an empty array; 8192
     * is only the initial buffer capacity.
     */
    fun toUtf8Bytes(str: String?): ByteArray {
        val stream = ByteArrayOutputStream(8192)
        try {
            stream.write(str!!.toByteArray(Charset.forName("UTF-8")))
        } catch (ignored: Throwable) {
        }
        return stream.toByteArray()
    }

    /**
     * Returns false for empty, "unknown" or "null" in any case, or all zeros. For example, "0000"
     * is false and "00a0" is true.
     */
    fun isMeaningfulValue(value: String?): Boolean {
        if (TextUtils.isEmpty(value) || "unknown".equals(value, ignoreCase = true) || "Null".equals(value, ignoreCase = true)) {
            return false
        }
        for (token in value!!) {
            if (token != '0') {
                return true
            }
        }
        return false
    }

    /**
     * Accepts 13 to 128 characters made only of hex digits in either case or '-'. A 36-character
     * UUID passes, and null counts as length 0 and fails.
     */
    fun isHexIdentifier(value: String?): Boolean {
        val length = value?.length ?: 0
        if (length < 13 || length > 128) {
            return false
        }
        for (token in value!!) {
            if (!(token in '0'..'9' || token in 'a'..'f' || token in 'A'..'F' || token == '-')) {
                return false
            }
        }
        return true
    }

    /**
     * Null and "" count as equal to each other; otherwise both strings must be non-null and equal.
     */
    fun equalsOrBothEmpty(a: String?, b: String?): Boolean {
        return (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) || (a != null && a == b)
    }

    fun toJsonObject(map: Map<*, *>): JSONObject {
        return try {
            // If the map cannot be converted and the constructor throws, an empty JSONObject is
            // returned instead.
            JSONObject(map)
        } catch (e: Exception) {
            JSONObject()
        }
    }

    /**
     * Default code is 1 for success and 0 for failure; the values go to the callback unchanged.
     */
    fun notifySuccess(callback: JsCallback, msg: String = "success", code: Int = 1, result: JSONObject? = null) {
        callback.onSuccess(msg, code, result)
    }

    fun notifyFailure(callback: JsCallback, msg: String = "failed", code: Int = 0, detail: JSONObject? = null) {
        callback.onFailure(msg, code, detail)
    }
}
