/*
 * Holds a main-thread Handler and one small shared background pool whose threads come from
 * NamedThreadFactory.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadUtil {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final static ThreadPoolExecutor executor;
    static {
            final ThreadFactory threadFactory = new NamedThreadFactory();
            final RejectedExecutionHandler rejectedExecutionHandler = new RejectedTaskHandler();

            // With one busy thread, up to five more tasks wait here; the sixth starts a second
            // thread, and once both are busy and the queue is full the rejection handler gets the
            // task.
            final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(5);

            ThreadPoolExecutor pool =
                new ThreadPoolExecutor(1, 2,
                    30, TimeUnit.SECONDS,
                    workQueue, threadFactory, rejectedExecutionHandler);

        // The core thread may also exit after 30 idle seconds, so an idle pool holds no threads.
        pool.allowCoreThreadTimeOut(true);

        executor = pool;
    }
}
