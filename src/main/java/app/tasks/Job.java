/*
 * Carries one unit of worker-pool work; WorkerPool reads only getId to decide which worker may
 * take it.
 */
package app.tasks;

import app.call.CallRequest;

/** Work for the worker pool: the action, the call it serves and the id it is bound to (or null). */
public final class Job {
    public final Runnable action;
    public final CallRequest call;
    /**
     * Boxed so it can be null; a null id leaves the job unbound, so any idle worker may take it.
     */
    private final Integer id;

    public Job(Runnable action, CallRequest call, Integer id) {
        this.action = action;
        this.call = call;
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
