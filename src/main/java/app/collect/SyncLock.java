/*
 * Supplies one static Object, created at class load, for callers to synchronize on.
 */
package app.collect;

public abstract class SyncLock {
    private static final Object LOCK = new Object();

    public static final Object getLock() {
        return LOCK;
    }
}
