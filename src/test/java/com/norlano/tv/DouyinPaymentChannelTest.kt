/*
 * Drives the payment channel's Douyin methods through MainActivity under Robolectric and checks
 * both launch paths end to end. The pay test covers argument checking, the install check, and the
 * hand-off through DyPayEntranceActivity to the Douyin app. It then checks that the result is sent
 * once on norlano/payment and also held, so that consumePendingDouyinPayResult returns it exactly
 * once for matching order metadata. The mini-contract test checks the schema filter and that a
 * resolvable snssdk1128 VIEW intent is opened pinned to the Douyin package. Each test runs between
 * DyPayTestSupport.setUp and tearDown.
 */
package com.norlano.tv

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import app.bridge.DouyinPayCallback
import com.ss.android.dypay.DyPayTestSupport
import com.ss.android.dypay.activity.DyPayEntranceActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DouyinPaymentChannelTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A complete pay order. The first test drops "sign" from it to get bad_args, and its orderId
     * and paymentAttemptId come back in the result as the metadata that keys the pending result.
     */
    private val order = mapOf(
        "appid" to "dy1", "partnerid" to "m1", "prepayid" to "pre1", "noncestr" to "n1", "timestamp" to "1700000000",
        "sign" to "s1", "orderId" to "o1", "paymentAttemptId" to "a1",
    )

    @Before
    fun setUp() = DyPayTestSupport.setUp()

    @After
    fun tearDown() = DyPayTestSupport.tearDown()

    @Test
    fun douyinPayRunsTheDypayFlowAndItsResultReachesDartAndIsGivenOnce() {
        val activity = launch().get()
        // Argument checking runs before the install check: without "sign" the call fails as
        // bad_args even though nothing is installed yet.
        assertEquals("bad_args", activity.call("payment", "requestDouyinPay", mapOf("payload" to order - "sign")).errorCode)
        assertEquals("not_installed", activity.call("payment", "requestDouyinPay", mapOf("payload" to order)).errorCode)
        // Only after this install does the same order launch instead of failing with
        // not_installed.
        DyPayTestSupport.installApp(DyPayTestSupport.AWEME, "dypay", "ttcjpay")

        val answer = activity.call("payment", "requestDouyinPay", mapOf("payload" to order))
        assertEquals(mapOf("launched" to true, "channel" to "douyin"), answer.value)
        // The channel starts DyPayEntranceActivity for a result. Building that activity from the
        // captured intent makes it start Douyin, and Douyin's data URI carries the order as JSON
        // in the payInfo query parameter.
        val entranceIntent = shadowOf(activity).nextStartedActivityForResult.intent
        val entrance = Robolectric.buildActivity(DyPayEntranceActivity::class.java, entranceIntent).setup().get()
        val douyin = shadowOf(entrance).nextStartedActivityForResult
        assertEquals("pre1", Uri.parse(douyin.intent.dataString).getQueryParameter("payInfo")!!.let { org.json.JSONObject(it).getString("prepayid") })

        // resultCode arrives as the string "0" but reaches the messenger as the integer errCode 0,
        // and errorMsg is renamed errStr.
        val paid = Intent().putExtra("resultCode", "0").putExtra("errorMsg", "paid").putExtra("extraParams", "e")
        shadowOf(entrance).receiveResult(douyin.intent, Activity.RESULT_OK, paid)
        idle()
        // single() proves the result was sent exactly once.
        val sent = activity.messenger.sent.single()
        assertEquals("norlano/payment" to "onDouyinPayResult", sent.channel to sent.method)
        val expected = mapOf("errCode" to 0, "errStr" to "paid", "extraParams" to "e", "channel" to "douyin", "orderId" to "o1", "paymentAttemptId" to "a1")
        assertEquals(expected, sent.arguments)
        val metadata = mapOf("orderId" to "o1", "paymentAttemptId" to "a1")
        // The same result is also held pending: the first consume with matching orderId and
        // paymentAttemptId returns it, and the second returns null.
        assertEquals(expected, activity.call("payment", "consumePendingDouyinPayResult", metadata).value)
        assertNull(activity.call("payment", "consumePendingDouyinPayResult", metadata).value)

        val other = mapOf("orderId" to "o2", "paymentAttemptId" to "a2")
        // A callback built directly with other metadata still sends its result tagged with that
        // orderId, but leaves nothing pending to consume.
        DouyinPayCallback(activity, other).onResult(mapOf("resultCode" to "0"))
        idle()
        assertEquals("o2", (activity.messenger.sent.last().arguments as Map<*, *>)["orderId"])
        assertNull(activity.call("payment", "consumePendingDouyinPayResult", other).value)
    }

    @Test
    fun miniContractNeedsTheMicroAppSchemaAndOpensDouyinWithIt() {
        val activity = launch().get()
        val schema = "snssdk1128://microapp?app_id=tt1&start_page=contract"
        // A URI that is not an snssdk1128 microapp schema is refused with bad_schema.
        assertEquals("bad_schema", activity.call("payment", "requestDouyinMiniContract", mapOf("payload" to mapOf("schema" to "https://x.example/?a"))).errorCode)
        // A valid schema still fails with bad_args until a Douyin activity that handles it is
        // registered below.
        assertEquals("bad_args", activity.call("payment", "requestDouyinMiniContract", mapOf("payload" to mapOf("schema" to schema))).errorCode)

        val douyin = ComponentName(DyPayTestSupport.AWEME, "MicroApp")
        shadowOf(app.packageManager).addActivityIfNotPresent(douyin)
        // A default, browsable VIEW filter for the snssdk1128 scheme lets the schema intent
        // resolve to the Douyin activity.
        shadowOf(app.packageManager).addIntentFilterForActivity(douyin, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("snssdk1128")
        })
        val answer = activity.call("payment", "requestDouyinMiniContract", mapOf("payload" to mapOf("schema" to schema)))
        assertEquals(mapOf("launched" to true, "channel" to "douyin_contract", "launchMode" to "schema"), answer.value)
        // The schema is started from the application as a plain activity, not for a result, and it
        // is pinned to the Douyin package.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(schema, opened.dataString)
        assertEquals(DyPayTestSupport.AWEME, opened.`package`)
    }
}
