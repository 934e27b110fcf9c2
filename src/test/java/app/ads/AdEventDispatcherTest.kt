/*
 * Tests AdEventDispatcher, which is built from an int and a target object and turns ad SDK
 * listener callbacks into SparseArray events. Each event is passed to a
 * java.util.function.Function. Load-phase events go to the target's own callback. The state object
 * created at load has a callback of its own, which receives the later lifecycle events. Tests
 * attach a second Recorder to that state only after the load, and check the value under -99999987
 * in each recorded event.
 */
package app.ads

import android.app.Activity
import android.util.SparseArray
import app.gdt.bridge.AdErrorWrapper
import app.gdt.bridge.BannerAdState
import app.gdt.bridge.GdtAdFunction
import app.gdt.bridge.InterstitialAdHolder
import app.gdt.bridge.InterstitialAdState
import app.gdt.bridge.InterstitialVideoState
import app.gdt.bridge.NativeAdItem
import app.gdt.bridge.NativeAdItemHolder
import app.gdt.bridge.NativeAdListener
import app.gdt.bridge.NativeAdLoader
import app.gdt.bridge.RewardAdHolder
import app.gdt.bridge.SplashAdHolder
import app.gdt.bridge.SplashAdState
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.comm.util.AdError
import mediation.BasicAdSlot
import mediation.FullScreenVideoImpl
import mediation.MediationAdBridge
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
class AdEventDispatcherTest {
    /**
     * Records each argument cast to SparseArray and returns null; anything else passed in would
     * fail the cast.
     */
    private class Recorder : Function<Any?, Any?> {
        val events = ArrayList<SparseArray<*>>()
        /**
         * Reads each event's value under -99999987; an event without that key gives null.
         */
        val codes get() = events.map { it[-99999987] }
        override fun apply(t: Any?): Any? { events.add(t as SparseArray<*>); return null }
    }

    /**
     * Shared failure; tests check its code 5004 reappears in the AdErrorWrapper each error event
     * carries under 50006.
     */
    private val error = AdError(5004, "no ad")

    @Test
    fun splashLoadStateEventsAndNoAd() {
        val load = Recorder()
        val holder = SplashAdHolder().apply { callback = load; ad = "splash" }
        val dispatcher = AdEventDispatcher(20, holder)
        // Two loads give two events that carry the same SplashAdState, so the state is made once
        // and reused. Its owner is the holder, and the first event also carries the load value
        // 123L under 50012.
        dispatcher.onADLoaded(123L)
        dispatcher.onADLoaded(456L)
        val state = load.events[0][50005] as SplashAdState
        assertSame(holder, state.owner)
        assertSame(state, load.events[1][50005])
        assertEquals(123L, load.events[0][50012])
        val events = Recorder()
        // Lifecycle events go to the state's callback, not the holder's, so this Recorder is
        // attached after the load.
        state.callback = events
        dispatcher.onADExposure()
        dispatcher.onADClicked()
        dispatcher.onADPresent()
        dispatcher.onADDismissed()
        // Four callbacks give three codes, so one of them reports nothing.
        assertEquals(listOf(60009, 60004, 60013), events.codes)
        // The failure goes to the load recorder, after the two load events.
        dispatcher.onNoAD(error)
        assertEquals(listOf(60000, 60000, 60001), load.codes)
        assertEquals(5004, (load.events[2][50006] as AdErrorWrapper).code)
    }

