// Stand-in for media3's DefaultAudioSink (media3 is not a dependency): the R8 lambda that reports
// an initialized audio track.
package androidx.media3.exoplayer.audio;

public final class DefaultAudioSink {
    public static void b(AudioSink.Listener listener, AudioSink.AudioTrackConfig config) {
        listener.onAudioTrackInitialized(config);
    }
}
