package app.transport;

/** The callback a caller may hand EventTask with an event to schedule; EventTask does not keep it. */
public interface ScheduleCallback {
}
