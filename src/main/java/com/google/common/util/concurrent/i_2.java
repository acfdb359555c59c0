/*
 * Submits tasks to a ListeningExecutorService and returns the future from submit, typed as a plain
 * Future.
 */
package com.google.common.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public abstract class i_2 {
    public static Future do__2(ListeningExecutorService service, Runnable runnable) {
        return service.submit(runnable);
    }

    public static Future for_(ListeningExecutorService service, Callable callable) {
        return service.submit(callable);
    }

    /**
     * The future completes with obj once the runnable finishes normally.
     */
    public static Future if__2(ListeningExecutorService service, Runnable runnable, Object obj) {
        return service.submit(runnable, obj);
    }
}
