/*
 * Tests MainActivity's norlano/app_convert channel, which forwards conversion events to BDConvert,
 * using that object's recorded events and config as the output. Both are cleared before each test
 * because they live on the shared BDConvert object. The tests cover a manufacturer switch that
 * turns every call into a bare true, and the parameter mapping for launch, login, register,
 * purchase and custom events. They also cover the queue of actions that waits for initialization,
 * with a 2.5 s fallback, and the click-id lookup behind prepareAttribution, which uses a stored
 * value, a preference listener, and a 3 s poll that stops after forty tries.
 */
package com.norlano.tv

import android.content.Context
import android.os.Build
import app.ads.AdEventDispatcher
import com.bytedance.ads.convert.BDConvert
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppConvertChannelTest {
    /**
     * The click-id preference file that the SDK's side writes, and the tests write it to simulate
     * a click id arriving.
     */
    private val clickIds get() = RuntimeEnvironment.getApplication().getSharedPreferences("sp_name_bd_convert_click_id", Context.MODE_PRIVATE)

    private fun events() = BDConvert.events.map { it.name }

    @Before
    fun reset() {
        BDConvert.events.clear()
        BDConvert.config = null
    }

    @Test
    fun honorDevicesAnswerTrueAndDoNothing() {
        // With this manufacturer every method, even an unknown one, answers true. Even after 3 s
        // no config is set and no event is sent.
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "HONOR")
        val activity = launch().get()
        assertEquals(true, activity.call("app_convert", "initialize").value)
        assertEquals(true, activity.call("app_convert", "reportEventV3", mapOf("eventName" to "watch")).value)
        assertEquals(true, activity.call("app_convert", "noSuchMethod").value)
        idle(3000)
        assertNull(BDConvert.config)
        assertEquals(emptyList<String>(), events())
    }

    @Test
    fun eventsReachTheSdkWithTheirFields() {
        val activity = launch().get()
        assertEquals(true, activity.call("app_convert", "initialize").value)
        // initialize turns off the automatic launch event, so launches come only from sendLaunch.
        assertEquals(false, BDConvert.config.autoSendLaunchEvent)
        activity.call("app_convert", "sendLaunch")
        // Two sendLaunch calls give a single launch event, so repeated launches are dropped.
        activity.call("app_convert", "sendLaunch")
        // The extras are put first, the empty key and the null value are dropped, and success
        // false becomes is_success false after the method entry.
        activity.call("app_convert", "reportLogin", mapOf("method" to "wechat", "success" to false, "extra" to mapOf("a" to 1, "" to 2, "n" to null)))
        activity.call("app_convert", "reportRegister", mapOf("extra" to mapOf("b" to 1.5)))
        activity.call("app_convert", "reportPurchase", mapOf("contentId" to "s1", "currencyAmount" to 600, "paymentChannel" to "douyin"))
        activity.call("app_convert", "reportEventV3", mapOf("eventName" to "watch", "extra" to mapOf("episode" to 3)))
        assertEquals(listOf("launch", "login", "register", "purchase", "watch"), events())

        val login = BDConvert.events[1].params
        assertEquals("""{"a":1,"method":"wechat","is_success":false}""", login.toString())
        // A register call without a method defaults to phone, and a double extra keeps its type.
        assertEquals("phone", BDConvert.events[2].params.getString("method"))
        assertEquals(1.5, BDConvert.events[2].params.getDouble("b"), 0.0)
        val purchase = BDConvert.events[3].params
        // A purchase adds fixed values around the given id, channel and amount: content_type vip,
        // content_number 1, currency CNY and is_success true.
        assertEquals("vip", purchase.getString("content_type"))
        assertEquals("s1", purchase.getString("content_id"))
        assertEquals(1, purchase.getInt("content_number"))
        assertEquals("douyin", purchase.getString("payment_channel"))
        assertEquals("CNY", purchase.getString("currency"))
        assertEquals(600, purchase.getInt("currency_amount"))
        assertEquals(true, purchase.getBoolean("is_success"))
        assertEquals(3, BDConvert.events[4].params.getInt("episode"))
        // A non-string eventName is answered with the error app_convert_failed instead of being
        // sent.
        assertEquals("app_convert_failed", activity.call("app_convert", "reportEventV3", mapOf("eventName" to 5)).errorCode)
    }

    @Test
    fun theInitAnswerRunsQueuedActionsOnce() {
        val activity = launch().get()
        // The early event is sent at once and convertReady is already true after launch. 2.5 s
        // later it has not been sent again, so the queue is drained only once.
        activity.call("app_convert", "reportEventV3", mapOf("eventName" to "early"))
        assertEquals(listOf("early"), events())
        assertTrue(activity.convertReady)
        idle(2500)
        assertEquals(listOf("early"), events())
    }

    @Test
    fun anUnconfirmedInitRunsTheQueuedActionAfterTwoAndAHalfSecondsOnce() {
        val activity = launch().get()
        // Marking the channel initialized without a success answer leaves the action queued. It
        // runs at exactly 2500 ms and not at 2499 ms, and a late onInitSuccess does not run it a
        // second time.
        activity.convertInitialized = true
        activity.call("app_convert", "reportEventV3", mapOf("eventName" to "late"))
        idle(2499)
        assertEquals(emptyList<String>(), events())
        idle(1)
        assertEquals(listOf("late"), events())
        AdEventDispatcher(10, activity).onInitSuccess()
        idle(2500)
        assertEquals(listOf("late"), events())
    }

    @Test
    fun aStoredClickIdReachesDart() {
        clickIds.edit().putString("click_id", "c9").putString("click_id_source", "ad").commit()
        val activity = launch().get()
        // A click id that is already stored goes to Dart at once as onAppConvertContext, together
        // with its source, and prepareAttribution also sends the launch event.
        assertEquals(true, activity.call("app_convert", "prepareAttribution").value)
        assertEquals(listOf("launch"), events())
        val context = activity.messenger.sent.single { it.method == "onAppConvertContext" }.arguments as Map<*, *>
        assertEquals("c9", context["click_id"])
        assertEquals("ad", context["click_id_source"])
    }

    @Test
    fun aLateClickIdReachesDartThroughTheListener() {
        val activity = launch().get()
        val answer = activity.call("app_convert", "prepareAttribution")
        // The answer is held back. It is still open at 2100 ms and has been given as true by 2400
        // ms, and a preference listener is left in place for a later click id.
        idle(2100)
        assertTrue(!answer.answered)
        idle(300)
        assertEquals(true, answer.value)
        assertNotNull(activity.clickIdListener)
        // The listener forwards the first click id that is written and then removes itself.
        clickIds.edit().putString("click_id", "late1").commit()
        idle()
        assertEquals("late1", (activity.messenger.sent.single().arguments as Map<*, *>)["click_id"])
        assertNull(activity.clickIdListener)
    }

    @Test
    fun theThreeSecondPollFindsAClickIdWrittenElsewhereAndGivesUpAfterFortyTries() {
        val activity = launch().get()
        activity.call("app_convert", "prepareAttribution")
        idle(2400)
        // With the listener unregistered, only the poll can find the value. The poll first finds
        // it 3000 ms after the 2400 ms mark, not at 2999 ms.
        clickIds.unregisterOnSharedPreferenceChangeListener(activity.clickIdListener)
        clickIds.edit().putString("click_id", "other-process").commit()
        idle(2999)
        assertEquals(emptyList<Any>(), activity.messenger.sent)
        idle(1)
        assertEquals("onAppConvertContext", activity.messenger.sent.single().method)

        val quiet = launch().get()
        clickIds.edit().clear().commit()
        quiet.call("app_convert", "prepareAttribution")
        // 2400 + 39 × 3000 = 119400 ms still leaves the listener set. The next 3000 ms bring the
        // last try, after which the listener is removed.
        idle(2400 + 39 * 3000)
        assertNotNull(quiet.clickIdListener)
        idle(3000)
        assertNull(quiet.clickIdListener)
    }
}
