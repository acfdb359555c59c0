/*
 * Runs background tasks on a lazily built thread pool whose threads carry the SDK name prefix.
 * execute hands work to the pool runner unless the current thread already has that prefix; in that
 * case it runs the task inline, so pool threads never queue work back onto the pool. The fallback
 * runner and the plain inline run apply only when defaultRunner is null.
 */
package app.sdk;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

abstract public class Threads {
    public interface TaskRunner {
        void execute(@NonNull Runnable runnable);
    }
    /**
     * Consulted only when defaultRunner is null.
     */
    private static TaskRunner fallbackRunner = null;
    private static SingleThreadRunner singleRunner = new SingleThreadRunner();
    private static PoolRunner defaultRunner = new PoolRunner();
    public static void execute(Runnable runnable) {
        // Tasks already on an SDK thread run inline
        if (defaultRunner != null) {
            if (Thread.currentThread().getName().startsWith("IxtafenSdk")) {
                runnable.run();
            } else {
                defaultRunner.execute(runnable);
            }
        } else if (fallbackRunner != null) {
            fallbackRunner.execute(runnable);
        } else {
            runnable.run();
        }
    }
    private static class PoolRunner implements TaskRunner {
        private static ThreadPoolExecutor executor;
        private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        /**
         * With 2 CPUs, MAX_SIZE is max(4, 5) = 5; with 1 CPU, it is max(4, 3) = 4.
         */
        private static final int MAX_SIZE = Math.max(4, CPU_COUNT * 2 + 1);
        public void execute(Runnable runnable) {
            // The lock ensures the executor is created once across threads. The task itself is
            // handed off after the lock is released.
            synchronized (PoolRunner.class) {
            if (executor == null) {
                // The pool has 4 core threads and a 128-slot queue. Extra threads up to MAX_SIZE
                // start only once the queue is full. Beyond that, execute throws
                // RejectedExecutionException. The constructor needs MAX_SIZE of at least 4, so
                // MAX_SIZE is never set below 4.
                executor = new ThreadPoolExecutor(4, MAX_SIZE, 3, TimeUnit.SECONDS,
                                                                new ArrayBlockingQueue<Runnable>(128),
                                                                new NamedThreadFactory("Run"));
                // Core threads also stop after 3 idle seconds, so an idle pool holds no threads.
                executor.allowCoreThreadTimeOut(true);
            }
            }
            if (Thread.currentThread().getName().startsWith("IxtafenSdk")) {
                runnable.run();
            } else {
                executor.execute(runnable);
            }
        }
    }
    private static class SingleThreadRunner implements TaskRunner {
        private static ThreadPoolExecutor executor;
        @Override
        public void execute(Runnable runnable) {
            if (executor == null) {
                // One thread with an unbounded queue runs tasks one at a time in submission order.
                executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                                                        new LinkedBlockingQueue<Runnable>(),
                                                        new NamedThreadFactory("RunSingle"));
                executor.allowCoreThreadTimeOut(true);
            }
            if (Thread.currentThread().getName().startsWith("IxtafenSdk")) {
                runnable.run();
            } else {
                executor.execute(runnable);
            }
        }
    }
    private static class NamedThreadFactory implements ThreadFactory {
        /**
         * Counts from 1 for each factory. The first pool thread gets the suffix -Run-01, and
         * numbers past 99 simply grow to three digits.
         */
        AtomicInteger threadCount = new AtomicInteger(1);
        private final String name;
        public NamedThreadFactory(String name) {
            this.name = name;
        }
        public Thread newThread(@NonNull Runnable r) {
            Thread t = new Thread(r);
            // This prefix is the one execute checks, so every thread this factory makes counts as
            // an SDK thread and runs nested tasks inline.
            t.setName(String.format(Locale.getDefault(), "IxtafenSdk-" + name + "-%02d",
                                                                threadCount.getAndIncrement()));
            return t;
        }
    }
}
