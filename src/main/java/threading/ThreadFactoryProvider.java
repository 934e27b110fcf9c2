/*
 * Numbers threads from 1 with an AtomicInteger, so concurrent newThread calls get distinct names
 * such as ad-pool-1 and ad-pool-2.
 */
package threading;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the ad pool's threads in the order they start.
 */
public final class ThreadFactoryProvider implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "ad-pool-" + count.incrementAndGet());
    }
}
