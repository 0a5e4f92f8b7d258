/*
 * Holds a lock chosen by kind: kind 1 makes a plain Object and creates a four-thread pool with
 * named threads, and any other kind uses a nested kind-1 instance as the lock.
 */
package app.executor;

import java.util.concurrent.Executors;

public final class AppExecutors extends base.ExecutorBase {
    public static volatile AppExecutors instance;
    public final Object lock;

    public AppExecutors(int kind) {
        super();
        switch (kind) {
            case 1:
                lock = new Object();
                Executors.newFixedThreadPool(4, new NamedThreadFactory());
                return;
            default:
                lock = new AppExecutors(1);
        }
    }
}
