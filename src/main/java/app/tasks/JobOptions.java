/*
 * Immutable holder of one flag, set in the constructor and read through isExclusive.
 */
package app.tasks;

/**
 * How a job uses its id. An exclusive job (one inside a transaction) keeps its id bound to its
 * worker after it finishes, so the id's next jobs run on the same worker.
 */
public final class JobOptions {
    private final boolean exclusive;

    public JobOptions(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public boolean isExclusive() {
        return exclusive;
    }
}
