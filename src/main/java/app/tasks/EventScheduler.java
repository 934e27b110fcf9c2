/*
 * Groups the collaborators an event write needs into one holder of public final fields.
 * PersistTask reads eventStore and workScheduler through it, so the store write and the upload
 * planning use the same objects the scheduler was built with.
 */
package app.tasks;

import app.backends.EventBackend;
import app.runtime.RetryScheduler;
import app.store.EventStore;
import app.sync.CriticalSectionGuard;

import java.util.Map;
import java.util.logging.Logger;

/**
 * What scheduling an event needs: the registered backends by name, the guard the write runs under,
 * the store it goes to and the scheduler that plans its upload.
 */
public final class EventScheduler {
    public static final Logger logger = Logger.getLogger(EventScheduler.class.getName());

    public final Map<String, EventBackend> backendRegistry;
    public final CriticalSectionGuard guard;
    public final EventStore eventStore;
    public final RetryScheduler workScheduler;

    /**
     * Each reference is kept as given, with no null check or copy; the registry map is shared with
     * the caller, so later changes to it show here.
     */
    public EventScheduler(Map<String, EventBackend> backendRegistry, CriticalSectionGuard guard, EventStore eventStore,
            RetryScheduler workScheduler) {
        this.backendRegistry = backendRegistry;
        this.guard = guard;
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
    }
}
