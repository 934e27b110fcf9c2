// Stand-in for media3's Player (media3 is not a dependency): the position type and the listener
// callbacks the app's merged lambdas call.
package androidx.media3.common;

public interface Player {
    /**
     * Empty; media3's holds window and position data.
     */
    final class PositionInfo {
    }

    interface Listener {
        default void onPositionDiscontinuity(int reason) {
        }

        default void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) {
        }
    }
}
