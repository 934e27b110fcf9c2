// Stand-in for androidx.lifecycle's DispatchQueue (lifecycle is not a dependency): runs a runnable
// at once, or queues it while paused.
package androidx.lifecycle;

import java.util.ArrayDeque;

public final class DispatchQueue {
    public boolean paused;
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();

    public static void a(DispatchQueue dispatchQueue, Runnable runnable) {
        if (dispatchQueue.paused) {
            dispatchQueue.queue.add(runnable);
        } else {
            runnable.run();
        }
    }
}
