/*
 * Builds androidx pools that create an object whenever the inner pool is empty and run a reset
 * step on each release. ManagedPool wraps any Pools.Pool together with a Creator and a Resetter.
 * List pools clear each list on release, while pools of Poolable objects use a reset that does
 * nothing. For Poolable objects the pool also sets the object's ReleaseGuard on release and clears
 * it on acquire, so code still holding a released instance fails in checkNotReleased.
 */
package app.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectPools {
    public interface Resetter<T> {
        void reset(@NonNull T object);
    }
    public interface Creator<T> {
        @NonNull
        T create();
    }
    private static final class ManagedPool<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> pool;
        private final Creator<T> creator;
        private final Resetter<T> resetter;
        ManagedPool(Pools.Pool<T> pool, Creator<T> creator, Resetter<T> resetter) {
            this.pool = pool;
            this.creator = creator;
            this.resetter = resetter;
        }
        /**
         * Falls back to the creator when the inner pool returns null, so acquire does not return
         * null unless the creator does. The guard is cleared on each acquire, whether the object
         * came from the pool or is new.
         */
        public T acquire() {
            Object instance = pool.acquire();
            if (instance == null) {
                instance = creator.create();
                // Creations are logged only when the FactoryPools tag is loggable at VERBOSE.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + instance.getClass());
                }
            }
            if (instance instanceof Poolable) {
                ((Poolable) instance).getReleaseGuard().setReleased(false);
            }
            return (T) instance;
        }
        /**
         * The guard is marked and the object reset before the inner pool sees it. The object is
         * therefore reset even when a full inner pool drops it and returns false. Releasing an
         * instance that is already pooled makes the androidx pool throw IllegalStateException.
         */
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getReleaseGuard().setReleased(true);
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
    }
    public interface Poolable {
        @NonNull
        ReleaseGuard getReleaseGuard();
    }
    private static final Resetter NO_OP_RESETTER = new Resetter() {
        @Override
        public void reset(Object object) {
        }
    };
    @NonNull
    public static <T> Pools.Pool<List<T>> createDefault() {
        // The default list pool keeps at most 20 idle lists.
        return createList(20);
    }
    @NonNull
    public static <T> Pools.Pool<List<T>> createList(int maxPoolSize) {
        // The inner pool is synchronized, so list acquire and release may come from several
        // threads. Each new list is an ArrayList, and release empties it.
        return wrapPool(new Pools.SynchronizedPool<List<T>>(maxPoolSize),
                                                        new Creator<List<T>>() {
                    @NonNull
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                }, new Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> object) {
                        this.clearList(object);
                    }
                    public void clearList(List object) {
                        object.clear();
                    }
                });
    }
    @SuppressWarnings("NullableProblems")
    @NonNull
    private static <T> Resetter<T> defaultResetter() {
        // One raw instance serves every T because its reset ignores the argument.
        return NO_OP_RESETTER;
    }
    @SuppressWarnings("NullableProblems")
    @NonNull
    private static <T> Pools.Pool<T> wrapPool(@NonNull Pools.Pool<T> pool,
                                                        @NonNull ObjectPools.Creator<T> creator, @NonNull Resetter<T> resetter) {
        return new ObjectPools.ManagedPool<>(pool, creator, resetter);
    }
    @SuppressWarnings("NullableProblems")
    @NonNull
    private static <T extends Poolable> Pools.Pool<T> withDefaultResetter
                                                (@NonNull Pools.Pool<T> pool, @NonNull Creator<T> factory) {
        return wrapPool(pool, factory,
                                ObjectPools. <T>defaultResetter());
    }
    @SuppressWarnings("NullableProblems")
    @NonNull
    public static <T extends Poolable> Pools.Pool<T> createSimple(int poolSize,
                                                                    @NonNull Creator<T> factory) {
        // SimplePool does no locking, so callers keep acquire and release on one thread.
        return withDefaultResetter(new Pools.SimplePool<T>(poolSize), factory);
    }
    @SuppressWarnings("NullableProblems")
    @NonNull
    public static <T extends Poolable> Pools.Pool<T> createSynchronized(int poolSize,
                                                                    @NonNull Creator<T> factory) {
        // Same as createSimple, except the inner pool locks each acquire and release.
        return withDefaultResetter(new Pools.SynchronizedPool<T>(poolSize), factory);
    }
}
