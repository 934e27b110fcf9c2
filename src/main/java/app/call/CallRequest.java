/*
 * Holds the untyped options object that a worker pool job reads; the reference never changes after
 * construction.
 */
package app.call;

/** A call handed to a worker pool job; arguments carries the job's options. */
public final class CallRequest {
    public final Object arguments;

    public CallRequest(Object arguments) {
        this.arguments = arguments;
    }
}
