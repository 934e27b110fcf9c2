// Stand-in for media3's MediaItem (media3 is not a dependency): an item known by its id.
package androidx.media3.common;

public final class MediaItem {
    public final String mediaId;

    public MediaItem(String mediaId) {
        this.mediaId = mediaId;
    }
}
