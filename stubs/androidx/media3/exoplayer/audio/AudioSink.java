// Stand-in for media3's AudioSink (media3 is not a dependency): its listener and track config.
package androidx.media3.exoplayer.audio;

public interface AudioSink {
    interface Listener {
        default void onAudioTrackInitialized(AudioTrackConfig config) {
        }
    }

    /**
     * Empty, unlike media3's populated config.
     */
    final class AudioTrackConfig {
    }
}
