// Stand-in for media3's SimpleBasePlayer (media3 is not a dependency): only the R8 lambda bodies
// the app's merged classes call.
package androidx.media3.common;

import app.media.PlaybackUpdate;

/**
 * Implements Player directly; media3's extends BasePlayer and needs a Looper.
 */
public abstract class SimpleBasePlayer implements Player {
    /** The last state update handed to the player. */
    public PlaybackUpdate pendingUpdate;

    public static void p(SimpleBasePlayer player, PlaybackUpdate update) {
        player.pendingUpdate = update;
    }

    /** Tells listener about a position discontinuity, in both callback forms. */
    public static void H(int reason, PositionInfo oldPosition, PositionInfo newPosition, Player.Listener listener) {
        listener.onPositionDiscontinuity(reason);
        listener.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }
}
