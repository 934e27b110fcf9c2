/*
 * Holds payment helpers plus shared in-memory state: the main-thread handler, a remembered
 * application context, the method channel and the WeChat app id. Each brand's active order is
 * saved as active_<brand>_order_id and active_<brand>_attempt_id, and incoming results count only
 * when their orderId and paymentAttemptId equal that saved pair. Pending results for Douyin,
 * WeChat and WeChat transfer sit under fixed keys in the same preferences file, and the clear
 * helpers remove them.
 */
package app.bridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.norlano.tv.MainActivity
import io.flutter.plugin.common.MethodChannel

/**
 * Payment state shared across callbacks. Persistent values live in the "norlano_payment"
 * preferences file.
 */
object PaymentUtils {
    const val PREFS_NAME = "norlano_payment"
    /**
     * Uses the in-memory wechatAppId first and reads wechat_app_id from preferences only when that
     * is blank after trimming, returning "" when neither has a value.
     */
    fun getWechatAppId(activity: Activity): String {
        var value = wechatAppId.trim()
        if (value.isEmpty()) {
            value = (activity.applicationContext ?: appContext)
                ?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                ?.getString("wechat_app_id", "")
                ?.trim()
                .orEmpty()
        }
        return value
    }

    /**
     * The WeChat version comes from the installed com.tencent.mm package, and wechatVersion is ""
     * if that package is missing or the lookup throws, while sdkVersion stays fixed.
     */
    fun buildSdkInfo(context: Context?): Map<String, Any?> {
        val version = runCatching {
            context?.packageManager?.getPackageInfo("com.tencent.mm", 0)?.versionName
        }.getOrNull().orEmpty()
        return mapOf("sdkVersion" to "android 6.8.40", "wechatVersion" to version)
    }

    /**
     * Tries the packages in douyinPackages order and opens the url in the first one that resolves
     * a browsable VIEW intent, returning that package name, or null when none does.
     */
    fun launchDouyin(activity: MainActivity, url: String): String? {
        val uri = Uri.parse(url)
        for (pkg in douyinPackages) {
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                setPackage(pkg)
                addCategory(Intent.CATEGORY_BROWSABLE)
            }
            if (intent.resolveActivity(activity.packageManager) == null) continue
            activity.startActivity(intent)
            return pkg
        }
        return null
    }

    /**
     * Six or fewer characters after trimming become just "***", while longer values keep the first
     * four and last two, so "abcdefgh" gives "abcd***gh".
     */
    fun maskAccount(account: String): String {
        val text = account.trim()
        return if (text.length <= 6) "***" else "${text.take(4)}***${text.substring(text.length - minOf(2, text.length))}"
    }

    /**
     * Saves the response's trimmed orderId and paymentAttemptId as the brand's active order, and a
     * missing field is stored as "", which later makes matchesOrder fail for that brand.
     */
    fun saveActiveOrder(
        context: Context,
        brand: String,
        response: Map<String, Any?>,
    ) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString("active_${brand}_order_id", getOrderField("orderId", response))
            .putString(
                "active_${brand}_attempt_id",
                getOrderField("paymentAttemptId", response),
            )
            .apply()
    }

    fun clearDouyinPending(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .remove("pending_douyin_err_code")
            .remove("pending_douyin_err_str")
            .remove("pending_douyin_extra")
            .remove("pending_douyin_order_id")
            .remove("pending_douyin_attempt_id")
            .apply()
    }

    fun clearWechatPending(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .remove("pending_wechat_err_code")
            .remove("pending_wechat_err_str")
            .remove("pending_wechat_type")
            .remove("pending_wechat_order_id")
            .remove("pending_wechat_attempt_id")
            .apply()
    }

    fun clearTransferPending(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .remove("pending_wechat_transfer_err_code")
            .remove("pending_wechat_transfer_err_str")
            .remove("pending_wechat_transfer_type")
            .remove("pending_wechat_transfer_business_type")
            .remove("pending_wechat_transfer_ext_msg")
            .remove("pending_transfer_correlation")
            .remove("pending_transfer_sdk_version")
            .remove("pending_transfer_wechat_version")
            .remove("pending_transfer_receipt")
            .remove("pending_transfer_reported")
            .apply()
    }

    /**
     * With nothing saved for the brand, both expected ids are "" and the check returns false.
     */
    fun hasActiveOrder(
        context: Context,
        brand: String,
        result: LinkedHashMap<String, Any?>,
    ): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val expected = mapOf(
            "orderId" to prefs.getString("active_${brand}_order_id", "").orEmpty(),
            "paymentAttemptId" to prefs.getString("active_${brand}_attempt_id", "").orEmpty(),
        )
        return matchesOrder(result, expected)
    }

    /**
     * A missing or null field gives "", and other values are converted with toString and trimmed,
     * so 42 becomes "42".
     */
    fun getOrderField(
        name: String,
        response: Map<String, Any?>,
    ): String = response[name]?.toString()?.trim().orEmpty()

    /**
     * A null current accepts any response, otherwise both current ids must be non-empty and equal
     * the response values. The response side is compared with ==, so an Int orderId 5 does not
     * match "5".
     */
    fun matchesOrder(
        response: Map<String, Any?>,
        current: Map<*, *>?,
    ): Boolean {
        if (current == null) return true
        val currentOrderId = current["orderId"]?.toString().orEmpty()
        val currentAttemptId = current["paymentAttemptId"]?.toString().orEmpty()
        return currentOrderId.isNotEmpty() &&
            currentAttemptId.isNotEmpty() &&
            response["orderId"] == currentOrderId &&
            response["paymentAttemptId"] == currentAttemptId
    }

    val douyinPackages = listOf("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite")
    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Set by callbacks that have a live context, and read as a fallback when an Activity returns
     * no application context.
     */
    var appContext: Context? = null
    @JvmField var channel: MethodChannel? = null
    var wechatAppId: String = ""
}
