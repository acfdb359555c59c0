/*
 * Creates threads named ConcurrencyUtil#1, #2 and so on; the atomic counter gives distinct numbers
 * even when threads are created concurrently.
 */
package app.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {

    public final AtomicInteger threadCounter = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, "ConcurrencyUtil#" + threadCounter.getAndIncrement());
    }
}
