/*
 * Tests NativeExpressAdListener, which reports through the NativeExpressAdapter it wraps. Load
 * results and render outcomes go to the adapter's loadCallback. User events go to the callback of
 * the adapter's adItem, which is created on the first non-empty load. Every failure path is
 * reported as 60001 carrying an AdErrorWrapper.
 */
package app.gdt.bridge

import android.app.Activity
import android.util.SparseArray
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.function.Function

@RunWith(RobolectricTestRunner::class)
class NativeExpressAdListenerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val loadEvents = ArrayList<SparseArray<*>>()
    /**
     * Every load-phase event the adapter reports is appended here as a SparseArray.
     */
    private val adapter = NativeExpressAdapter().apply { loadCallback = Function<Any?, Any?> { loadEvents.add(it as SparseArray<*>); null } }
    private val listener = NativeExpressAdListener(adapter)

    @Test
    fun loadRenderAndUserEventsReachTheMediation() {
        val view = NativeExpressADView(activity)
        // A click before any load, a null list and an empty list all report nothing.
        listener.onADClicked(view)
        listener.onADLoaded(null)
        listener.onADLoaded(emptyList<NativeExpressADView>())
        assertTrue(loadEvents.isEmpty())

        // Only the first of the two views is wrapped; its item rides on the 60000 load event.
        listener.onADLoaded(listOf(view, NativeExpressADView(activity)))
        val item = adapter.adItem
        assertSame(view, item.expressADView)
        assertEquals(60000, loadEvents[0][-99999987])
        assertSame(item, loadEvents[0][50005])
        listener.onRenderSuccess(view)
        assertEquals(60017, loadEvents[1][-99999987])

        val codes = ArrayList<Any?>()
        // This exposure comes before the item has a callback, so it is lost; only the four events
        // after it are recorded.
        listener.onADExposure(view)
        item.callback = Function<Any?, Any?> { codes.add((it as SparseArray<*>)[-99999987]); null }
        listener.onADExposure(view)
        listener.onADClicked(view)
        listener.onADLeftApplication(view)
        listener.onADClosed(view)
        assertEquals(listOf(60009, 60004, 60012, 60006), codes)
    }

    @Test
    fun noAdAndRenderFailureReportALoadFailure() {
        listener.onNoAD(AdError(5004, "no ad"))
        listener.onRenderFail(NativeExpressADView(activity))
        listener.onNoAD(null)
        assertEquals(listOf(60001, 60001, 60001), loadEvents.map { it[-99999987] })
        // The codes come from the error (5004), the render failure (80001, with message "render
        // fail") and a null error (-1).
        assertEquals(listOf(5004, 80001, -1), loadEvents.map { (it[50006] as AdErrorWrapper).code })
        assertEquals("render fail", (loadEvents[1][50006] as AdErrorWrapper).message)
        // With no loadCallback the failure is dropped without an exception, and no item is
        // created.
        adapter.loadCallback = null
        listener.onNoAD(null)
        assertNull(adapter.adItem)
    }
}
