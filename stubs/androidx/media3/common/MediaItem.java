// Stand-in for media3's MediaItem (media3 is not a dependency): a media item, which the app only hands on.
package androidx.media3.common;

/**
 * No fields, unlike media3's MediaItem with its id, URI and metadata.
 */
public final class MediaItem {
}
