/*
 * ThreadPoolExecutor whose submit(Runnable) returns a WrappedTask, so callers can get the
 * submitted Runnable back from the Future.
 */
package task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FutureExecutor extends ThreadPoolExecutor {
    public FutureExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    }

    @Override
    public Future submit(Runnable task) {
        WrappedTask ftask = new WrappedTask(task, null);
        // execute queues the wrapper itself, so the queue and any rejection handler see the
        // WrappedTask; other submit overloads keep their default behavior.
        execute(ftask);
        return ftask;
    }
}
