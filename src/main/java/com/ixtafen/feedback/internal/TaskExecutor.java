/*
 * Runs background work on one worker thread and posts work to the main thread. Tasks given to
 * execute or submit run one at a time, in arrival order, through an unbounded queue. runOnMain
 * runs inline when already on the main thread and posts otherwise; runDelayed always posts.
 * shutdown stops the worker and interrupts running work, after which the executor rejects new
 * tasks.
 */
package com.ixtafen.feedback.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class TaskExecutor {

    final Handler mainHandler = new Handler(Looper.getMainLooper());

    final ThreadPoolExecutor executor = new SingleThreadExecutor();

    static final class WorkerThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "FeedbackWorker");
            // A new thread inherits daemon status and priority from the thread that creates it, so
            // both are reset to keep the worker a normal non-daemon thread.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }

    static final class SingleThreadExecutor extends ThreadPoolExecutor {

        public SingleThreadExecutor() {
            // One core thread and one maximum thread over an unbounded queue: tasks never run in
            // parallel, and submitting never blocks.
            super(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), new WorkerThreadFactory());
        }

        @Override
        protected void finalize() {
            super.finalize();
            // Shuts the pool down when the executor object is finalized.
            shutdown();
        }
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void runOnMain(Runnable runnable) {
        // Comparing loopers detects the main thread, so on that thread the runnable runs
        // synchronously before this returns.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Always posts, even from the main thread, so the runnable runs on the main thread after at
     * least delayMillis.
     */
    public void runDelayed(int delayMillis, Runnable runnable){
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void shutdown() {
        // shutdownNow also drops queued tasks, and the isShutdown check makes repeated calls
        // harmless.
        if (!executor.isShutdown()) executor.shutdownNow();
    }

    public Future submit(Runnable runnable) {
        return executor.submit(runnable);
    }
}
