/*
 * Keeps one planned RetryRunnable per context in a map guarded by its own monitor, and posts or
 * cancels those runnables on handler.
 */
package app.runtime;

import android.os.Handler;

import app.events.EventContext;
import app.store.EventStore;

import java.util.HashMap;

/**
 * Plans upload attempts: each runs as a RetryRunnable on handler after the delay SchedulerConfig
 * gives for it. A context has at most one planned attempt.
 */
public final class RetryScheduler {
    public final SchedulerConfig config;
    public final EventStore eventStore;
    public final Handler handler;
    /** The uploader the attempts run for; EventUploader sets it. */
    public EventUploader host;
    private final HashMap<EventContext, RetryRunnable> planned = new HashMap<>();

    public RetryScheduler(SchedulerConfig config, EventStore eventStore, Handler handler) {
        this.config = config;
        this.eventStore = eventStore;
        this.handler = handler;
    }

    /**
     * Plans attempt for ctx. Unless force is set, an attempt already planned with the same or a
     * later number stays and this call does nothing; otherwise it replaces the planned one.
     */
    public void schedule(EventContext ctx, int attempt, boolean force) {
        // The delay is computed before the duplicate check, from the priority, the stored next
        // call time and the attempt number.
        long delay = config.getScheduleDelay(ctx.getPriority(), eventStore.getNextCallTime(ctx), attempt);
        // A one-slot array lets the completion lambda refer to the runnable that is still being
        // built.
        RetryRunnable[] self = new RetryRunnable[1];
        // Once the attempt has run, the context is free for a new plan unless it planned one itself.
        self[0] = new RetryRunnable(host, ctx, attempt, () -> {
            synchronized (planned) {
                // The identity check keeps a finished attempt from removing a newer plan that
                // replaced it.
                if (planned.get(ctx) == self[0]) {
                    planned.remove(ctx);
                }
            }
        });
        RetryRunnable previous;
        synchronized (planned) {
            previous = planned.get(ctx);
            // With attempt 3 planned, a non-forced call for 2 or 3 returns here, while a call for
            // 4 replaces the plan.
            if (!force && previous != null && previous.attempt >= attempt) {
                return;
            }
            planned.put(ctx, self[0]);
        }
        if (previous != null) {
            // The replaced runnable is cancelled outside the lock; once it has started running,
            // removeCallbacks no longer stops it.
            handler.removeCallbacks(previous);
        }
        handler.postDelayed(self[0], delay);
    }
}
