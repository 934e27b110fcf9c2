/*
 * Drives the reward video loader through the EventStreamPlugin method channel and checks the
 * events it streams back. Each test launches the activity, subscribes to the event channel, and
 * sends loadRewardVideoAd. It then advances the main looper with idle so the load, show and close
 * callbacks run. Assertions read the actions recorded by the messenger and count how often the
 * method call was answered. The call stays open while the video plays and gets exactly one answer
 * when the ad closes or fails to load.
 */
package ads.pangle

import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.norlano.tv.Answer
import com.norlano.tv.idle
import com.norlano.tv.launch
import com.norlano.tv.messenger
import com.norlano.tv.send
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardVideoLoaderTest {
    private val activity = launch().get()
    /**
     * Both getters re-read the messenger each time they are used, so every assertion sees the
     * events recorded so far; each event is cast to a map, and actions keeps only its "action"
     * entry.
     */
    private val events get() = activity.messenger.events.map { it as Map<*, *> }
    private val actions get() = events.map { it["action"] }

    /**
     * The event channel is subscribed before the call is sent, so the events the load triggers are
     * recorded from the first one.
     */
    private fun load(parameters: Map<String, Any?>): Answer {
        activity.messenger.listen(EventStreamPlugin.EVENT_CHANNEL, null)
        return activity.send(EventStreamPlugin.CHANNEL, "loadRewardVideoAd", parameters)
    }

    @Test
    fun aRewardVideoShowsOnceAndItsCallIsAnsweredWhenItCloses() {
        // The padded strings arrive trimmed, and orientation 2.7 becomes 2: it is truncated,
        // because rounding would give 3. customData ends up in the mediation slot's extra object
        // under "gromoreExtra".
        val answer = load(mapOf("posId" to "reward-1", "customData" to " gift ", "userId" to " u1 ", "orientation" to 2.7))
        val slot = TTAdNative.lastSlot
        assertEquals("reward-1", slot.codeId)
        assertEquals("u1", slot.userId)
        assertEquals(2, slot.orientation)
        assertEquals("gift", slot.mediationAdSlot.extraObject["gromoreExtra"])
        // Two seconds is enough to load and show but shorter than the video, so the call must
        // still be unanswered.
        idle(2000)
        assertEquals(listOf("onAdLoaded", "onAdExposure", "onAdPresent"), actions)
        assertFalse(answer.answered)

        // Once the play time has passed, the video completes, the reward is reported with the
        // trimmed customData and userId, and the ad closes; the call is answered exactly once.
        idle(TTRewardVideoAd.DURATION_MS)
        assertEquals(listOf("onAdLoaded", "onAdExposure", "onAdPresent", "onAdComplete", "onAdReward", "onAdClosed"), actions)
        val reward = events.single { it["action"] == "onAdReward" }
        assertEquals("gift", reward["customData"])
        assertEquals("u1", reward["userId"])
        assertEquals(1, answer.times)
    }

    @Test
    fun anEventFromAnotherThreadArrivesOnTheMainThreadAndAVerifiedRewardIsReportedOnceAtClose() {
        val answer = load(mapOf("posId" to "reward-1"))
        val ad = TTAdNative.lastRewardListener as TTRewardVideoAd.RewardAdInteractionListener
        // join waits until the click has fired on the other thread; the event still appears only
        // after idle runs the main looper, which shows the loader hands events to the main thread.
        Thread { ad.onAdVideoBarClick() }.apply { start() }.join()
        assertFalse("onAdClicked" in actions)
        idle()
        assertTrue("onAdClicked" in actions)
        // A verified reward of amount 3 and type 0 is reported at close. Without a customData
        // parameter the reward carries a default value, and single() proves only one onAdReward is
        // sent even though the video's own timeline also runs to its end.
        ad.onRewardVerify(true, 3, null, 0, null)
        ad.onAdClose()
        idle(TTRewardVideoAd.DURATION_MS)
        val reward = events.single { it["action"] == "onAdReward" }
        assertEquals(0, reward["rewardType"])
        assertEquals(3, reward["rewardAmount"])
        assertEquals("DemoApp", reward["customData"])
        assertEquals(1, answer.times)
    }

    @Test
    fun aLoadErrorIsReportedAndAnsweredWithoutAShow() {
        // An empty posId fails the load with ERROR_NO_CODE_ID: only onAdError is sent, and the
        // call is still answered once.
        val answer = load(mapOf("posId" to ""))
        idle(2000)
        assertEquals(listOf("onAdError"), actions)
        assertEquals(TTAdNative.ERROR_NO_CODE_ID, events[0]["errCode"])
        assertEquals(1, answer.times)
    }
}
