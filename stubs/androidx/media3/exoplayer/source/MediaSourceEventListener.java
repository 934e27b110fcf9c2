// Stand-in for media3's MediaSourceEventListener (media3 is not a dependency): the load callback
// and the dispatcher's R8 lambda that calls it.
package androidx.media3.exoplayer.source;

public interface MediaSourceEventListener {
    /**
     * media3 also passes window index and period id.
     */
    default void onDownstreamFormatChanged(MediaLoadData mediaLoadData) {
    }

    final class EventDispatcher {
        public static void e(EventDispatcher dispatcher, MediaSourceEventListener listener, MediaLoadData mediaLoadData) {
            listener.onDownstreamFormatChanged(mediaLoadData);
        }
    }
}
