package app.media;

/** The handler a player posts its updates to. */
public interface PlaybackHandler {
}
