// Stand-in for media3's MediaLoadData (media3 is not a dependency): what a load was for.
package androidx.media3.exoplayer.source;

public final class MediaLoadData {
    public final int dataType;

    public MediaLoadData(int dataType) {
        this.dataType = dataType;
    }
}
