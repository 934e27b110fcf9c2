/*
 * Single-method callback; each call reports one scheduling outcome.
 */
package app.transport;

/** Told how scheduling an event ended: null on success, else the error. */
public interface ScheduleCallback {
    void onSchedule(Exception error);
}
