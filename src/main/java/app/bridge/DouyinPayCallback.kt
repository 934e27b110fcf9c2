/*
 * Turns the Douyin pay SDK result into a payload tagged with channel "douyin" plus the caller's
 * extras, then posts it to the main thread through CallbackRunnable. If the payload matches the
 * order saved as active for "douyin", its fields are also stored as pending_douyin_* entries in
 * the payment preferences, which PaymentUtils.clearDouyinPending removes.
 */
package app.bridge

import android.content.Context
import android.util.Log
import com.norlano.tv.MainActivity
import com.ss.android.dypay.api.IDyPayResultCallback
import app.runtime.CallbackRunnable

class DouyinPayCallback(
    private val activity: MainActivity,
    private val extras: Map<String, Any?>,
) : IDyPayResultCallback {
    override fun onResult(result: Map<*, *>) {
        // Prefers the live application context and remembers it in PaymentUtils.appContext,
        // falling back to the last remembered one when the activity has none.
        val application = activity.applicationContext?.applicationContext
            ?: PaymentUtils.appContext
        application?.let { PaymentUtils.appContext = it }
        // A missing or non-numeric resultCode becomes -1, so "0" gives 0 and "abc" gives -1.
        val errCode = (result["resultCode"] as? String)?.toIntOrNull() ?: -1
        // Extras are added after the four base keys, so they supply orderId and paymentAttemptId
        // for the order check and replace any base key they share.
        val payload = linkedMapOf<String, Any?>(
            "errCode" to errCode,
            "errStr" to (result["errorMsg"] as? String).orEmpty(),
            "extraParams" to (result["extraParams"] as? String).orEmpty(),
            "channel" to "douyin",
        ).apply { putAll(extras) }
        Log.i("PaymentBridge", "onDouyinPayResult: errCode=$errCode errStr=${(result["errorMsg"] as? String).orEmpty()}")
        // Results for another order, or with no active order saved, skip the pending save but are
        // still posted below.
        if (application != null && PaymentUtils.hasActiveOrder(application, "douyin", payload)) {
            application.getSharedPreferences("norlano_payment", Context.MODE_PRIVATE).edit()
                .putInt("pending_douyin_err_code", payload["errCode"] as Int)
                .putString("pending_douyin_err_str", payload["errStr"] as String)
                .putString("pending_douyin_extra", payload["extraParams"] as String)
                .putString("pending_douyin_order_id", payload["orderId"]?.toString().orEmpty())
                .putString("pending_douyin_attempt_id", payload["paymentAttemptId"]?.toString().orEmpty())
                .apply()
        }
        PaymentUtils.mainHandler.post(CallbackRunnable(4, payload))
    }
}