    @Test
    fun interstitialAndInterstitialVideo() {
        val load = Recorder()
        val holder = InterstitialAdHolder().apply { callback = load }
        val plain = AdEventDispatcher(16, holder)
        plain.onADReceive()
        // onADReceive and onVideoCached together give a single load event, whose state has kind 1.
        plain.onVideoCached()
        assertEquals(1, (load.events.single()[50005] as InterstitialAdState).kind)
        val events = Recorder()
        holder.adState.callback = events
        plain.onADExposure(); plain.onADClicked(); plain.onADClosed(); plain.onADLeftApplication(); plain.onADOpened()
        // Five callbacks give five codes, in the order called.
        assertEquals(listOf(60009, 60004, 60006, 60012, 60011), events.codes)

        val videoLoad = Recorder()
        val video = InterstitialVideoState()
        val dispatcher = AdEventDispatcher(15, video)
        // With no callback on the video state yet, receiving creates no adState.
        dispatcher.onADReceive()
        assertNull(video.adState)
        video.callback = videoLoad
        // Now receive and cached give two load events, 60008 and 60003, and the state (kind 0)
        // rides on the second.
        dispatcher.onADReceive()
        dispatcher.onVideoCached()
        assertEquals(0, video.adState.kind)
        assertSame(video.adState, videoLoad.events[1][50005])
        val videoEvents = Recorder()
        video.adState.callback = videoEvents
        // Of these five callbacks only three report, with the same codes the plain interstitial
        // gives for exposure, click and close.
        dispatcher.onADExposure(); dispatcher.onADClicked(); dispatcher.onADLeftApplication(); dispatcher.onADOpened(); dispatcher.onADClosed()
        // A null error is still reported, as 60001 with a wrapper whose code is -1.
        dispatcher.onNoAD(null)
        assertEquals(listOf(60009, 60004, 60006), videoEvents.codes)
        assertEquals(listOf(60008, 60003, 60001), videoLoad.codes)
        assertEquals(-1, (videoLoad.events[2][50006] as AdErrorWrapper).code)
    }

    @Test
    fun rewardLoadCacheShowAndError() {
        val load = Recorder()
        val holder = RewardAdHolder().apply { callback = load; ad = RewardVideoAD(null, "reward-1", null) }
        val dispatcher = AdEventDispatcher(6, holder)
        // A show before any load reaches no recorder, since the load list starts at 60000.
        dispatcher.onADShow()
        dispatcher.onADLoad()
        dispatcher.onVideoCached()
        // Load and cached both carry one GdtAdFunction that wraps the holder's ad.
        val state = load.events[0][50005] as GdtAdFunction
        assertSame(holder.ad, state.ad)
        assertSame(state, load.events[1][50005])
        val events = Recorder()
        // The callback is attached through the function's own apply request, 40009 with the
        // Function under 50009, not by setting a field.
        state.apply(SparseArray<Any?>().apply { put(-99999987, 40009); put(50009, events) })
        dispatcher.onADShow(); dispatcher.onADExpose(); dispatcher.onADClick(); dispatcher.onVideoComplete()
        dispatcher.onReward(mapOf("trans_id" to "t1")); dispatcher.onADClose()
        // Six callbacks give five codes; the fourth event is the reward, and it carries the reward
        // map under 50010.
        assertEquals(listOf(60002, 60004, 60005, 60007, 60006), events.codes)
        assertEquals(mapOf("trans_id" to "t1"), events.events[3][50010])
        // The error goes to the load recorder, after 60000 and 60003.
        dispatcher.onError(error)
        assertEquals(listOf(60000, 60003, 60001), load.codes)
    }

    @Test
    fun nativeLoadsWrapEachAdAndReportFailures() {
        val ads = listOf(NativeUnifiedADData(), NativeUnifiedADData())
        val load = Recorder()
        val loader = NativeAdLoader().apply { callback = load }
        val dispatcher = AdEventDispatcher(18, loader)
        // A null list reports nothing; the real list gives one load event with one
        // NativeAdItemHolder per ad, in order, under 50015.
        dispatcher.onADLoaded(null as List<NativeUnifiedADData>?)
        dispatcher.onADLoaded(ads)
        val items = load.events.single()[50015] as List<*>
        assertEquals(ads, items.map { (it as NativeAdItemHolder).adData })
        val item = items[0] as NativeAdItemHolder
        val itemEvents = Recorder()
        item.callback = itemEvents
        (item.listener as NativeAdListener).onADClicked()
        assertEquals(listOf(60004), itemEvents.codes)
        dispatcher.onNoAD(error)
        assertEquals(listOf(60000, 60001), load.codes)

        val splashLoad = Recorder()
        val state = SplashAdState(1).apply { callback = splashLoad }
        // Two dispatchers on one SplashAdState both report to its callback; with 14 the loaded ads
        // are wrapped as unbound NativeAdItem objects.
        AdEventDispatcher(14, state).onADLoaded(ads)
        AdEventDispatcher(14, state).onNoAD(error)
        assertTrue((splashLoad.events[0][50015] as List<*>).all { it is NativeAdItem && !it.bound })
        assertEquals(listOf(60000, 60001), splashLoad.codes)
    }

