/*
 * Turns a GDT native ad's listener calls into mediation events sent through the callback stored on
 * the item; the subclass adds nothing to this.
 */
package app.gdt.bridge;

import android.util.SparseArray;

import com.czhj.sdk.common.b;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.comm.util.AdError;

/**
 * Events of a GDT native ad (NativeAdItem or NativeAdItemHolder): exposure (60009) and click (60004) go to the
 * item's mediation callback.
 */
public class NativeAdCallback implements NativeADEventListener {
    public final MediationCallbackTarget item;

    public NativeAdCallback(MediationCallbackTarget item) {
        this.item = item;
    }

    @Override
    public final void onADExposed() {
        send(60009);
    }

    @Override
    public final void onADClicked() {
        send(60004);
    }

    /**
     * Errors and status changes produce no event.
     */
    @Override
    public final void onADError(AdError error) {
    }

    @Override
    public final void onADStatusChanged() {
    }

    private void send(int code) {
        // Until the mediation has set a callback through 40009, events are dropped, not queued.
        if (item.callback != null) {
            SparseArray<Object> event = new SparseArray<>();
            // b.k receives the code, the new array and the same two keys that notifyLoadFailed
            // writes directly; the array then goes to the callback.
            b.k(code, event, -99999987, -99999985, Void.class);
            item.callback.apply(event);
        }
    }
}
