/*
 * Blocks readers in get until a single completion by set or setException, using the object's own
 * monitor for both the wait and the wake-up.
 */
package app.concurrent;

/** A future completed from outside, once: with a value or with an error. */
public final class ResultFuture implements SourceFuture {
    private boolean done;
    private Object value;
    private Throwable error;

    public synchronized boolean set(Object value) {
        if (done) {
            return false;
        }
        this.value = value;
        done = true;
        notifyAll();
        return true;
    }

    public synchronized boolean setException(Throwable error) {
        if (done) {
            return false;
        }
        this.error = error;
        done = true;
        notifyAll();
        return true;
    }

    @Override
    public synchronized Object get() throws Exception {
        // The loop checks done again after every wake-up, so a spurious wake-up cannot return
        // before completion.
        while (!done) {
            wait();
        }
        if (error != null) {
            // A stored error comes back wrapped in ExecutionException on every call to get.
            throw new java.util.concurrent.ExecutionException(error);
        }
        return value;
    }
}
