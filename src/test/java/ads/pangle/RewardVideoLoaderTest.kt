package ads.pangle

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RewardVideoLoaderTest {
    private val events = ArrayList<Map<String, Any?>>()
    private var finished = 0
    private lateinit var loader: RewardVideoLoader

    private val actions get() = events.map { it["action"] }

    @Before
    fun setUp() {
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { finished++ }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        }
        loader = RewardVideoLoader(FinishCallback(result))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        @Suppress("UNCHECKED_CAST")
        loader.attach(activity, "reward-1") { events.add(it as Map<String, Any?>) }
    }

    @Test
    fun loadShowsOnceOnCacheThenReportsRewardOnceAndFinishesOnce() {
        loader.load(mapOf("customData" to " gift ", "userId" to " u1 ", "orientation" to 2.7))
        val slot = TTAdNative.lastSlot
        assertEquals("reward-1", slot.codeId)
        assertEquals("u1", slot.userId)
        assertEquals(2, slot.orientation)
        assertEquals("gift", slot.mediationAdSlot.extraObject["gromoreExtra"])

        val ad = loader.rewardVideoAd
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1, ad.showCount)
        assertNotNull(loader.mediationManager)

        loader.onAdVideoBarClick()
        loader.onRewardVerify(true, 5, "coin", 0, null)
        loader.onRewardArrived(true, 1, Bundle().apply { putInt("reward_amount", 10) })
        loader.onRewardArrived(true, 1, Bundle())
        loader.onAdClose()
        loader.onAdClose()

        assertEquals(listOf("onAdLoaded", "onAdExposure", "onAdPresent", "onAdClicked", "onAdReward", "onAdClosed", "onAdClosed"), actions)
        val reward = events.single { it["action"] == "onAdReward" }
        assertEquals(10, reward["rewardAmount"])
        assertEquals("coin", reward["rewardName"])
        assertEquals("gift", reward["customData"])
        assertEquals(1, finished)
    }

    @Test
    fun withoutCacheTheAdShowsAfterTheDelay() {
        val ad = TTRewardVideoAd()
        loader.onRewardVideoAdLoad(ad)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(0, ad.showCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(1, ad.showCount)
        assertEquals(listOf("onAdLoaded", "onAdExposure", "onAdPresent"), actions)
    }

    @Test
    fun aVerifiedRewardIsReportedAtCloseWithTypeZero() {
        loader.load(emptyMap<String, Any>())
        loader.onRewardVerify(true, 3, null, 0, null)
        loader.onAdClose()
        val reward = events.single { it["action"] == "onAdReward" }
        assertEquals(0, reward["rewardType"])
        assertEquals(3, reward["rewardAmount"])
        assertEquals("DemoApp", reward["customData"])
        assertEquals(1, finished)
    }

    @Test
    fun loadErrorIsReportedAndFinishesWithoutShowing() {
        loader.posId = ""
        loader.load(null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("onAdError"), actions)
        assertEquals(TTAdNative.ERROR_NO_CODE_ID, events[0]["errCode"])
        assertEquals(1, finished)
        loader.onRewardVideoCached(TTRewardVideoAd())
        assertEquals(listOf("onAdError"), actions)
    }
}
