// Stand-in for media3's MediaLoadData (media3 is not a dependency): what a load was for, which the
// app only hands on.
package androidx.media3.exoplayer.source;

/**
 * Empty; media3's holds data type, track type and format.
 */
public final class MediaLoadData {
}
