/*
 * Lets the uploader and the scheduler reach stored events and per-context timing without knowing
 * the storage. The uploader calls these methods inside runCriticalSection, the Guard method this
 * interface inherits.
 */
package app.store;

import app.events.EventContext;
import app.sync.Guard;
import app.transport.TransportEvent;

/**
 * Keeps events until they are uploaded. It is also the guard its writers run under.
 */
public interface EventStore extends Guard {
    /** Stores event for ctx and answers its row id. */
    long persist(EventContext ctx, TransportEvent event);

    /** Deletes events older than the maximum age and answers how many went. */
    int cleanUp();

    /** Deletes the events with these ids (uploaded or refused). */
    void recordSuccess(Iterable<Long> eventIds);

    /** When ctx may be uploaded next (ms), 0 if any time. */
    long getNextCallTime(EventContext ctx);

    /**
     * Stores an absolute time in ms, the clock time plus the backend's pause, which
     * getNextCallTime returns later.
     */
    void recordNextCallTime(EventContext ctx, long timestampMs);
}
