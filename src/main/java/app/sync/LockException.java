/*
 * Unchecked, so runCriticalSection can throw it without a throws clause; the underlying cause is
 * kept.
 */
package app.sync;

/** The guard's lock could not be taken in time. */
public final class LockException extends RuntimeException {
    public LockException(String message, Throwable cause) {
        super(message, cause);
    }
}
