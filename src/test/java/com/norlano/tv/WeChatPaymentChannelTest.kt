/*
 * Checks the payment channel's WeChat flows in Robolectric. Dart-style calls go to the payment
 * channel of a launched app activity, and WeChat's answers are replayed by starting the SDK entry
 * activities with a response bundle. The first test covers argument checks, the not-installed
 * case, the outgoing PayReq, and how a pay result lands in the norlano_payment preferences and is
 * handed out once, only to its own order and attempt. The second covers the merchant transfer
 * request, the result call to Dart, and the pending copy, which can be consumed once unless Dart
 * reports it was delivered.
 */
package com.norlano.tv

import android.content.Context
import android.os.Bundle
import app.bridge.PaymentUtils
import com.norlano.tv.wxapi.WXEntryActivity
import com.norlano.tv.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeChatPaymentChannelTest {
    /**
     * Getters, so every read reaches the current test's application and preferences.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val paymentPrefs get() = app.getSharedPreferences("norlano_payment", Context.MODE_PRIVATE)
    /**
     * Tests drop single keys from this map (order - "sign") to provoke bad_args.
     */
    private val order = mapOf(
        "appid" to "wx1", "partnerId" to "p1", "prepayid" to "pp1", "noncestr" to "n", "timeStamp" to "1700000000",
        "sign" to "s", "orderId" to "o1", "paymentAttemptId" to "a1",
    )

    /**
     * PaymentUtils.wechatAppId is static and would otherwise carry a value from one test into the
     * next.
     */
    @Before
    fun reset() {
        PaymentUtils.wechatAppId = ""
    }

    /**
     * Builds a PayResp tagged in extData with an order id and attempt a1, and starts
     * WXPayEntryActivity with it as WeChat would deliver a pay result.
     */
    private fun payResult(errCode: Int, orderId: String) {
        val response = PayResp().apply {
            this.errCode = errCode
            extData = JSONObject(mapOf("orderId" to orderId, "paymentAttemptId" to "a1")).toString()
        }
        Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatAnswers(WXPayEntryActivity::class.java, Bundle().also { response.toBundle(it) })).setup()
    }

    @Test
    fun weChatPayIsSentAndOnlyTheActiveOrdersResultIsKeptOnce() {
        val activity = launch().get()
        // A payload without sign fails with bad_args before the install check.
        assertEquals("bad_args", activity.call("payment", "requestWechatPay", mapOf("payload" to order - "sign")).errorCode)
        // The app id from the payload is stored even though the request fails as not installed.
        assertEquals("not_installed", activity.call("payment", "requestWechatPay", mapOf("payload" to order)).errorCode)
        assertEquals("wx1", paymentPrefs.getString("wechat_app_id", null))
        installWeChat()

        val answer = activity.call("payment", "requestWechatPay", mapOf("payload" to order))
        assertEquals(mapOf("launched" to true, "channel" to "wechat"), answer.value)
        // The PayReq is read back from the extras of the activity the call started.
        val request = PayReq().apply { fromBundle(shadowOf(app).nextStartedActivity.extras) }
        assertEquals("pp1", request.prepayId)
        assertEquals("Sign=WXPay", request.packageValue)
        assertEquals("""{"orderId":"o1","paymentAttemptId":"a1"}""", request.extData)
        // The id of the caller's task is recorded for the return from WeChat.
        assertEquals(activity.taskId, paymentPrefs.getInt("wechat_return_task_id", -1))

        // A result for another order is dropped: nothing is stored.
        payResult(-2, "other-order")
        assertFalse(paymentPrefs.contains("pending_wechat_err_code"))
        payResult(0, "o1")
        val metadata = mapOf("orderId" to "o1", "paymentAttemptId" to "a1")
        // A stored result is not handed out to a different attempt; the result is delivered again
        // before the matching consume.
        assertNull(activity.call("payment", "consumePendingWechatPayResult", mapOf("orderId" to "o1", "paymentAttemptId" to "a2")).value)
        payResult(0, "o1")
        assertEquals(
            mapOf("errCode" to 0, "errStr" to "", "type" to 5, "orderId" to "o1", "paymentAttemptId" to "a1"),
            activity.call("payment", "consumePendingWechatPayResult", metadata).value,
        )
        // A second consume for the same order gets null, so the result is given once.
        assertNull(activity.call("payment", "consumePendingWechatPayResult", metadata).value)
    }

    @Test
    fun merchantTransferIsSentAndItsResultReachesDartAndIsGivenOnce() {
        installWeChat()
        val activity = launch().get()
        val payload = mapOf("appId" to "wx1", "mchid" to "m1", "package" to "p=1", "withdrawalId" to "w1", "transferCorrelation" to "t1")
        // Without mchid the transfer request fails with bad_args.
        assertEquals("bad_args", activity.call("payment", "requestWechatTransfer", mapOf("payload" to payload - "mchid")).errorCode)
        val answer = activity.call("payment", "requestWechatTransfer", mapOf("payload" to payload)).value as Map<*, *>
        assertEquals("wechat_transfer", answer["channel"])
        assertEquals("8.0.50", answer["wechatVersion"])
        val (path, args) = WeChatProvider.queries.single()
        assertEquals("openBusinessView", path)
        // The query built for the provider URL-encodes the package value: p=1 becomes p%3D1.
        assertTrue(args.containsAll(listOf("wx1", "requestMerchantTransfer", "mchId=m1&appId=wx1&package=p%3D1", "w1")))

        // transaction matches the request's transferCorrelation, t1, which reappears in the result
        // sent to Dart.
        val response = WXOpenBusinessView.Resp().apply {
            businessType = "requestMerchantTransfer"
            extMsg = "done"
            transaction = "t1"
        }
        Robolectric.buildActivity(WXEntryActivity::class.java, weChatAnswers(WXEntryActivity::class.java, Bundle().also { response.toBundle(it) })).setup()
        idle()
        // Exactly one call reaches Dart for the transfer result.
        val sent = activity.messenger.sent.single()
        assertEquals("onWechatTransferResult", sent.method)
        val result = sent.arguments as Map<*, *>
        assertEquals("t1", result["transferCorrelation"])
        // Dart's answer is merged into the pending copy, as the diagnosticReported check below
        // shows.
        sent.result.success(mapOf("diagnosticReported" to true))
        val pending = activity.call("payment", "consumePendingWechatTransferResult").value as Map<*, *>
        assertEquals("done", pending["extMsg"])
        assertEquals(true, pending["diagnosticReported"])
        assertEquals(result["nativeReceiptId"], pending["nativeReceiptId"])
        // The pending transfer result is consumed once.
        assertNull(activity.call("payment", "consumePendingWechatTransferResult").value)

        Robolectric.buildActivity(WXEntryActivity::class.java, weChatAnswers(WXEntryActivity::class.java, Bundle().also { response.toBundle(it) })).setup()
        idle()
        // When Dart answers deliveredToListener, no pending copy is kept for a later consume.
        activity.messenger.sent.last().result.success(mapOf("deliveredToListener" to true))
        assertNull(activity.call("payment", "consumePendingWechatTransferResult").value)
    }
}
