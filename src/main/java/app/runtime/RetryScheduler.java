package app.runtime;

import android.os.Handler;
import android.os.SystemClock;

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
    /** The uploader the attempts run for; TestToolHost sets it. */
    public TestToolHost host;
    private final HashMap<EventContext, Integer> planned = new HashMap<>();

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
        synchronized (planned) {
            Integer plannedAttempt = planned.get(ctx);
            if (!force && plannedAttempt != null && plannedAttempt >= attempt) {
                return;
            }
            planned.put(ctx, attempt);
        }
        long delay = config.getScheduleDelay(ctx.getPriority(), eventStore.getNextCallTime(ctx), attempt);
        Runnable onDone = () -> {
            synchronized (planned) {
                Integer current = planned.get(ctx);
                if (current != null && current == attempt) {
                    planned.remove(ctx);
                }
            }
        };
        handler.removeCallbacksAndMessages(ctx);
        handler.postAtTime(new RetryRunnable(host, ctx, attempt, onDone), ctx, SystemClock.uptimeMillis() + delay);
    }
}
