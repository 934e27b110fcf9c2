// Stand-in for media3's AnalyticsListener (media3 is not a dependency): the event time and the
// media item transition callback.
package androidx.media3.exoplayer.analytics;

import androidx.media3.common.MediaItem;

public interface AnalyticsListener {
    /**
     * Empty; media3's carries timing and timeline.
     */
    final class EventTime {
    }

    default void onMediaItemTransition(EventTime eventTime, MediaItem mediaItem, int reason) {
    }
}
