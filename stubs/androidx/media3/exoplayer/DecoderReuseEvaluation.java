// Stand-in for media3's DecoderReuseEvaluation (media3 is not a dependency): whether a decoder
// was reused for a new format.
package androidx.media3.exoplayer;

public final class DecoderReuseEvaluation {
    public final String decoderName;
    public final int result;

    public DecoderReuseEvaluation(String decoderName, int result) {
        this.decoderName = decoderName;
        this.result = result;
    }
}
