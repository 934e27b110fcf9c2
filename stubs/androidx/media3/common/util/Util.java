// Stand-in for media3's Util (media3 is not a dependency): only the R8 lambda bodies the app's
// merged classes call, over the app's own future and playback types.
package androidx.media3.common.util;

import app.concurrent.AsyncTransform;
import app.concurrent.ResultFuture;
import app.concurrent.SourceFuture;
import app.media.PlaybackHandler;
import app.media.PlaybackUpdate;

public final class Util {
    /** Runs runnable, then completes result with value (or with the error it threw). */
    public static void a(ResultFuture result, Runnable runnable, Object value) {
        // Unlike media3, runnable runs even if result was already cancelled.
        try {
            runnable.run();
            result.set(value);
        } catch (Throwable t) {
            result.setException(t);
        }
    }

    /** Hands an update to a playback handler; without a player here there is nothing to apply. */
    public static void b(PlaybackHandler handler, PlaybackUpdate update) {
    }

    /** Completes result with the value of transform applied to the source's value. */
    public static void c(AsyncTransform transform, ResultFuture result, SourceFuture source) {
        // Blocks on both gets; media3 chains the futures by listeners instead.
        try {
            result.set(transform.apply(source.get()).get());
        } catch (Throwable t) {
            result.setException(t);
        }
    }
}
