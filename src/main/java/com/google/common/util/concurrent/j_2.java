/*
 * Schedules tasks on a ListeningScheduledExecutorService and returns the scheduled future, with
 * one helper for each scheduling mode.
 */
package com.google.common.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class j_2 {

    public static ScheduledFuture do__2(ListeningScheduledExecutorService service, Runnable runnable, long delay, TimeUnit timeUnit) {
        return service.schedule(runnable,delay,timeUnit);
    }


    /**
     * Runs start at initialDelay plus n times period; with 1 and 5 seconds, they start at 1, 6 and
     * 11 seconds, however long each run takes.
     */
    public static ScheduledFuture for_(ListeningScheduledExecutorService service, Runnable runnable, long initialDelay, long period, TimeUnit timeUnit) {
        return service.scheduleAtFixedRate(runnable,initialDelay,period,timeUnit);
    }


    public static ScheduledFuture if__2(ListeningScheduledExecutorService service, Callable callable, long delay, TimeUnit timeUnit) {
        return service.schedule(callable,delay,timeUnit);
    }


    /**
     * The delay counts from the end of one run to the next start, so a 2-second run with a
     * 5-second delay starts every 7 seconds.
     */
    public static ScheduledFuture new_(ListeningScheduledExecutorService service, Runnable runnable, long initialDelay, long delay, TimeUnit timeUnit) {
        return service.scheduleWithFixedDelay(runnable,initialDelay,delay,timeUnit);
    }


}
