// Stand-in for media3's DrmSessionEventListener (media3 is not a dependency): the error callback
// and the dispatcher's R8 lambda that calls it.
package androidx.media3.exoplayer.drm;

public interface DrmSessionEventListener {
    /**
     * media3 also passes window index, period id.
     */
    default void onDrmSessionManagerError(Exception error) {
    }

    final class EventDispatcher {
        public static void e(EventDispatcher dispatcher, DrmSessionEventListener listener, Exception error) {
            listener.onDrmSessionManagerError(error);
        }
    }
}
