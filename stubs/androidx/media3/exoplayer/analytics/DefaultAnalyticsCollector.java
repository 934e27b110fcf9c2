// Stand-in for media3's DefaultAnalyticsCollector (media3 is not a dependency): the R8 lambda
// body that reports a media item transition.
package androidx.media3.exoplayer.analytics;

import androidx.media3.common.MediaItem;

public class DefaultAnalyticsCollector {
    public static void A(AnalyticsListener.EventTime eventTime, MediaItem mediaItem, int reason, AnalyticsListener listener) {
        listener.onMediaItemTransition(eventTime, mediaItem, reason);
    }
}
