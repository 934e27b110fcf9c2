/*
 * Holds a loaded UnifiedBannerView with its price, its price level and the mediation ad. Through
 * Loader it reaches the Adapter, which reports the load outcome to the mediation's callback.
 * Adapter builds a fresh SparseArray for each outcome, and a null callback silently drops it.
 */
package mediation;

import android.util.SparseArray;

import app.gdt.bridge.AdErrorWrapper;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.function.Function;

/**
 * A GDT ad loaded for a GroMore custom adapter: the load outcome goes to the loader's adapter once
 * (finished), with the price set for bidding; mGMAd is the mediation ad its events go to.
 */
public class MediationAdBridge {
    public final Loader loader;
    public boolean finished;
    public UnifiedBannerView ad;
    public Function mGMAd;
    /**
     * The value -1 means no price has been set, and setCpm replaces it.
     */
    public double cpm = -1;
    public String cpmLevel;

    public MediationAdBridge(Loader loader) {
        this.loader = loader;
    }

    public void setCpm(double cpm) {
        this.cpm = cpm;
    }

    public void setCpmLevel(String cpmLevel) {
        this.cpmLevel = cpmLevel;
    }

    /**
     * The custom adapter's loader.
     */
    public static class Loader {
        public final Adapter adapter;

        public Loader(Adapter adapter) {
            this.adapter = adapter;
        }
    }

    /**
     * The custom adapter: its bidding mode, and the mediation's load callback the outcome goes to
     * (60000 with the bridge under 50005, or 60001 with the error under 50006).
     */
    public static class Adapter {
        /**
         * Both bidding flags start as false and are read here only through their getters.
         */
        public boolean clientBidding;
        public boolean multiBidding;
        public Function callback;

        public boolean isClientBidding() {
            return clientBidding;
        }

        public boolean isMultiBidding() {
            return multiBidding;
        }

        /**
         * Key -99999987 carries the outcome code and key -99999985 is present with a null value,
         * the same layout that notifyAdFailed uses.
         */
        public void notifyAdSuccess(MediationAdBridge bridge, Function gmAd) {
            SparseArray<Object> event = new SparseArray<>();
            event.put(-99999987, 60000);
            event.put(-99999985, null);
            event.put(50005, bridge);
            if (callback != null) callback.apply(event);
        }

        public void notifyAdFailed(int code, String message) {
            SparseArray<Object> event = new SparseArray<>();
            event.put(-99999987, 60001);
            event.put(-99999985, null);
            // The code and message are wrapped first in a GDT AdError and then in an
            // AdErrorWrapper, so the mediation receives the wrapper rather than the AdError
            // itself.
            event.put(50006, new AdErrorWrapper(new AdError(code, message)));
            if (callback != null) callback.apply(event);
        }
    }
}
