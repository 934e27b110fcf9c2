/*
 * Forwards show and click as codes 1008 and 1009. Each code goes with a new SparseArray and two
 * keys to b.k, and the array is then handed to mGMAd. While mGMAd is null, these events are
 * dropped rather than queued.
 */
package mediation;

import android.util.SparseArray;

import com.czhj.sdk.common.b;

import java.util.function.Function;

/**
 * A GroMore custom native ad: its show (1008) and click (1009) go to the mediation ad mGMAd.
 */
public class BasicAdSlot {
    public Function mGMAd;

    public void notifyOnShowAd() {
        send(1008);
    }

    public void notifyOnClickAd() {
        send(1009);
    }

    private void send(int code) {
        if (mGMAd != null) {
            SparseArray<Object> event = new SparseArray<>();
            b.k(code, event, -99999987, -99999985, Void.class);
            mGMAd.apply(event);
        }
    }
}
