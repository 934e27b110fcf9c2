/*
 * Checks the splash loader on a fixed 360x640dp xxhdpi screen. The loadSplashAd call is answered
 * during the send itself, with no idling. The splash is added as one extra child of the activity's
 * content view, and the ad slot is sized from the display. Further loads check how the timeout
 * parameter becomes milliseconds. A later test advances the main looper past the countdown to see
 * the overlay removed and onAdClosed sent last.
 */
package ads.pangle

import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.norlano.tv.Answer
import com.norlano.tv.launch
import com.norlano.tv.messenger
import com.norlano.tv.send
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class SplashLoaderTest {
    private val activity = launch().get()
    /**
     * Child counts of android.R.id.content are compared before and after a load to find the added
     * splash container.
     */
    private val content get() = activity.findViewById<ViewGroup>(android.R.id.content)!!
    private val actions get() = activity.messenger.events.map { (it as Map<*, *>)["action"] }

    private fun load(parameters: Map<String, Any?>): Answer {
        activity.messenger.listen(EventStreamPlugin.EVENT_CHANNEL, null)
        return activity.send(EventStreamPlugin.CHANNEL, "loadSplashAd", parameters)
    }

    @Test
    fun aSplashTheSizeOfTheDisplayShowsOverTheAppAndItsTimeoutIsClamped() {
        val shown = content.childCount
        // The timeout is in seconds: 9 is clamped to 5000 ms, 4.2 becomes 4200 ms, and the string
        // "7" is not read as seconds but yields 3500 ms. preload and appId are passed into the
        // mediation slot.
        val answer = load(mapOf("posId" to "splash-1", "appId" to "app-1", "slotName" to "slot-1", "timeout" to 9, "preload" to true))
        assertTrue(answer.answered)
        assertEquals(shown + 1, content.childCount)
        assertEquals(listOf("onAdLoaded", "onAdExposure", "onAdPresent"), actions)
        val slot = TTAdNative.lastSlot
        assertEquals(1080, slot.imageWidth)
        assertEquals(1920, slot.imageHeight)
        assertEquals(360f, slot.expressWidth, 0.01f)
        assertEquals(640f, slot.expressHeight, 0.01f)
        assertTrue(slot.mediationAdSlot.splashPreLoad)
        assertEquals("app-1", slot.mediationAdSlot.splashRequestInfo.appId)
        assertEquals(5000, TTAdNative.lastTimeout)
        // These later loads are only used to read the timeout they pass on.
        load(mapOf("posId" to "splash-1", "timeout" to 4.2))
        assertEquals(4200, TTAdNative.lastTimeout)
        load(mapOf("posId" to "splash-1", "timeout" to "7"))
        assertEquals(3500, TTAdNative.lastTimeout)
    }

    @Test
    fun theSplashStandsAloneAndCentredOverTheContentUntilItsCountdownCloses() {
        val shown = content.childCount
        load(mapOf("posId" to "splash-2"))
        // The container is added at index shown, the first position after the views that were
        // already there.
        val container = content.getChildAt(shown) as FrameLayout
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.layoutParams.width)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.layoutParams.height)
        assertEquals(1, container.childCount)
        val splash = container.getChildAt(0)
        assertEquals(Gravity.CENTER, (splash.layoutParams as FrameLayout.LayoutParams).gravity)
        // The view reports its show when it is attached, so onAdPresent follows its placing.
        assertEquals(listOf("onAdLoaded", "onAdExposure", "onAdPresent"), actions)

        // Advancing the main looper by the countdown length lets the splash close itself: the
        // container is removed and onAdClosed is the last action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CSJSplashAd.COUNTDOWN_MS))
        assertEquals(shown, content.childCount)
        assertEquals("onAdClosed", actions.last())
    }

    @Test
    fun aFailedLoadIsReportedAndShowsNothing() {
        val shown = content.childCount
        // An empty posId gives only onAdError and adds no view.
        load(mapOf("posId" to ""))
        assertEquals(listOf("onAdError"), actions)
        assertEquals(shown, content.childCount)
    }
}
