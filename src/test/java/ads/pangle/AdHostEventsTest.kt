package ads.pangle

import android.app.Activity
import android.os.Looper
import android.widget.ImageView
import app.ads.AdHost
import eltatra.FeedAdLoader
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class AdHostEventsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val messenger = BinaryMessenger()
    private val binding = FlutterPlugin.FlutterPluginBinding(activity.applicationContext, messenger)

    interface ImageLoader {
        fun loadImage(view: ImageView, url: String)
    }

    @Test
    fun loaderEventsReachTheListeningSinkOfTheCurrentBinding() {
        val host = EventStreamPlugin()
        host.onAttachedToEngine(binding)
        host.current = activity
        messenger.listen(EventStreamPlugin.EVENT_CHANNEL, null)
        val loader = FeedAdLoader()
        loader.attach(TaggedSupplier(0, host).get() as Activity, "feed-1", TaggedConsumer(host, host.binding, 0))
        loader.trackEvent("onAdLoaded")
        val worker = Thread { loader.reportError(1, "failed") }
        worker.start(); worker.join()
        assertEquals(1, messenger.events.size)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onAdLoaded", "onAdError"), messenger.events.map { (it as Map<*, *>)["action"] })

        host.onDetachedFromEngine(binding)
        host.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity, messenger))
        loader.trackEvent("onAdClosed")
        assertEquals(2, messenger.events.size)
    }

    @Test
    fun secondHostSendsThroughItsOwnChannel() {
        val host = AdHost()
        host.onAttachedToEngine(binding)
        TaggedConsumer(host, binding, 1).accept("dropped")
        messenger.listen(AdHost.EVENT_CHANNEL, null)
        TaggedConsumer(host, binding, 1).accept("sent")
        assertEquals(listOf("sent"), messenger.events)
    }

    @Test
    fun testToolLoadsAnImageFileIntoTheViewOnTheUiThread() {
        val host = TestToolHost()
        host.activity = activity
        val file = File.createTempFile("image", ".png").apply { deleteOnExit() }
        activity.resources.openRawResource(android.R.drawable.ic_delete).use { input -> file.outputStream().use { input.copyTo(it) } }
        val loader = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ImageLoader::class.java), TestToolImageHandler(host)) as ImageLoader
        val view = ImageView(activity)
        loader.loadImage(view, file.toURI().toString())
        val deadline = System.currentTimeMillis() + 10_000
        while (view.drawable == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertNotNull(view.drawable)
    }
}
