// Stand-in for media3's DecoderReuseEvaluation (media3 is not a dependency): whether a decoder
// was reused for a new format, which the app only hands on.
package androidx.media3.exoplayer;

/**
 * Empty; media3's holds decoder name, both formats and result.
 */
public final class DecoderReuseEvaluation {
}
