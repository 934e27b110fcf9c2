/*
 * Contract for work run under a guard; PersistTask and StoreTask implement it.
 */
package app.sync;

/** Work that runs while a guard is held; its result is handed back by runCriticalSection. */
public interface CriticalSection {
    Object execute();
}
