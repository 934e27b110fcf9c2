/*
 * One-method contract that EventScheduler holds as its guard; callers hand it a CriticalSection.
 */
package app.sync;

/**
 * Runs a critical section under a lock. Throws LockException when the lock can't be taken in
 * time.
 */
public interface CriticalSectionGuard {
    Object runCriticalSection(CriticalSection section);
}
