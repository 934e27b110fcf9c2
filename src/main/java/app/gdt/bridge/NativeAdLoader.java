/*
 * Keeps the mediation's load callback for a native load and reports a load failure to it as a
 * SparseArray event.
 */
package app.gdt.bridge;

import android.util.SparseArray;

import com.qq.e.comm.util.AdError;

import java.util.function.Function;

/**
 * The GDT native unified ADN loader: callback is the mediation's load callback.
 */
public final class NativeAdLoader {
    public Function callback;

    /**
     * Tells the mediation the load failed (60001, with the error under 50006).
     */
    public static void notifyLoadFailed(NativeAdLoader loader, AdError adError) {
        // With no callback set, the failure is not reported anywhere.
        if (loader.callback != null) {
            SparseArray<Object> event = new SparseArray<>();
            event.put(-99999987, 60001);
            event.put(-99999985, null);
            // The wrapper turns a null error into code -1.
            event.put(50006, new AdErrorWrapper(adError));
            loader.callback.apply(event);
        }
    }
}
