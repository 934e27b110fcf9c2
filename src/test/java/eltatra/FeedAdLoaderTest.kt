package eltatra

import android.app.Activity
import android.os.Looper
import ads.pangle.AdListener
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.bytedance.sdk.openadsdk.TTFeedAd
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class FeedAdLoaderTest {
    private val sent = ArrayList<Map<*, *>>()
    private val answers = ArrayList<Any?>()

    private fun loader(posId: String) = FeedAdLoader().apply {
        attach(Robolectric.buildActivity(Activity::class.java).setup().get(), posId) { sent.add(it as Map<*, *>) }
        listener = AdListener(object : MethodChannel.Result {
            override fun success(result: Any?) { answers.add(result) }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        })
    }

    private fun parameters(isDraw: Boolean) = mapOf("isDraw" to isDraw, "isMuted" to true, "width" to 300, "height" to 200, "count" to 2)

    @Test
    fun feedAdsAreCachedAndTheirIdsHandedToTheListener() {
        loader("feed-1").load(parameters(false))
        shadowOf(Looper.getMainLooper()).idle()
        val slot = TTAdNative.lastSlot
        assertEquals(900, slot.imageWidth)
        assertEquals(600, slot.imageHeight)
        assertTrue(slot.mediationAdSlot.muted)
        val ids = answers.single() as List<*>
        assertEquals(2, ids.size)
        ids.forEach { assertTrue(AdCache.getInstance().eltaTra[it as Int] is TTFeedAd) }
        assertEquals(listOf("onAdLoaded"), sent.map { it["action"] })
    }

    @Test
    fun drawAdsGoToTheDrawCache() {
        loader("draw-1").load(parameters(true))
        shadowOf(Looper.getMainLooper()).idle()
        val ids = answers.single() as List<*>
        assertEquals(2, ids.size)
        ids.forEach { assertTrue(AdCache.getInstance().drawEltaTra[it as Int] is TTDrawFeedAd) }
    }

    @Test
    fun emptyResultHandsAnEmptyListWithoutAnEvent() {
        val loader = loader("feed-1")
        loader.onFeedAdLoad(emptyList<TTFeedAd>())
        loader.onDrawFeedAdLoad(emptyList<TTDrawFeedAd>())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(emptyList<Any>(), emptyList<Any>()), answers)
        assertTrue(sent.isEmpty())
    }

    @Test
    fun loadErrorIsReportedAndTheListenerAnsweredEmpty() {
        loader("").load(parameters(false))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onAdError"), sent.map { it["action"] })
        assertEquals(TTAdNative.ERROR_NO_CODE_ID, sent[0]["errCode"])
        assertEquals(listOf(emptyList<Any>()), answers)
    }
}
