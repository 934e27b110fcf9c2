// Stand-in for media3's ListenerSet (media3 is not a dependency): the event type sent to each
// listener.
package androidx.media3.common.util;

/**
 * Not generic and holds no listeners, unlike media3's ListenerSet<T>.
 */
public final class ListenerSet {
    public interface Event<T> {
        void invoke(T listener);
    }
}
