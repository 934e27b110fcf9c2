/*
 * Mutable per-worker state: the executor is fixed at construction, while currentJob and
 * onJobChanged are public fields set from outside.
 */
package app.tasks;

import java.util.concurrent.Executor;

/**
 * One worker of a WorkerPool. It runs its jobs on executor; currentJob is the last job it ran and
 * onJobChanged is told after each one.
 */
public final class Worker {
    public final Executor executor;
    public Job currentJob;
    public Runnable onJobChanged;

    public Worker(Executor executor) {
        this.executor = executor;
    }
}
