/*
 * Drains one context at a time. It loops while the store reports pending events, loads a batch,
 * sends it, then either deletes the batch or stops so the attempt can be retried. Every store
 * access runs inside guard. A transient failure hands the context back to RetryScheduler with the
 * next attempt number, and that plan in turn runs upload again.
 */
package app.runtime;

import android.content.Context;
import android.util.Log;

import app.backends.EventBackend;
import app.events.EventContext;
import app.store.EventStore;
import app.sync.Guard;
import app.time.Clock;
import app.transport.TransportEvent;

import java.util.ArrayList;
import java.util.Map;

/**
 * The uploader: sends the stored events of a context to its backend, batch by batch, while any are
 * pending. Its attempts are planned by retryScheduler and run as RetryRunnable.
 */
public final class EventUploader {
    private static final String TAG = "EventUploader";

    public final Context context;
    public final Map<String, EventBackend> backends;
    public final EventStore eventStore;
    public final Guard guard;
    public final RetryScheduler retryScheduler;
    public final Clock clock;

    public EventUploader(Context context, Map<String, EventBackend> backends, EventStore eventStore, Guard guard,
            RetryScheduler retryScheduler, Clock clock) {
        this.context = context;
        this.backends = backends;
        this.eventStore = eventStore;
        this.guard = guard;
        this.retryScheduler = retryScheduler;
        this.clock = clock;
        // schedule captures host into each RetryRunnable it builds, so an attempt planned before
        // this line would carry no uploader.
        retryScheduler.host = this;
    }

    /**
     * Uploads the pending events of ctx and answers how many the backend took. A transient error
     * keeps the batch and plans the next attempt; other errors, and an unknown backend, drop it.
     */
    public int upload(EventContext ctx, int attempt) {
        EventBackend backend = backends.get(ctx.getBackendName());
        int uploaded = 0;
        // Each pass checks for pending events again under the guard; the loop ends once
        // DatabaseTask kind 0 answers false.
        while ((Boolean) guard.runCriticalSection(new DatabaseTask(this, ctx, 0))) {
            ArrayList<Long> eventIds = new ArrayList<>();
            ArrayList<TransportEvent> events = new ArrayList<>();
            // The entries are split into parallel lists: the row ids for deletion, and the events
            // for the backend.
            for (Object item : (Iterable) guard.runCriticalSection(new DatabaseTask(this, ctx, 1))) {
                Map.Entry<Long, TransportEvent> entry = (Map.Entry<Long, TransportEvent>) item;
                eventIds.add(entry.getKey());
                events.add(entry.getValue());
            }
            long result;
            if (backend == null) {
                Log.w(TAG, "Unknown backend '" + ctx.getBackendName() + "', dropping its events");
                result = EventBackend.FATAL_ERROR;
            } else {
                result = backend.send(events);
            }
            // The batch stays stored and the loop stops. attempt + 1 is planned with force, which
            // always replaces any plan for this context.
            if (result == EventBackend.TRANSIENT_ERROR) {
                guard.runCriticalSection(() -> {
                    retryScheduler.schedule(ctx, attempt + 1, true);
                    return null;
                });
                return uploaded;
            }
            guard.runCriticalSection(() -> {
                eventStore.recordSuccess(eventIds);
                // A positive result is a pause in ms. With the clock at 1000 and a result of
                // 30000, the next call time becomes 31000, which RetryScheduler reads later
                // through getNextCallTime.
                if (result > 0) {
                    eventStore.recordNextCallTime(ctx, clock.getTime() + result);
                }
                return null;
            });
            // Results below zero still delete the batch but add nothing to the count.
            if (result >= 0) {
                uploaded += events.size();
            }
        }
        return uploaded;
    }
}
