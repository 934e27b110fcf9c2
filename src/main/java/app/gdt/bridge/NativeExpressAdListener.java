/*
 * Receives GDT native express ad events and forwards them to the owning NativeExpressAdapter. A
 * load with at least one view builds a NativeExpressAdItem from the first view, stores it in
 * host.adItem and reports code 60000 through host.loadCallback; a later render success reports
 * 60017 on the same callback. No-ad and render-fail events go to
 * NativeExpressAdapter.notifyLoadFail. Click, close, exposure and leave-application events go
 * through the item's own callback, so they are dropped until an item exists and its callback is
 * set.
 */
package app.gdt.bridge;

import android.util.SparseArray;

import logging.AdLog;

import com.czhj.sdk.common.b;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public final class NativeExpressAdListener implements NativeExpressAD.NativeExpressADListener {
    /**
     * The adapter whose adItem this listener creates and whose loadCallback it calls; its fields
     * are read anew on each event rather than cached.
     */
    public final NativeExpressAdapter host;

    public NativeExpressAdListener(NativeExpressAdapter adapter) {
        host = adapter;
    }

    /**
     * Sends event code 60004 in a fresh SparseArray filled through b.k; nothing is sent while
     * there is no item or no item callback.
     */
    @Override
    public final void onADClicked(NativeExpressADView nativeExpressADView) {
        AdLog.log("onADClicked nativeExpressADView = " + nativeExpressADView);
        NativeExpressAdapter expressAdapter = host;
        NativeExpressAdItem expressAdItem = expressAdapter.adItem;
        if (expressAdItem != null) {
            if (expressAdItem.callback != null) {
                SparseArray set = new SparseArray<>();
                b.k(60004, set, -99999987, -99999985, Void.class);
                expressAdItem.callback.apply(set);
            }
        }
    }

    /**
     * Same path as a click, with code 60006.
     */
    @Override
    public final void onADClosed(NativeExpressADView nativeExpressADView) {
        AdLog.log("onADClosed nativeExpressADView = " + nativeExpressADView);
        NativeExpressAdapter adapter = host;
        NativeExpressAdItem item = adapter.adItem;
        if (item != null) {
            if (item.callback != null) {
                SparseArray set = new SparseArray<>();
                b.k(60006, set, -99999987, -99999985, Void.class);
                item.callback.apply(set);
            }
        }
    }

    /**
     * Same path as a click, with code 60009.
     */
    @Override
    public final void onADExposure(NativeExpressADView nativeExpressADView) {
        AdLog.log("onADExposure nativeExpressADView = " + nativeExpressADView);
        NativeExpressAdapter adapter = host;
        NativeExpressAdItem item = adapter.adItem;
        if (item != null) {
            if (item.callback != null) {
                SparseArray set = new SparseArray<>();
                b.k(60009, set, -99999987, -99999985, Void.class);
                item.callback.apply(set);
            }
        }
    }

    /**
     * Same path as a click, with code 60012.
     */
    @Override
    public final void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        AdLog.log("onADClosed onADLeftApplication = " + nativeExpressADView);
        NativeExpressAdapter adapter = host;
        NativeExpressAdItem item = adapter.adItem;
        if (item != null) {
            if (item.callback != null) {
                SparseArray set = new SparseArray<>();
                b.k(60012, set, -99999987, -99999985, Void.class);
                item.callback.apply(set);
            }
        }
    }

    @Override
    public final void onADLoaded(List list) {
        AdLog.log("onADLoaded express list = " + list + " list.size = " + (list != null ? list.size() : 0));
        NativeExpressAdapter adapter = host;
        // A null or empty list creates no item and calls no callback, so the caller receives
        // nothing for that load.
        if (list != null) {
            if (list.size() > 0) {
                // only the first loaded view is used
                NativeExpressADView view = (NativeExpressADView) list.get(0);
                NativeExpressAdItem item = new NativeExpressAdItem();
                // The new item starts as not destroyed and replaces any earlier adItem on the
                // adapter.
                item.destroyed = false;
                item.expressADView = view;
                adapter.adItem = item;
                SparseArray set = new SparseArray<>();
                set.put(-99999987, 60000);
                set.put(-99999985, null);
                // The item goes back under key 50005, alongside code 60000 under key -99999987 and
                // null under key -99999985.
                set.put(50005, adapter.adItem);
                adapter.loadCallback.apply(set);
            }
        }
    }

    @Override
    public final void onNoAD(AdError error) {
        AdLog.log("onNoAD adError = " + error);
        NativeExpressAdapter.notifyLoadFail(host, error);
    }

    @Override
    public final void onRenderFail(NativeExpressADView nativeExpressADView) {
        AdLog.log("onRenderFail nativeExpressADView = " + nativeExpressADView);
        // A render failure is reported as an AdError with code 80001 and takes the same failure
        // path as onNoAD.
        NativeExpressAdapter.notifyLoadFail(host, new AdError(80001, "render fail"));
    }

    @Override
    public final void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        AdLog.log("onRenderSuccess nativeExpressADView = " + nativeExpressADView);
        NativeExpressAdapter adapter = host;
        // Reports 60017 only when a load callback is set.
        if (adapter.loadCallback != null) {
            SparseArray set = new SparseArray<>();
            set.put(-99999987, 60017);
            set.put(-99999985, null);
            adapter.loadCallback.apply(set);
        }
    }
}
