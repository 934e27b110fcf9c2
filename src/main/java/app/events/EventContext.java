/*
 * Identifies a destination; SqliteEventStore keys its transport_contexts rows on all three values.
 */
package app.events;

import app.transport.ScheduleKey;

/**
 * Where events go: a backend name, a priority and optional extras. TransportTarget is the class
 * that holds them.
 */
public interface EventContext {
    String getBackendName();

    ScheduleKey getPriority();

    byte[] getExtras();
}
