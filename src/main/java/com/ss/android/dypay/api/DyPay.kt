/*
 * Entry point for the payment SDK. Constructing DyPay keeps the host activity, stores it as the
 * shared weak context reference and sets up the app-log service. Companion helpers report whether
 * a payment-capable app is installed, logging an availability event, and set the app id and event
 * callback in CoreConfig. Both pay overloads validate input and report failures through the
 * callback using DyPayConstant's error map. Otherwise they hand a string map to
 * PayLauncher.startPay. They are synchronized on the instance, so concurrent pay calls on one
 * DyPay enter one at a time.
 */
package com.ss.android.dypay.api

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.ss.android.dypay.base.AppConfig
import com.ss.android.dypay.base.AppContextHolder
import com.ss.android.dypay.base.DeviceIdProvider
import com.ss.android.dypay.base.ToBAppLogImpl
import com.ss.android.dypay.base.event.EventLogger
import com.ss.android.dypay.core.CoreConfig
import com.ss.android.dypay.core.PayLauncher
import com.ss.android.dypay.utils.PackageUtils
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * 入口类
 *
 * @param activity 宿主activity实例
 */
class DyPay(activity: Activity?) {

    /**
     * 直接持有activity强引用
     */
    var activity: Activity? = null

    init {
        this.activity = activity
        if (activity != null) {
            AppContextHolder.contextRef = WeakReference<Context>(activity)
        }
        try {
            // The log service is created only once across all callers. If reflective creation
            // throws, the error is swallowed and the service stays null, so the safe call below is
            // skipped.
            if (AppConfig.appLogService == null) {
                AppConfig.appLogService = ToBAppLogImpl::class.java.newInstance() // 初始化日志对象
            }
        } catch (t: Throwable) {
        }
        // Runs on every construction, even when the service already existed.
        AppConfig.appLogService?.initMiniAppLog(activity)
    }

    companion object {
        @JvmStatic
        fun getSdkVersion(): String {
            return "1"
        }

        @JvmStatic
        fun isDyInstalled(context: Context?): Boolean {
            return PackageUtils.canOpenScheme(context, null)
        }

        @JvmStatic
        fun isDypayAppUsable(context: Context?): Boolean {
            if (context != null) {
                AppContextHolder.contextRef = WeakReference<Context>(context)
            }
            try {
                if (AppConfig.appLogService == null) {
                    AppConfig.appLogService = ToBAppLogImpl::class.java.newInstance() // 初始化日志对象
                }
            } catch (t: Throwable) {
            }
            AppConfig.appLogService?.initMiniAppLog(context)
            // Checks the main scheme first, then two package and scheme pairs, stopping at the
            // first match. A null context yields false.
            val result = context?.let {
                PackageUtils.canOpenScheme(it, "dypay://aweme")
                        || PackageUtils.isPackageWithScheme(
                    it,
                    "com.ss.android.ugc.aweme.lite",
                    "ttcjpay://dypay/awemelite",
                    null
                )
                        || PackageUtils.isPackageWithScheme(
                    it,
                    "com.ss.android.ugc.live",
                    "dypay8663://dypay/cashier",
                    null
                )
            } ?: false
            // The availability report runs whatever the result, including for a null context.
            EventLogger.reportAppAvailability(context)
            //event上报
            val reportParams = JSONObject()
            try {
                reportParams.put("result", if (result) "1" else "0")
            } catch (e: Exception) {
            }
            val packageName = context?.packageName ?: ""
            try {
                reportParams.put("outer_pkg_name", packageName)
            } catch (e: Exception) {
            }
            var appName = ""
            // The app label is read only for an Activity context. Otherwise, or when the lookup
            // throws, outer_app_name is sent as an empty string.
            if (context is Activity) {
                try {
                    val pm = context.packageManager
                    val info = pm.getApplicationInfo(context.packageName ?: "", PackageManager.GET_META_DATA)
                    val applicationName = pm.getApplicationLabel(info)
                    appName = applicationName.toString()
                } catch (e: Exception) {
                }
            }
            try {
                reportParams.put("outer_app_name", appName)
            } catch (e: Exception) {
            }
            try {
                reportParams.put("outer_sdk_version", "1.1.0.9")
            } catch (e: Exception) {
            }
            val did = DeviceIdProvider.deviceId()
            try {
                reportParams.put("outer_did", did)
            } catch (e: Exception) {
            }
            // The result is returned after logging and does not depend on whether any report field
            // failed.
            EventLogger.reportEvent(null, "out_wallet_cashier_isdypayusable", reportParams, -1L)
            return result
        }

        @JvmStatic
        fun setAppId(appId: String?): Companion {
            CoreConfig.appId = appId
            // Returning the companion lets calls chain, for example
            // DyPay.setAppId(id).setDyPayCallback(cb).
            return this
        }

        @JvmStatic
        fun setDyPayCallback(eventCallback: IDyPayEventCallback?): Companion {
            CoreConfig.eventCallback = eventCallback
            return this
        }

        fun setAnimationResourceMap(pAnimationResourceMap: MutableMap<String, Int>?): Companion {
            return this
        }
    }

    @Synchronized
    fun pay(pPayInfoMap: Map<String, String?>?, pCallback: IDyPayResultCallback?, pShowLoading: Boolean = true) {
        // A null or empty map fails at once with code 2, and nothing is launched.
        if (pPayInfoMap.isNullOrEmpty()) {
            pCallback?.onResult(DyPayConstant.getErrorResult("payInfo is null or empty"))
            return
        }
        // isJson is true for this map overload and false for the string overload; PayLauncher
        // receives the flag as given.
        PayLauncher(
            activity = activity,
            payInfoMap = pPayInfoMap,
            callback = pCallback,
            showLoading = pShowLoading,
            isJson = true
        ).startPay()
    }


    /**
     * 抖音支付接口
     * @param payInfo 调起抖音所需的json字符串
     * @param pCallback 抖音支付回调接口 不为空回调
     */
    @Synchronized
    fun pay(payInfo: String?, pCallback: IDyPayResultCallback?, pShowLoading: Boolean = true) {
        if (TextUtils.isEmpty(payInfo)) {
            pCallback?.onResult(DyPayConstant.getErrorResult("payInfo is null or empty"))
            return
        }
        // Malformed JSON fails at once with code 2 and starts nothing.
        val jsonObject = try {
            JSONObject(payInfo!!)
        } catch (e: Exception) {
            pCallback?.onResult(DyPayConstant.getErrorResult("payInfo is not valid json"))
            return
        }
        val payInfoMap = mutableMapOf<String, String?>()
        // A failure partway keeps the pairs copied so far, and the launch still goes ahead.
        try {
            jsonObject.keys().forEach {
                // optString turns each value into text; for example, the number 5 becomes "5" and
                // a nested object becomes its JSON string.
                val value = jsonObject.optString(it)
                payInfoMap[it] = value
            }
        } catch (e: Exception) {
        }
        PayLauncher(
            activity = activity,
            payInfoMap = payInfoMap,
            callback = pCallback,
            showLoading = pShowLoading,
            isJson = false
        ).startPay()
    }

}
