/*
 * Keeps one HandlerThread per queue name, created on first use and never stopped. Delayed tasks
 * are posted to that thread's looper, so tasks on one name run one at a time.
 */
package cn.jiguang.task;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

/**
 * Named task queues: each queue is one background thread that runs its tasks in order.
 */
public final class TaskScheduler {

    private static final Map<String, Handler> QUEUES = new HashMap<>();

    private TaskScheduler() {}

    /** Runs the task on the queue's thread after delayMs. */
    public static void schedule(String queue, Runnable task, long delayMs) {
        queue(queue).postDelayed(task, delayMs);
    }

    /**
     * synchronized guards the plain HashMap, so two first calls with the same name can't start two
     * threads.
     */
    private static synchronized Handler queue(String name) {
        Handler handler = QUEUES.get(name);
        if (handler == null) {
            HandlerThread thread = new HandlerThread(name);
            thread.start();
            handler = new Handler(thread.getLooper());
            QUEUES.put(name, handler);
        }
        return handler;
    }
}
