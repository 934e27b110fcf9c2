/*
 * Matches queued jobs to idle workers so that jobs sharing an id stay on one worker. Workers move
 * from idleWorkers to busyWorkers, and workersById records each binding. dispatch is synchronized
 * on the pool, so these collections change under one monitor.
 */
package app.tasks;

import app.runtime.MultiActionRunnable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Runs queued jobs on its workers. A job with an id runs on the worker that id is bound to, if
 * any; otherwise the worker that takes it becomes bound to the id.
 */
public final class WorkerPool {
    public final LinkedList<Job> queue = new LinkedList<>();
    public final HashSet<Worker> idleWorkers = new HashSet<>();
    public final HashSet<Worker> busyWorkers = new HashSet<>();
    public final HashMap<Integer, Worker> workersById = new HashMap<>();

    /** Hands the first queued job worker may take to it, if it is idle. */
    public synchronized void dispatch(Worker worker) {
        // A busy or unknown worker gets nothing, and the call does nothing.
        if (!idleWorkers.contains(worker)) {
            return;
        }
        for (Iterator<Job> it = queue.iterator(); it.hasNext(); ) {
            Job job = it.next();
            Worker bound = job.getId() == null ? null : workersById.get(job.getId());
            // A job bound to another worker stays queued and the scan moves on, so one blocked job
            // never holds back later ones; e.g. with queue [id 1 bound to W2, null id],
            // dispatch(W1) gives W1 the second job.
            if (bound != null && bound != worker) {
                continue;
            }
            it.remove();
            idleWorkers.remove(worker);
            busyWorkers.add(worker);
            if (job.getId() != null) {
                // The binding is made on take, so other workers skip this id's later jobs.
                workersById.put(job.getId(), worker);
            }
            // The sets and the binding are updated before the hand-off; if no job fits, the loop
            // ends and the worker stays idle.
            worker.executor.execute(new MultiActionRunnable(5, worker, job));
            return;
        }
    }
}
