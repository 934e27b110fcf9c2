/*
 * Sends loadFeedAd on the ad channel under Robolectric and checks the answer, the slot TTAdNative
 * last received, what AdCache holds for each answered id and the events on the ad event channel.
 */
package eltatra

import app.ads.AdHost
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.norlano.tv.Answer
import com.norlano.tv.launch
import com.norlano.tv.messenger
import com.norlano.tv.send
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * xxhdpi gives density 3, which turns the requested 300×200 into the 900×600 slot checked below.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class FeedAdLoaderTest {
    private val activity = launch().get()
    private val events get() = activity.messenger.events.map { it as Map<*, *> }

    private fun load(posId: String, isDraw: Boolean, count: Int = 2): Answer {
        // Listening first lets this load's events collect in messenger.events, which the events
        // getter reads across the whole test.
        activity.messenger.listen(AdHost.EVENT_CHANNEL, null)
        return activity.send(AdHost.CHANNEL, "loadFeedAd", mapOf("posId" to posId, "isDraw" to isDraw, "isMuted" to true, "width" to 300, "height" to 200, "count" to count))
    }

    @Test
    fun feedAndDrawAdsAreCachedAndTheirIdsAnswered() {
        val feed = load("feed-1", false).value as List<*>
        val slot = TTAdNative.lastSlot
        assertEquals(900, slot.imageWidth)
        assertEquals(600, slot.imageHeight)
        assertTrue(slot.mediationAdSlot.muted)
        assertEquals(2, feed.size)
        feed.forEach { assertTrue(AdCache.getInstance().eltaTra[it as Int] is TTFeedAd) }
        val draw = load("draw-1", true).value as List<*>
        assertEquals(2, draw.size)
        draw.forEach { assertTrue(AdCache.getInstance().drawEltaTra[it as Int] is TTDrawFeedAd) }
        // Four ads in two loads give two events: one onAdLoaded per load, not per ad.
        assertEquals(listOf("onAdLoaded", "onAdLoaded"), events.map { it["action"] })
    }

    @Test
    fun anEmptyOrFailedLoadAnswersAnEmptyList() {
        // A count of 0 still answers, with an empty list, and sends no event.
        assertEquals(emptyList<Any>(), load("feed-1", false, 0).value)
        assertEquals(emptyList<Any>(), load("draw-1", true, 0).value)
        assertTrue(events.isEmpty())
        // An empty posId also answers an empty list, with one onAdError carrying ERROR_NO_CODE_ID.
        assertEquals(emptyList<Any>(), load("", false).value)
        assertEquals(listOf("onAdError"), events.map { it["action"] })
        assertEquals(TTAdNative.ERROR_NO_CODE_ID, events[0]["errCode"])
    }
}
