/*
 * Forwards callbacks from several ad, conversion-tracking and location interfaces to a single
 * object held in target. The integer type decides how target is cast and which callback gets
 * notified. Most ad events become a SparseArray keyed by fixed integers, which is passed to apply
 * on either a callback on target or an ad-state object stored on target. For interstitial, splash
 * and reward targets, a load callback (onADReceive, onVideoCached, onADLoaded or onADLoad) lazily
 * creates that state object and saves it on target. Later exposure, click, close and reward events
 * reach only that state's callback, so they are dropped if no load callback ran first. For
 * mediation targets, a shared finished flag lets only the first of a receive or no-ad callback
 * report a result.
 */
package app.ads

import android.content.Context
import android.net.NetworkCapabilities
import android.util.Log
import android.util.SparseArray
import app.bridge.ConvertReadyTask
import app.gdt.bridge.AdErrorWrapper
import app.gdt.bridge.BannerAdState
import app.gdt.bridge.GdtAdFunction
import app.gdt.bridge.InterstitialAdHolder
import app.gdt.bridge.InterstitialAdState
import app.gdt.bridge.InterstitialVideoState
import app.gdt.bridge.NativeAdCallback
import app.gdt.bridge.NativeAdItem
import app.gdt.bridge.NativeAdItemHolder
import app.gdt.bridge.NativeAdListener
import app.gdt.bridge.NativeAdLoader
import app.gdt.bridge.RewardAdHolder
import app.gdt.bridge.SplashAdHolder
import app.gdt.bridge.SplashAdState
import app.util.ObjectAllocator
import app.util.Provider
import client.AdSdkClient
import config.ListConfig
import factory.InstanceFactory
import json.GsonHolder
import location.LocationHolder
import logging.AdLog
import mediation.BasicAdSlot
import mediation.FullScreenVideoImpl
import mediation.InitBridge
import mediation.MediationAdBridge
import pool.ThreadPoolHolder
import threading.ThreadFactoryProvider
import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback
import com.bytedance.sdk.openadsdk.LocationProvider
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.norlano.tv.MainActivity
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.dfa.GDTAppDialogClickListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.nativ.NativeExpressMediaListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

