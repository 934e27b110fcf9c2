package app.media;

/** A pending change of a player's state. */
public interface PlaybackUpdate {
}
