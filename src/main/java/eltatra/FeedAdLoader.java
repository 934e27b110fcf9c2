/*
 * Loads TTAdSdk feed or draw-feed ads from a parameter map and caches each returned ad in AdCache,
 * keyed by its hash code. It then passes the list of those hash codes to the listener on the main
 * thread. load picks the draw or regular path, and the SDK answers through onDrawFeedAdLoad,
 * onFeedAdLoad or onError. Those callbacks post FeedAdTask or CallbackRunnable to the main-looper
 * handler. listener must be set before a result arrives, because FeedAdTask reads it directly.
 */
package eltatra;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.runtime.CallbackRunnable;

import ads.pangle.AdListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import adplugin.BaseAdPlugin;

import util.DisplayUtil;

public final class FeedAdLoader extends BaseAdPlugin implements TTAdNative.FeedAdListener, TTAdNative.DrawFeedAdListener {
    public boolean isDraw = false;
    public final String tag = FeedAdLoader.class.getSimpleName();
    public boolean muted;
    public TTAdNative adNative;
    /**
     * Bound to the main looper, so listener calls run on the UI thread whichever thread the SDK
     * calls back on.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public AdListener listener;

    @Override
    public final void load(Map map) {
        // Each value is unboxed directly, so a missing key throws NullPointerException and a
        // wrongly typed value throws ClassCastException.
        this.isDraw = ((Boolean) map.get("isDraw")).booleanValue();
        this.muted = ((Boolean) map.get("isMuted")).booleanValue();
        int width = ((Integer) map.get("width")).intValue();
        int height = ((Integer) map.get("height")).intValue();
        int count = ((Integer) map.get("count")).intValue();
        // A new TTAdNative is created on each load and replaces the previous one.
        this.adNative = TTAdSdk.getAdManager().createAdNative(this.context);
        if (this.isDraw) {
            // Width and height go through DisplayUtil.toPixels before being set as the accepted
            // image size, and count sets how many ads to request.
            AdSlot adSlot = new AdSlot.Builder().setCodeId(this.posId).setImageAcceptedSize(DisplayUtil.toPixels(this.context, width), DisplayUtil.toPixels(this.context, height)).setMediationAdSlot(new MediationAdSlot.Builder().setMuted(this.muted).build()).setAdCount(count).build();
            this.adNative.loadDrawFeedAd(adSlot, this);
            return;
        }
        AdSlot adSlot = new AdSlot.Builder().setCodeId(this.posId).setImageAcceptedSize(DisplayUtil.toPixels(this.context, width), DisplayUtil.toPixels(this.context, height)).setMediationAdSlot(new MediationAdSlot.Builder().setMuted(this.muted).build()).setAdCount(count).build();
        this.adNative.loadFeedAd(adSlot, this);
    }

    @Override
    public final void onDrawFeedAdLoad(List list) {
        Log.i(this.tag, "FeedAdLoad onDrawFeedAdLoad");
        // Collects hash codes rather than ad objects, and the listener gets only these keys into
        // drawEltaTra.
        ArrayList arrayList = new ArrayList();
        if (!list.isEmpty()) {
            Log.i(this.tag, "FeedAdLoad onDrawFeedAdLoad \uff1a" + list.size());
            Iterator it = list.iterator();
            while (it.hasNext()) {
                TTDrawFeedAd ad = (TTDrawFeedAd) it.next();
                int hashCode = ad.hashCode();
                arrayList.add(Integer.valueOf(hashCode));
                // An ad whose hash code equals an earlier key replaces that entry in the cache
                // map.
                AdCache.getInstance().drawEltaTra.put(hashCode, ad);
            }
            trackEvent("onAdLoaded");
            this.handler.post(new FeedAdTask(this, arrayList, 1));
            return;
        }
        // An empty result still reaches the listener, as an empty list with type 0.
        this.handler.post(new FeedAdTask(this, arrayList, 0));
    }

    @Override
    public final void onError(int code, String message) {
        Log.e(this.tag, "FeedAdLoad onError code:" + code + " msg:" + message);
        // Only this error path reports through reportError, and no FeedAdTask or ad list is posted
        // here.
        reportError(code, message);
        this.handler.post(new CallbackRunnable(25, this));
    }

    @Override
    public final void onFeedAdLoad(List list) {
        Log.i(this.tag, "FeedAdLoad onAdLoaded");
        ArrayList arrayList = new ArrayList();
        // Same flow as the draw path, but it caches into eltaTra and uses type 2 for empty and
        // type 3 for loaded.
        if (!list.isEmpty()) {
            Log.i(this.tag, "FeedAdLoad onAdLoaded \uff1a" + list.size());
            Iterator it = list.iterator();
            while (it.hasNext()) {
                TTFeedAd ad = (TTFeedAd) it.next();
                int hashCode = ad.hashCode();
                arrayList.add(Integer.valueOf(hashCode));
                AdCache.getInstance().eltaTra.put(hashCode, ad);
            }
            // trackEvent fires only when at least one ad arrived.
            trackEvent("onAdLoaded");
            this.handler.post(new FeedAdTask(this, arrayList, 3));
            return;
        }
        this.handler.post(new FeedAdTask(this, arrayList, 2));
    }
}
