/*
 * Names each new thread AppExecutors-N, with N counting up from 1 across all threads this factory
 * makes.
 */
package app.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Nomme les threads du pool d'{@link AppExecutors}. */
public final class NamedThreadFactory implements ThreadFactory {
    /**
     * Atomic, so threads made at the same time never share a number.
     */
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "AppExecutors-" + count.incrementAndGet());
    }
}
