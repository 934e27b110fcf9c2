/*
 * Guarded store maintenance whose section result is the cleanup's return value.
 */
package app.work;

import app.store.EventStore;
import app.sync.CriticalSection;

/**
 * Store maintenance run under the guard. kind 2 deletes the events that are too old.
 */
public final class StoreTask implements CriticalSection {
    public final int kind;
    public final EventStore eventStore;

    public StoreTask(int kind, EventStore eventStore) {
        this.kind = kind;
        this.eventStore = eventStore;
    }

    @Override
    public Object execute() {
        // Whatever cleanUp returns becomes this section's result unchanged.
        return eventStore.cleanUp();
    }
}
