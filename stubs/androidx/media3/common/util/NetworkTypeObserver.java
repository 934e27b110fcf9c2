// Stand-in for media3's NetworkTypeObserver (media3 is not a dependency): the current network
// type, and the R8 lambda that tells a listener about it.
package androidx.media3.common.util;

public final class NetworkTypeObserver {
    public interface Listener {
        void onNetworkTypeChanged(int networkType);
    }

    /**
     * Stays 0 here; media3's follows connectivity broadcasts.
     */
    public int networkType;

    public static void a(NetworkTypeObserver observer, Listener listener) {
        listener.onNetworkTypeChanged(observer.networkType);
    }
}