    @Test
    fun nativeItemEventsReachTheirSlot() {
        val video = Recorder()
        val full = FullScreenVideoImpl().apply { mGMAd = video }
        AdEventDispatcher(22, full).onADExposed()
        AdEventDispatcher(22, full).onADClicked()
        val basic = Recorder()
        val slot = BasicAdSlot().apply { mGMAd = basic }
        AdEventDispatcher(23, slot).onADClicked()
        AdEventDispatcher(6, slot).onADExposed()
        // In both slots an exposure gives 1008 and a click 1009, whichever int the dispatcher was
        // built with.
        assertEquals(listOf(1008, 1009), video.codes)
        assertEquals(listOf(1009, 1008), basic.codes)
    }

    @Test
    fun expressMediaCompleteAndError() {
        val events = Recorder()
        val dispatcher = AdEventDispatcher(6, BannerAdState().apply { callback = events })
        dispatcher.onVideoStart(null)
        dispatcher.onVideoComplete(null)
        dispatcher.onVideoError(null, error)
        // The video start reports nothing; the error event carries Void::class.java under
        // -99999985 and the wrapped error.
        assertEquals(listOf(60005, 60010), events.codes)
        assertEquals(Void::class.java, events.events[1][-99999985])
        assertEquals(5004, (events.events[1][50006] as AdErrorWrapper).code)
    }

    @Test
    fun customAdapterBridgeReportsOnceWithItsPrice() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // Builds a bridge whose adapter has the given bidding flags and load recorder, with a
        // banner carrying the given ecpm and level "A".
        fun bridge(ecpm: Int, client: Boolean, multi: Boolean, load: Recorder) = MediationAdBridge(
            MediationAdBridge.Loader(MediationAdBridge.Adapter().apply { clientBidding = client; multiBidding = multi; callback = load })
        ).apply { ad = UnifiedBannerView(activity, "banner-1", null).apply { this.ecpm = ecpm; ecpmLevel = "A" } }

        val load = Recorder()
        val priced = bridge(350, true, false, load)
        val dispatcher = AdEventDispatcher(0, priced)
        // Only the first receive is reported; the second receive and the later error are ignored.
        // With client bidding the ecpm 350 becomes cpm 350.0.
        dispatcher.onADReceive()
        dispatcher.onADReceive()
        dispatcher.onNoAD(error)
        assertEquals(350.0, priced.cpm, 0.0)
        assertEquals(listOf(60000), load.codes)
        assertSame(priced, load.events[0][50005])

        // A negative ecpm under client bidding gives cpm 0.0.
        val unpriced = bridge(-1, true, false, Recorder())
        AdEventDispatcher(0, unpriced).onADReceive()
        assertEquals(0.0, unpriced.cpm, 0.0)
        // With multi bidding only, the level "A" is taken and cpm stays at -1.0.
        val level = bridge(90, false, true, Recorder())
        AdEventDispatcher(0, level).onADReceive()
        assertEquals("A", level.cpmLevel)
        assertEquals(-1.0, level.cpm, 0.0)

        val failed = Recorder()
        val failing = bridge(0, false, false, failed)
        // A null error is reported once with the bridge's fixed message; the receive after it is
        // ignored.
        AdEventDispatcher(0, failing).onNoAD(null)
        AdEventDispatcher(0, failing).onADReceive()
        assertEquals(listOf(60001), failed.codes)
        assertEquals("位置错误", (failed.events[0][50006] as AdErrorWrapper).message)

        val events = Recorder()
        // Ad events on the bridge go to mGMAd: exposure, click, closed and left-application give
        // 1008, 1009, 1014, 1016.
        failing.mGMAd = events
        val adEvents = AdEventDispatcher(0, failing)
        adEvents.onADExposure(); adEvents.onADClicked(); adEvents.onADClosed(); adEvents.onADLeftApplication()
        assertEquals(listOf(1008, 1009, 1014, 1016), events.codes)
    }
}
