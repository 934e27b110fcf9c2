package app.runtime

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import eltatra.FeedAdLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdViewPlacementTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun loadedViewIsPlacedAloneAndCentredUnlessDestroyed() {
        val events = ArrayList<Any?>()
        val ad = FeedAdLoader()
        ad.attach(activity, "banner-1") { events.add((it as Map<*, *>)["action"]) }
        ad.container = FrameLayout(activity).apply { addView(View(activity)) }
        val oldParent = FrameLayout(activity)
        val view = View(activity).also { oldParent.addView(it) }
        MultiActionRunnable(29, ad, view).run()
        assertEquals(0, oldParent.childCount)
        assertEquals(1, ad.container.childCount)
        assertSame(view, ad.container.getChildAt(0))
        assertEquals(Gravity.CENTER, (view.layoutParams as FrameLayout.LayoutParams).gravity)
        assertEquals(listOf("onAdPresent"), events)

        ad.destroyed = true
        MultiActionRunnable(29, ad, View(activity)).run()
        assertSame(view, ad.container.getChildAt(0))
        assertEquals(1, events.size)
    }
}
