/*
 * Tests GdtAdFunction, which answers numbered requests through applyFunction(code, SparseArray,
 * null) on behalf of the ad it holds. Requests work before an ad is attached and return fixed
 * defaults. The constructor's int decides which requests take effect: with 1 a stored price is
 * returned, while with 0 reward-only requests give null or leave the value at -1. apply with 40009
 * sets the callback.
 */
package app.gdt.bridge

import android.app.Activity
import android.util.SparseArray
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.function.Function

@RunWith(RobolectricTestRunner::class)
class GdtAdFunctionTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Builds a request SparseArray from key-value pairs; no pairs give an empty one.
     */
    private fun data(vararg pairs: Pair<Int, Any?>) = SparseArray<Any?>().apply { pairs.forEach { put(it.first, it.second) } }

    @Test
    fun rewardAdAnswersTheMediationFunctions() {
        val shown = ArrayList<String>()
        val listener = object : RewardVideoADListener {
            override fun onADLoad() {}
            override fun onVideoCached() {}
            override fun onADShow() { shown.add("show") }
            override fun onADExpose() {}
            override fun onReward(info: Map<String, Any>?) {}
            override fun onADClick() {}
            override fun onVideoComplete() {}
            override fun onADClose() {}
            override fun onError(error: AdError?) {}
        }
        val function = GdtAdFunction(1)
        // Without an ad, 40003 gives -1, 40004 gives "" and 40012 gives true.
        assertEquals(-1, function.applyFunction(40003, data(), null))
        assertEquals("", function.applyFunction(40004, data(), null))
        assertEquals(true, function.applyFunction(40012, data(), null))
        val ad = RewardVideoAD(activity, "reward-1", listener)
        function.ad = ad

        val callback = Function<Any?, Any?> { null }
        function.apply(data(-99999987 to 40009, 50009 to callback))
        assertSame(callback, function.callback)
        // The price stored with 40007 (350 under 50007) is what 40003 returns afterwards.
        function.applyFunction(40007, data(50007 to 350), null)
        assertEquals(350, function.applyFunction(40003, data(), null))
        assertEquals(true, function.applyFunction(40010, data(), null))

        // The show request needs an activity under 50008; without one the listener's onADShow is
        // never called.
        function.applyFunction(40008, data(), null)
        assertTrue(shown.isEmpty())
        function.applyFunction(40008, data(50008 to activity), null)
        assertEquals(listOf("show"), shown)

        // 40013 without a price sets winPrice 0. For 40014, a loss reason of "0" leaves lossReason
        // null, while " 2 " is trimmed and read as 2.
        function.applyFunction(40013, data(), null)
        assertEquals(0, ad.winPrice)
        function.applyFunction(40014, data(50010 to mapOf("bidding_lose_reason" to "0")), null)
        assertNull(ad.lossReason)
        function.applyFunction(40014, data(50010 to mapOf("bidding_lose_reason" to " 2 ")), null)
        assertEquals(2, ad.lossReason)
        // 40015 returns a map whose pos_id is the id given to the ad.
        assertEquals("reward-1", (function.applyFunction(40015, data(), null) as Map<*, *>)["pos_id"])

        // 40011 drops the ad; 40012 still gives true and get() gives null.
        function.applyFunction(40011, data(), null)
        assertNull(function.ad)
        assertEquals(true, function.applyFunction(40012, data(), null))
        assertNull(function.get())
    }

    @Test
    fun bannerAnswersItsFunctionsAndIgnoresRewardOnlyOnes() {
        val banner = UnifiedBannerView(activity, "banner-1", null)
        val function = GdtAdFunction(0)
        function.ad = banner
        // 40035 returns the banner view itself, and the reward-only 40012 gives null.
        assertSame(banner, function.applyFunction(40035, data(), null))
        assertNull(function.applyFunction(40012, data(), null))
        // With kind 0 the price from 40007 is not kept, so 40003 stays -1.
        function.applyFunction(40007, data(50007 to 90), null)
        assertEquals(-1, function.applyFunction(40003, data(), null))

        function.applyFunction(40013, data(50007 to 120), null)
        assertEquals(120, banner.winPrice)
        function.applyFunction(40014, data(50010 to mapOf("bidding_lose_reason" to 1)), null)
        assertEquals(1, banner.lossReason)

        assertEquals(true, function.applyFunction(40010, data(), null))
        // 40011 invalidates the banner, after which 40010 reports false.
        function.applyFunction(40011, data(), null)
        assertFalse(banner.isValid)
        assertEquals(false, function.applyFunction(40010, data(), null))
    }
}
