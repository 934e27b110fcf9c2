// Stand-in for media3's Format (media3 is not a dependency): a media format, which the app only hands on.
package androidx.media3.common;

/**
 * No fields, unlike media3's Format with MIME type, codecs and bitrate.
 */
public final class Format {
}