// [type] selects which object [target] holds and how each callback is forwarded to it.
class AdEventDispatcher @JvmOverloads constructor(
    val type: Int = 6,
    var target: Any? = null
) : InstanceFactory, Provider, JsonSerializationContext, JsonDeserializationContext,
    BDConvertLifecycleCallback, NativeADUnifiedListener, UnifiedInterstitialADListener,
    NativeExpressMediaListener, RewardVideoADListener, SplashADListener,
    NativeADEventListener, UnifiedBannerADListener, GDTAppDialogClickListener,
    LocationProvider
{
    // Type 13 holds a thread pool with no core threads and a practically unlimited maximum. A
    // SynchronousQueue stores no tasks, so each submitted task goes straight to an idle thread or
    // to a new one made by threadFactoryProvider. Threads left idle for 60 seconds end. get()
    // hands this executor back, since type 13 falls into its else branch.
    constructor(threadFactoryProvider: ThreadFactoryProvider) : this(
       13, ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue(), threadFactoryProvider)
    )

    // Type 1 expects target to be another AdEventDispatcher whose own target is a Context. It
    // builds a new AdSdkClient on every call, with ListConfig(10) and ThreadPoolHolder(10), so
    // callers that need one shared client must keep the first result. Every other type returns
    // target unchanged, which may be null.
    override fun get(): Any? {
        when (type) {
            1 -> {
                return AdSdkClient(
                    (target as AdEventDispatcher).target as Context,
                    ListConfig(10),
                    ThreadPoolHolder(10)
                )
            } else -> return target
        }
    }

    // Treats target as the Class to instantiate and passes it to ObjectAllocator. Any Exception
    // from allocation is rethrown as a RuntimeException that names the type and keeps the cause.
    // Errors are not caught here, and a target that is not a Class fails at the cast before the
    // try.
    override fun create(): Any? {
        val type = target as Class<*>
        try {
            return ObjectAllocator.instance.allocate(type)
        } catch (exception: java.lang.Exception) {
            throw RuntimeException("Unable to create instance of " + type + ". " + "Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args " + "constructor may fix this problem.", exception)
        }
    }

    // The Gson context methods all forward to the Gson instance of a GsonHolder target. They work
    // only for that kind of target; any other object makes the cast throw ClassCastException.
    override fun serialize(src: Any?): JsonElement {
        return (target as GsonHolder).gson.toJsonTree(src)
    }

    override fun serialize(src: Any?, typeOfSrc: Type?): JsonElement {
        return (target as GsonHolder).gson.toJsonTree(src, typeOfSrc)
    }

    // The value returned by fromJson is taken as T without a runtime check. If typeOfT and the
    // caller's T disagree, the mismatch only shows up where the result is later used.
    override fun <T> deserialize(json: JsonElement?, typeOfT: Type?): T {
        return (target as GsonHolder).gson.fromJson(json, typeOfT)
    }

    private fun handleNoAdError(adError: AdError?) {
    }

    private fun handleAdError(adError: AdError?) {
    }

    private fun onAdStart() {
    }

    private fun onAdSkipped() {
    }

    private fun onAdFinish() {
    }

    private fun onAdReserved() {
    }

    private fun onAdPrepared() {
    }

    private fun onAdIdle() {
    }

    private fun onAdPending() {
    }

    private fun onAdRelease() {
    }

    private fun onAdCacheReady() {
    }

    // Returns 0.0 when the values map is null, has no longitude key, or holds a value that is not
    // a Double. For example, a stored Double 121.47 is returned as is, while a Float 121.47f or an
    // Int 121 yields 0.0. The target must be a LocationHolder.
    override fun getLongitude(): Double {
        val locationData = (this.target as LocationHolder).locationData
        return if (locationData.values != null && locationData.values.containsKey("longitude")) {
            val value = locationData.values["longitude"]
            if (value is Double) value else 0.0
        } else {
            0.0
        }
    }

    // Uses the same rule as getLongitude, keyed by latitude. A missing or wrongly typed value
    // therefore cannot be told apart from a real latitude of 0.0.
    override fun getLatitude(): Double {
        val locationData = (this.target as LocationHolder).locationData
        return if (locationData.values != null && locationData.values.containsKey("latitude")) {
            val value = locationData.values["latitude"]
            if (value is Double) value else 0.0
        } else {
            0.0
        }
    }

    // Posts ConvertReadyTask(activity, 1) to the activity's mainHandler instead of running it
    // here, so the follow-up work runs on that handler's looper rather than on the thread that
    // called this. The target must be a MainActivity.
    override fun onInitSuccess() {
        Log.i("DemoAppConvert", "AppConvert init success")
        val activity = target as MainActivity
        activity.mainHandler.post(ConvertReadyTask(
            activity,
            1
        ))
    }

    override fun onEventSendSuccess(eventName: String, requestId: String) {
        Log.d("DemoAppConvert", "AppConvert event success: $eventName/$requestId")
    }

    // This failure callback, like the init and other-error ones below it, only logs under the
    // DemoAppConvert tag. It passes the throwable along so its stack trace reaches the log.
    override fun onEventSendFailure(
        eventName: String,
        errorCode: Int,
        requestId: String,
        throwable: Throwable?
    ) {
        Log.w(
            "DemoAppConvert",
            "AppConvert event failure: $eventName $errorCode $requestId",
            throwable
        )
    }

    override fun onInitFailure(errCode: Int, throwable: Throwable?) {
        Log.w("DemoAppConvert", "AppConvert init failure: $errCode", throwable)
    }

    override fun onOtherError(errCode: Int, throwable: Throwable?) {
        Log.w("DemoAppConvert", "AppConvert other error: $errCode", throwable)
    }

    // Needs a BannerAdState target. When its callback is set, the array is passed through the
    // com.czhj.sdk.common.b.k call with 60005 and then handed to that callback; when it is null,
    // nothing is sent.
    override fun onVideoComplete(nativeExpressADView: NativeExpressADView?) {
        AdLog.log("onVideoComplete nativeExpressADView = $nativeExpressADView")
        if ((target as BannerAdState).callback != null) {
            val sparseArray = SparseArray<Any?>()
            com.czhj.sdk.common.b.k(60005, sparseArray, -99999987, -99999985, Void::class.java)
            (target as BannerAdState).callback?.apply(
               sparseArray
            )
        }
    }

    // Types 15 and 16 report the load to the holder's own callback with 60008 and the ad state
    // under 50005. Every other type is handled as a MediationAdBridge and reported to the bridge's
    // adapter.
    override fun onADReceive() {
        when (this.type) {
            15 -> {
                AdLog.log("adn onADReceive")
                if ((this.target as InterstitialVideoState).callback != null) {
                    // The state is created only once and then reused, so repeated receive or cache
                    // callbacks all pass the same object. onVideoCached shares this check for type
                    // 15, so whichever of the two runs first creates the state.
                    if ((this.target as InterstitialVideoState).adState == null) {
                        // Type 15 builds InterstitialAdState(0), and type 16 below builds
                        // InterstitialAdState(1). The constructor argument is the only difference
                        // between the two branches' states.
                        val interstitialAdState = InterstitialAdState(0)
                        interstitialAdState.ad = (this.target as InterstitialVideoState).ad
                        (this.target as InterstitialVideoState).adState = interstitialAdState
                    }
                    val sparseArray = SparseArray<Any?>()
                    sparseArray.put(-99999987, 60008)
                    sparseArray.put(-99999985, null)
                    sparseArray.put(50005, (this.target as InterstitialVideoState).adState)
                    (this.target as InterstitialVideoState).callback?.apply(
                        sparseArray
                    )
                }
            }
            16 -> {
                AdLog.log("adn onADReceive")
                if ((this.target as InterstitialAdHolder).callback != null) {
                    if ((this.target as InterstitialAdHolder).adState == null) {
                        val interstitialAdState = InterstitialAdState(1)
                        interstitialAdState.ad = (this.target as InterstitialAdHolder).ad
                        (this.target as InterstitialAdHolder).adState = interstitialAdState
                    }
                    val sparseArray = SparseArray<Any?>()
                    sparseArray.put(-99999987, 60008)
                    sparseArray.put(-99999985, null)
                    sparseArray.put(50005, (this.target as InterstitialAdHolder).adState)
                    (this.target as InterstitialAdHolder).callback?.apply(
                        sparseArray
                    )
                }
            }
            else -> {
                val GMAdLoaderProxy = (this.target as MediationAdBridge)
                val loader = GMAdLoaderProxy.loader
                // finished is shared with onNoAD, so only the first of a success or a failure
                // reaches the adapter. Any later call of either does nothing.
                if (!GMAdLoaderProxy.finished) {
                    GMAdLoaderProxy.finished = true
                    if (GMAdLoaderProxy.ad != null) {
                        // Client bidding records a price, and multi bidding records a price level.
                        // If the adapter uses neither, or ad is null, the ad is reported without
                        // any price set.
                        if (loader.adapter.isClientBidding()) {
                            // A non-positive eCPM is stored as 0.0. For example, 150 becomes
                            // 150.0, while -1 or 0 becomes 0.0.
                            val ecpm = GMAdLoaderProxy.ad.getECPM()
                            GMAdLoaderProxy.setCpm(
                                if (ecpm > 0) ecpm.toDouble() else 0.0
                            )
                        } else if (loader.adapter.isMultiBidding()) {
                            GMAdLoaderProxy.setCpmLevel(
                                GMAdLoaderProxy.ad.getECPMLevel()
                            )
                        }
                    }
                    // Success is reported even when ad is null, as long as this is the first
                    // result for the bridge.
                    loader.adapter.notifyAdSuccess(
                       GMAdLoaderProxy,
                        GMAdLoaderProxy.mGMAd
                    )
                }
            }
        }
    }

    override fun onADExpose() {
    }

    // For types 15, 16 and 20, this uses the callback on the state object made by the load
    // callbacks, not the holder's own callback. If adState is still null, the event is dropped.
    override fun onADExposure() {
        when (this.type) {
            15 -> {
                AdLog.log("onADExposure")
                val adState = (this.target as InterstitialVideoState).adState
                if (adState != null && adState.callback != null) {
                    val sparseArray = SparseArray<Any?>()
                    com.czhj.sdk.common.b.k(60009, sparseArray, -99999987, -99999985, Void::class.java)
                    adState.callback?.apply(
                        sparseArray
                    )
                }
            }
            16 -> {
                AdLog.log("onADExposure")
                val adState = (this.target as InterstitialAdHolder).adState
                if (adState != null && adState.callback != null) {
                    val sparseArray = SparseArray<Any?>()
                    com.czhj.sdk.common.b.k(60009, sparseArray, -99999987, -99999985, Void::class.java)
                    adState.callback?.apply(
                        sparseArray
                    )
                }
            }
            20 -> {
                AdLog.log("onADExposure")
                val adState = (this.target as SplashAdHolder).adState
                if (adState != null && adState.callback != null) {
                    val sparseArray = SparseArray<Any?>()
                    com.czhj.sdk.common.b.k(60009, sparseArray, -99999987, -99999985, Void::class.java)
                    adState.callback?.apply(
                        sparseArray
                    )
                }
            }
            else -> {
                // Every type not listed above is treated as a MediationAdBridge and reported to
                // mGMAd, and only when mGMAd is set.
                val mGMAdLoaderProxy = (this.target as MediationAdBridge)
                if (mGMAdLoaderProxy.mGMAd != null) {
                    val sparseArray = SparseArray<Any?>()
                    // Mediation events carry their own codes in place of the 6000x codes used for
                    // the other types: 1008 here, 1009 for clicks, 1014 for close, and 1016 for
                    // leaving the app.
                    com.czhj.sdk.common.b.k(1008, sparseArray, -99999987, -99999985, Void::class.java)
                    mGMAdLoaderProxy.mGMAd.apply(
                        sparseArray
                    )
                }
            }
        }
    }

    override fun onVideoPageClose(nativeExpressADView: NativeExpressADView?) {
    }

    override fun onVideoPageOpen(nativeExpressADView: NativeExpressADView?) {
    }

    // Type 22 targets a FullScreenVideoImpl. Every other type, not only 23, is cast to
    // BasicAdSlot.
    override fun onADExposed() {
        when (this.type) {
            22 -> {
                (this.target as FullScreenVideoImpl).notifyOnShowAd()
            }
            else -> {
                (this.target as BasicAdSlot).notifyOnShowAd()
            }
        }
    }

    // For types 15, 16 and 20, a click uses code 60004, the same code onADClick uses for reward
    // ads. Types 22 and 23 call the slot's notifyOnClickAd directly and build no array.
    override fun onADClicked() {
        when (this.type) {
            15 -> {
                AdLog.log("onADClicked")
                val adState = (this.target as InterstitialVideoState).adState
                if (adState != null && adState.callback != null) {
                    val sparseArray = SparseArray<Any?>()
                    com.czhj.sdk.common.b.k(60004, sparseArray, -99999987, -99999985, Void::class.java)
                    adState.callback?.apply(
                        sparseArray
                    )
                }
            }
            16 -> {
                AdLog.log("onADClicked")
                val adState = (this.target as InterstitialAdHolder).adState
                if (adState != null && adState.callback != null) {
                    val sparseArray = SparseArray<Any?>()
                    com.czhj.sdk.common.b.k(60004, sparseArray, -99999987, -99999985, Void::class.java)
                    adState.callback?.apply(
                        sparseArray
                    )
                }
            }
            20 -> {
                AdLog.log("onADClicked")
                val adState = (this.target as SplashAdHolder).adState
                if (adState != null && adState.callback != null) {
                    val sparseArray = SparseArray<Any?>()
                    com.czhj.sdk.common.b.k(60004, sparseArray, -99999987, -99999985, Void::class.java)
                    adState.callback?.apply(
                        sparseArray
                    )
                }
            }
            22 -> {
                (this.target as FullScreenVideoImpl).notifyOnClickAd()
            }
            23 -> {
                (this.target as BasicAdSlot).notifyOnClickAd()
            }
            else -> {
                val mGMAdLoaderProxy = (this.target as MediationAdBridge)
                if (mGMAdLoaderProxy.mGMAd != null) {
                    val sparseArray = SparseArray<Any?>()
                    com.czhj.sdk.common.b.k(1009, sparseArray, -99999987, -99999985, Void::class.java)
                    mGMAdLoaderProxy.mGMAd.apply(
                        sparseArray
                    )
                }
            }
        }
    }

    // Close uses 60006, matching onADClose for reward ads. A splash close is reported by
    // onADDismissed with 60013 instead.
    override fun onADClosed() {
        when (this.type) {
            15 -> {
                AdLog.log("onADClose")
                val adState = (this.target as InterstitialVideoState).adState
                if (adState != null && adState.callback != null) {
                    val sparseArray = SparseArray<Any?>()
                    com.czhj.sdk.common.b.k(60006, sparseArray, -99999987, -99999985, Void::class.java)
                    adState.callback?.apply(
                        sparseArray
                    )
                }
            }
            16 -> {
                AdLog.log("onADClose")
                val adState = (this.target as InterstitialAdHolder).adState
                if (adState != null && adState.callback != null) {
                    val sparseArray = SparseArray<Any?>()
                    com.czhj.sdk.common.b.k(60006, sparseArray, -99999987, -99999985, Void::class.java)
                    adState.callback?.apply(
                        sparseArray
                    )
                }
            }
            else -> {
                val mGMAdLoaderProxy = (this.target as MediationAdBridge)
                if (mGMAdLoaderProxy.mGMAd != null) {
                    val sparseArray = SparseArray<Any?>()
                    com.czhj.sdk.common.b.k(1014, sparseArray, -99999987, -99999985, Void::class.java)
                    mGMAdLoaderProxy.mGMAd.apply(
                        sparseArray
                    )
                }
            }
        }
    }

    // Type 15 ignores this event on purpose through an empty branch. Type 16 sends 60012 to its ad
    // state.
    override fun onADLeftApplication() {
        when (this.type) {
            15 -> {
            }
            16 -> {
                AdLog.log("onADLeftApplication")
                val adState = (this.target as InterstitialAdHolder).adState
                if (adState != null && adState.callback != null) {
                    val sparseArray = SparseArray<Any?>()
                    com.czhj.sdk.common.b.k(60012, sparseArray, -99999987, -99999985, Void::class.java)
                    adState.callback?.apply(
                        sparseArray
                    )
                }
            }
            else -> {
                val mGMAdLoaderProxy = (this.target as MediationAdBridge)
                if (mGMAdLoaderProxy.mGMAd != null) {
                    val sparseArray = SparseArray<Any?>()
                    com.czhj.sdk.common.b.k(1016, sparseArray, -99999987, -99999985, Void::class.java)
                    mGMAdLoaderProxy.mGMAd.apply(
                        sparseArray
                    )
                }
            }
        }
    }

    // Only type 15 is handled separately, with an empty branch. Every other type reads adState
    // from an InterstitialAdHolder and sends 60011.
    override fun onADOpened() {
        when (this.type) {
            15 -> {
            }
            else -> {
                AdLog.log("onADOpened")
                val adState = (this.target as InterstitialAdHolder).adState
                if (adState != null && adState.callback != null) {
                    val sparseArray = SparseArray<Any?>()
                    com.czhj.sdk.common.b.k(60011, sparseArray, -99999987, -99999985, Void::class.java)
                    adState.callback?.apply(
                        sparseArray
                    )
                }
            }
        }
    }

    override fun onADError(adError: AdError?) {
    }

    // For types 14, 15, 16 and 20, a load failure goes to the holder's own callback with 60001.
    // The error is wrapped in AdErrorWrapper under 50006 even when adError is null. No ad state is
    // created on this path.
    override fun onNoAD(adError: AdError?) {
        when (this.type) {
            14 -> {
                AdLog.log("onNoAD adError = $adError")
                if ((this.target as SplashAdState).callback != null) {
                    val sparseArray = SparseArray<Any?>()
                    sparseArray.put(-99999987, 60001)
                    sparseArray.put(-99999985, null)
                    sparseArray.put(
                        50006, AdErrorWrapper(adError)
                    )
                    (this.target as SplashAdState).callback?.apply(
                        sparseArray
                    )
                }
            }
            15 -> {
                AdLog.log("adnOnError adError = $adError")
                if ((this.target as InterstitialVideoState).callback != null) {
                    val sparseArray = SparseArray<Any?>()
                    sparseArray.put(-99999987, 60001)
                    sparseArray.put(-99999985, null)
                    sparseArray.put(
                        50006, AdErrorWrapper(adError)
                    )
                    (this.target as InterstitialVideoState).callback?.apply(
                        sparseArray
                    )
                }
            }
            16 -> {
                AdLog.log("adnOnError adError = $adError")
                if ((this.target as InterstitialAdHolder).callback != null) {
                    val sparseArray = SparseArray<Any?>()
                    sparseArray.put(-99999987, 60001)
                    sparseArray.put(-99999985, null)
                    sparseArray.put(
                        50006, AdErrorWrapper(adError)
                    )
                    (this.target as InterstitialAdHolder).callback?.apply(
                        sparseArray
                    )
                }
            }
            18 -> {
                AdLog.log("onNoAD adError = $adError")
                // Type 18 leaves the failure handling to NativeAdLoader.notifyLoadFailed and
                // builds no array here.
                NativeAdLoader.notifyLoadFailed(this.target as NativeAdLoader, adError)
            }
            20 -> {
                AdLog.log("onNoAD adError = $adError")
                if ((this.target as SplashAdHolder).callback != null) {
                    val sparseArray = SparseArray<Any?>()
                    sparseArray.put(-99999987, 60001)
                    sparseArray.put(-99999985, null)
                    sparseArray.put(
                        50006, AdErrorWrapper(adError)
                    )
                    (this.target as SplashAdHolder).callback?.apply(
                        sparseArray
                    )
                }
            }
            else -> {
                val mGMAdLoaderProxy = (this.target as MediationAdBridge)
                if (!mGMAdLoaderProxy.finished) {
                    mGMAdLoaderProxy.finished = true
                    // When adError is null, the adapter receives code -1 together with a fixed
                    // message string.
                    mGMAdLoaderProxy.loader.adapter.notifyAdFailed(
                        if (adError != null) adError.getErrorCode() else -1,
                        if (adError != null) adError.getErrorMsg() else "位置错误"
                    )
                }
            }
        }
    }

    // A null list sends nothing. An empty list is still reported, carrying an empty item list
    // under 50015. The size in the log reads 0 in both cases.
    override fun onADLoaded(nativeADDataRefs: List<NativeUnifiedADData>?) {
        when (this.type) {
            14 -> {
                AdLog.log(
                    "onADLoaded native list = " + nativeADDataRefs + " list.size = " + (nativeADDataRefs?.size
                        ?: 0)
                )
                if ((this.target as SplashAdState).callback != null && nativeADDataRefs != null) {
                    val sparseArray = SparseArray<Any?>()
                    sparseArray.put(-99999987, 60000)
                    sparseArray.put(-99999985, null)
                    sparseArray.put(
                        50015,
                            nativeADDataRefs.map { nativeADData ->
                                val nativeAdItem = NativeAdItem()
                                // Each item starts unbound and gets a NativeAdCallback built with
                                // the item itself. map keeps the items in the same order the list
                                // delivered them.
                                nativeAdItem.bound = false
                                nativeAdItem.listener = NativeAdCallback(nativeAdItem)
                                nativeAdItem.adData = nativeADData
                                nativeAdItem
                            }
                    )
                    (this.target as SplashAdState).callback?.apply(
                        sparseArray
                    )
                }
            }
            else -> {
                AdLog.log(
                    "onADLoaded native list = " + nativeADDataRefs + " list.size = " + (nativeADDataRefs?.size
                        ?: 0)
                )
                // Types other than 14 wrap the items in NativeAdItemHolder with a NativeAdListener
                // instead. Putting 50015 before the code keys makes no difference, because
                // SparseArray looks entries up by key.
                if ((this.target as NativeAdLoader).callback != null && nativeADDataRefs != null) {
                    val sparseArray = SparseArray<Any?>()
                    sparseArray.put(
                        50015,
                            nativeADDataRefs.map { nativeADData ->
                                val nativeAdItemHolder = NativeAdItemHolder()
                                nativeAdItemHolder.bound = false
                                nativeAdItemHolder.listener = NativeAdListener(nativeAdItemHolder)
                                nativeAdItemHolder.adData = nativeADData
                                nativeAdItemHolder
                            }
                    )
                    sparseArray.put(-99999987, 60000)
                    sparseArray.put(-99999985, null)
                    ((this.target as NativeAdLoader).callback)?.apply(
                        sparseArray
                    )
                }
            }
        }
    }

    override fun onADStatusChanged() {
    }

    override fun onRenderFail() {
    }

    override fun onRenderSuccess() {
    }

    override fun onVideoLoading(nativeExpressADView: NativeExpressADView?) {
    }

    override fun onVideoInit(nativeExpressADView: NativeExpressADView?) {
    }

    override fun onVideoStart(nativeExpressADView: NativeExpressADView?) {
    }

    override fun onVideoPause(nativeExpressADView: NativeExpressADView?) {
    }

    override fun onVideoReady(nativeExpressADView: NativeExpressADView?, videoDuration: Long) {
    }

    // Unlike the load-failure paths, this puts Void::class.java rather than null under -99999985.
    // It sends 60010 together with the wrapped error.
    override fun onVideoError(nativeExpressADView: NativeExpressADView?, adError: AdError?) {
        AdLog.log("onVideoError nativeExpressADView = $nativeExpressADView adError = $adError")
        if ((this.target as BannerAdState).callback != null) {
            val sparseArray = SparseArray<Any?>()
            sparseArray.put(-99999987, 60010)
            sparseArray.put(
                -99999985,
                Void::class.java
            )
            sparseArray.put(
                50006, AdErrorWrapper(adError)
            )
            (this.target as BannerAdState).callback?.apply(
                sparseArray
            )
        }
    }

    override fun onVideoCached(nativeExpressADView: NativeExpressADView?) {
    }

    // For a splash load, the state is created only once as SplashAdState(1), given the ad and a
    // back-reference to the holder in owner, and reused afterwards. The expiry timestamp is passed
    // unchanged under 50012, next to the state under 50005.
    override fun onADLoaded(expireTimestamp: Long) {
        AdLog.log("onADLoaded expireTimestamp = $expireTimestamp")
        if ((this.target as SplashAdHolder).callback != null) {
            if ((this.target as SplashAdHolder).adState == null) {
                val splashAdState = SplashAdState(1)
                splashAdState.ad = (this.target as SplashAdHolder).ad
                splashAdState.owner = this.target as SplashAdHolder
                (this.target as SplashAdHolder).adState = splashAdState
            }
            val sparseArray = SparseArray<Any?>()
            sparseArray.put(-99999987, 60000)
            sparseArray.put(-99999985, null)
            sparseArray.put(50005, (this.target as SplashAdHolder).adState)
            sparseArray.put(50012, expireTimestamp)
            (this.target as SplashAdHolder).callback?.apply(
                sparseArray
            )
        }
    }

    // For a reward load, the GdtAdFunction(1) state is created lazily. The else branch of
    // onVideoCached does the same, so whichever of the two runs first creates it and the other
    // reuses it.
    override fun onADLoad() {
        AdLog.log("adn onADLoad")
        if ((this.target as RewardAdHolder).callback != null) {
            if ((this.target as RewardAdHolder).adState == null) {
                val rewardAdState = GdtAdFunction(1)
                rewardAdState.ad = (this.target as RewardAdHolder).ad
                (this.target as RewardAdHolder).adState = rewardAdState
            }
            val sparseArray = SparseArray<Any?>()
            sparseArray.put(-99999987, 60000)
            sparseArray.put(-99999985, null)
            sparseArray.put(50005, (this.target as RewardAdHolder).adState)
            (this.target as RewardAdHolder).callback?.apply(
                sparseArray
            )
        }
    }

    // Adds the reward info map, which may be null, under 50010 after the b.k call with 60007. The
    // event is sent only if a load callback has already set adState.
    override fun onReward(info: Map<String, Any>?) {
        com.czhj.sdk.common.b.x("adn onReward map = ", info)
        val adState = (this.target as RewardAdHolder).adState
        if (adState != null && adState.callback != null) {
            val sparseArray = SparseArray<Any?>()
            com.czhj.sdk.common.b.k(60007, sparseArray, -99999987, -99999985, Void::class.java)
            sparseArray.put(50010, info)
            adState.callback?.apply(
                sparseArray
            )
        }
    }

    // Reward show, click, video completion and close all follow the same pattern: they use the
    // stored adState's callback with codes 60002, 60004, 60005 and 60006, and they are dropped
    // when no state exists yet.
    override fun onADShow() {
        AdLog.log("adn onADShow")
        val adState = (this.target as RewardAdHolder).adState
        if (adState != null && adState.callback != null) {
            val sparseArray = SparseArray<Any?>()
            com.czhj.sdk.common.b.k(60002, sparseArray, -99999987, -99999985, Void::class.java)
            adState.callback?.apply(
                sparseArray
            )
        }
    }

    override fun onADClick() {
        AdLog.log("adn onADClick")
        val adState = (this.target as RewardAdHolder).adState
        if (adState != null && adState.callback != null) {
            val sparseArray = SparseArray<Any?>()
            com.czhj.sdk.common.b.k(60004, sparseArray, -99999987, -99999985, Void::class.java)
            adState.callback?.apply(
                sparseArray
            )
        }
    }

    override fun onVideoComplete() {
        AdLog.log("adn onVideoComplete")
        val adState = (this.target as RewardAdHolder).adState
        if (adState != null && adState.callback != null) {
            val sparseArray = SparseArray<Any?>()
            com.czhj.sdk.common.b.k(60005, sparseArray, -99999987, -99999985, Void::class.java)
            adState.callback?.apply(
                sparseArray
            )
        }
    }

    // Type 15 sends 60003 with the interstitial state, and type 16 ignores the event. Every other
    // type is handled as a reward ad, and its GdtAdFunction state is created the same way onADLoad
    // does.
    override fun onVideoCached() {
        when (this.type) {
            15 -> {
                AdLog.log("adn onVideoCached")
                if ((this.target as InterstitialVideoState).callback != null) {
                    if ((this.target as InterstitialVideoState).adState == null) {
                        val interstitialAdState = InterstitialAdState(0)
                        interstitialAdState.ad = (this.target as InterstitialVideoState).ad
                        (this.target as InterstitialVideoState).adState = interstitialAdState
                    }
                    val sparseArray = SparseArray<Any?>()
                    sparseArray.put(-99999987, 60003)
                    sparseArray.put(-99999985, null)
                    sparseArray.put(50005, (this.target as InterstitialVideoState).adState)
                    (this.target as InterstitialVideoState).callback?.apply(
                        sparseArray
                    )
                }
            }
            16 -> {
            }
            else -> {
                AdLog.log("adn onVideoCached")
                if ((this.target as RewardAdHolder).callback != null) {
                    if ((this.target as RewardAdHolder).adState == null) {
                        val rewardAdState = GdtAdFunction(1)
                        rewardAdState.ad = (this.target as RewardAdHolder).ad
                        (this.target as RewardAdHolder).adState = rewardAdState
                    }
                    val sparseArray = SparseArray<Any?>()
                    sparseArray.put(-99999987, 60003)
                    sparseArray.put(-99999985, null)
                    sparseArray.put(50005, (this.target as RewardAdHolder).adState)
                    (this.target as RewardAdHolder).callback?.apply(
                        sparseArray
                    )
                }
            }
        }
    }

    override fun onADClose() {
        AdLog.log("adn onADClose")
        val adState = (this.target as RewardAdHolder).adState
        if (adState != null && adState.callback != null) {
            val sparseArray = SparseArray<Any?>()
            com.czhj.sdk.common.b.k(60006, sparseArray, -99999987, -99999985, Void::class.java)
            adState.callback?.apply(
                sparseArray
            )
        }
    }

    // A reward load failure goes to the holder's own callback, not to adState. It uses the same
    // 60001 and 50006 layout as onNoAD.
    override fun onError(adError: AdError?) {
        AdLog.log("adnOnError adError = $adError")
        if ((this.target as RewardAdHolder).callback != null) {
            val sparseArray = SparseArray<Any?>()
            sparseArray.put(-99999987, 60001)
            sparseArray.put(-99999985, null)
            sparseArray.put(
                50006, AdErrorWrapper(adError)
            )
            (this.target as RewardAdHolder).callback?.apply(
                sparseArray
            )
        }
    }

    override fun onADPresent() {
    }

    override fun onADTick(millisUntilFinished: Long) {
    }

    // A splash dismissal is sent with 60013 only through the stored adState. It is dropped if
    // onADLoaded(expireTimestamp) never ran.
    override fun onADDismissed() {
        AdLog.log("onADDismissed")
        val adState = (this.target as SplashAdHolder).adState
        if (adState != null && adState.callback != null) {
            val sparseArray = SparseArray<Any?>()
            com.czhj.sdk.common.b.k(60013, sparseArray, -99999987, -99999985, Void::class.java)
            adState.callback?.apply(
                sparseArray
            )
        }
    }

    // Requires both initConfig and its init callback. The clicked button value is added under 8095
    // after the b.k call with 8212, and the callback is fetched again for the apply call.
    override fun onButtonClick(button: Int) {
        if ((this.target as InitBridge).initConfig != null && (this.target as InitBridge).initConfig.getInitCallback() != null) {
            val sparseArray = SparseArray<Any?>()
            com.czhj.sdk.common.b.k(8212, sparseArray, -99999987, -99999985, Void::class.java)
            sparseArray.put(8095, button)
            (this.target as InitBridge).initConfig.getInitCallback().apply(
                sparseArray
            )
        }
    }

    companion object {
        /**
         * Marked static so Java can call it as AdEventDispatcher.getNetworkTypes. It builds a new
         * list on each call, and the result always holds at least one label.
         */
        @JvmStatic
        fun getNetworkTypes(networkCapabilities: NetworkCapabilities?): ArrayList<String> {
            val types = ArrayList<String>()
            // The internet capability is required. Without it, or with no capabilities at all, the result is
            // just "none".
            if (networkCapabilities == null || !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                types.add("none")
                return types
            }
            // Wi-Fi and Wi-Fi Aware transports both count as "wifi". Several labels can appear together, in this
            // fixed order: a network with Wi-Fi and VPN transports gives ["wifi", "vpn"].
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_WIFI_AWARE
                )
            ) {
                types.add("wifi")
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                types.add("ethernet")
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                types.add("vpn")
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                types.add("mobile")
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                types.add("bluetooth")
            }
            // The internet capability is known to be present here, so a network with none of the listed
            // transports gives ["other"].
            if (types.isEmpty() && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                types.add("other")
            }
            if (types.isEmpty()) {
                types.add("none")
            }
            return types
        }
    }
}
