/*
 * Keeps the load callback and the loaded item for an express load, and reports a failure the same
 * way NativeAdLoader does.
 */
package app.gdt.bridge;

import android.util.SparseArray;

import com.qq.e.comm.util.AdError;

import java.util.function.Function;

/**
 * The GDT express ADN loader: loadCallback is the mediation's load callback, adItem the loaded ad.
 */
public final class NativeExpressAdapter {
    public Function loadCallback;
    public NativeExpressAdItem adItem;

    /**
     * Tells the mediation the load failed (60001, with the error under 50006).
     */
    public static void notifyLoadFail(NativeExpressAdapter loader, AdError adError) {
        // A missing load callback drops the failure silently.
        if (loader.loadCallback != null) {
            SparseArray<Object> event = new SparseArray<>();
            event.put(-99999987, 60001);
            // The entry under -99999985 is present with a null value, as in NativeAdLoader.
            event.put(-99999985, null);
            event.put(50006, new AdErrorWrapper(adError));
            loader.loadCallback.apply(event);
        }
    }
}
