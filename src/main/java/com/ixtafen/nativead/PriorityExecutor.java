/*
 * Runs submitted tasks on a fixed pool of background-priority threads. Waiting tasks are ordered
 * so the most recently submitted one starts first. `submit` wraps each task in a sequence-numbered
 * future that the priority queue can order.
 */
package com.ixtafen.nativead;

import android.os.Process;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class PriorityExecutor extends ThreadPoolExecutor {
    private static final int poolSize;
    static {
        // Uses 8 threads when more than one processor is available, and 4 otherwise.
        poolSize = Runtime.getRuntime().availableProcessors() > 1 ? 8 : 4;
    }
    
    private int submitCount;
    
    public PriorityExecutor() {
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past `poolSize`. Only tasks waiting in the queue get reordered.
        super(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue(), new ThreadFactory(){
            @Override
            public Thread newThread(Runnable r) {
                return new PriorityThread(r);
            }
        });
    }

    @Override
    public Future submit(Runnable task) {
        // Tasks entering the priority queue must be Comparable, which is why `submit` wraps each
        // one. A plain Runnable passed straight to `execute` cannot be ordered.
        PriorityFuture future = new PriorityFuture(task, submitCount++);
        execute(future);
        return future;
    }

    private static final class PriorityFuture extends FutureTask implements Comparable{
        int sequence;
        
        PriorityFuture(Runnable runnable, int sequence){
            super(runnable, null);
            this.sequence = sequence;
        }
        
        @Override
        public int compareTo(Object o) {
            return compareSequence((PriorityFuture) o);
        }
        
        // Later submissions run first.
        public int compareSequence(PriorityFuture other) {
            return other.sequence - sequence;
        }
    }
    
    static class PriorityThread extends Thread{
        
        public PriorityThread(Runnable runnable){
            super(runnable);
        }

        @Override
        public void run() {
            // The priority is lowered inside the new thread itself, before the pool's worker loop
            // starts.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }
}
