package ads.pangle

import android.app.Activity
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTAdNative
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class SplashLoaderTest {
    private val events = ArrayList<Map<*, *>>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun load(posId: String, parameters: Map<String, Any?>): SplashLoader {
        val loader = SplashLoader("app-1", "slot-1", "extra")
        loader.attach(activity, posId) { events.add(it as Map<*, *>) }
        loader.load(parameters)
        return loader
    }

    @Test
    fun slotIsTheDisplaySizeAndTimeoutIsClamped() {
        load("splash-1", mapOf("timeout" to 9, "preload" to true))
        val slot = TTAdNative.lastSlot
        assertEquals(1080, slot.imageWidth)
        assertEquals(1920, slot.imageHeight)
        assertEquals(360f, slot.expressWidth, 0.01f)
        assertEquals(640f, slot.expressHeight, 0.01f)
        assertTrue(slot.mediationAdSlot.splashPreLoad)
        assertEquals("app-1", slot.mediationAdSlot.splashRequestInfo.appId)
        assertEquals(5000, TTAdNative.lastTimeout)
        load("splash-1", mapOf("timeout" to 4.2))
        assertEquals(4200, TTAdNative.lastTimeout)
        load("splash-1", mapOf("timeout" to "7"))
        assertEquals(3500, TTAdNative.lastTimeout)
    }

    @Test
    fun loadFailureIsReported() {
        load("", emptyMap())
        assertEquals(listOf("onAdError"), events.map { it["action"] })
        assertEquals(0, activity.findViewById<ViewGroup>(android.R.id.content)!!.childCount)
    }
}
