/*
 * Drives both plugins through a launched activity with the send, launch, idle and messenger
 * helpers under Robolectric. It checks how method calls are answered and whether events are
 * emitted.
 */
package ads.pangle

import android.widget.ImageView
import app.ads.AdHost
import com.bytedance.mtesttools.api.TTMediationTestTool
import com.norlano.tv.idle
import com.norlano.tv.launch
import com.norlano.tv.messenger
import com.norlano.tv.send
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AdHostEventsTest {
    @Test
    fun theTestToolLoadsItsImagesIntoTheirViewsAndItsResultAnswersTheCall() {
        val activity = launch().get()
        val answer = activity.send(EventStreamPlugin.CHANNEL, "openTestTool")
        assertSame(activity, TTMediationTestTool.activity)
        val file = File.createTempFile("image", ".png").apply { deleteOnExit() }
        activity.resources.openRawResource(android.R.drawable.ic_delete).use { input -> file.outputStream().use { input.copyTo(it) } }
        val view = ImageView(activity)
        TTMediationTestTool.imageCallBack.loadImage(view, file.toURI().toString())
        // The drawable may arrive later, so the loop polls every 20 ms for up to 10 seconds and
        // runs idle between checks.
        val deadline = System.currentTimeMillis() + 10_000
        while (view.drawable == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        assertNotNull(view.drawable)
        // The openTestTool call stays unanswered until the tool's result callback fires, and it
        // then answers with the value it was given.
        assertFalse(answer.answered)
        TTMediationTestTool.result.accept("closed")
        assertEquals("closed", answer.value)
    }

    @Test
    fun callsWithoutAPosIdOrAnActivityAreRefusedAndEventsReachOnlyTheirHostsChannel() {
        val controller = launch()
        val activity = controller.get()
        activity.messenger.listen(AdHost.EVENT_CHANNEL, null)
        // A missing posId gives bad_args, and loadRewardVideoAd on AdHost's channel gives
        // notImplemented. An empty posId on the EventStreamPlugin channel is still answered, and
        // none of these calls emits an event.
        assertEquals("bad_args", activity.send(AdHost.CHANNEL, "loadFeedAd", mapOf("isDraw" to false)).errorCode)
        assertEquals("notImplemented", activity.send(AdHost.CHANNEL, "loadRewardVideoAd", mapOf("posId" to "r")).errorCode)
        assertTrue(activity.send(EventStreamPlugin.CHANNEL, "loadSplashAd", mapOf("posId" to "")).answered)
        assertTrue(activity.messenger.events.isEmpty())

        // After the activity is destroyed, calls on EventStreamPlugin's channel, including
        // openTestTool, answer no_activity.
        controller.pause().stop().destroy()
        assertEquals("no_activity", activity.send(EventStreamPlugin.CHANNEL, "loadRewardVideoAd", mapOf("posId" to "r")).errorCode)
        assertEquals("no_activity", activity.send(EventStreamPlugin.CHANNEL, "openTestTool").errorCode)
    }
}
