/*
 * Guarded work that writes one event to the store and then plans an upload for its target,
 * returning null as its section result.
 */
package app.tasks;

import app.sync.CriticalSection;
import app.transport.TransportEvent;
import app.transport.TransportTarget;

/**
 * kind 0: stores the event for its target, then plans the first upload attempt of that target.
 */
public final class PersistTask implements CriticalSection {
    public final int kind;
    public final EventScheduler scheduler;
    public final TransportTarget target;
    public final TransportEvent event;

    public PersistTask(int kind, EventScheduler scheduler, TransportTarget target, TransportEvent event) {
        this.kind = kind;
        this.scheduler = scheduler;
        this.target = target;
        this.event = event;
    }

    @Override
    public Object execute() {
        // Storing comes first; if persist throws, schedule is never reached and the exception
        // leaves execute.
        scheduler.eventStore.persist(target, event);
        scheduler.workScheduler.schedule(target, 1, false);
        return null;
    }
}
