/*
 * FutureTask that keeps the Runnable it was built from, available through getRunnable.
 */
package task;

import java.util.concurrent.FutureTask;

public class WrappedTask extends FutureTask {
    private Runnable runnable;

    public WrappedTask(Runnable runnable, Object result) {
        super(runnable, result);
        this.runnable = runnable;
    }

    public Runnable getRunnable() {
        return runnable;
    }
}
