package app.pool;

import androidx.annotation.NonNull;

/**
 * Guards the lifecycle of an object to catch unintended reuse.
 */
public abstract class ReleaseGuard {
    /**
     * The private constructor means only the nested implementation can extend this class.
     */
    private ReleaseGuard() {
    }

    /**
     * Creates a new guard.
     */
    @NonNull
    public static ReleaseGuard create() {
        return new ReleaseGuardImpl();
    }

    /**
     * Package-private, so only pool code in this package changes the state.
     */
    abstract void setReleased(boolean released);

    /**
     * Ensures the object has not been released.
     */
    public abstract void checkNotReleased();

    static private class ReleaseGuardImpl extends ReleaseGuard {
        /**
         * volatile so a release on one thread is seen by checkNotReleased on another.
         */
        private volatile boolean released;
        ReleaseGuardImpl() {
        }
        @Override
        public void setReleased(boolean released) {
            this.released = released;
        }
        @Override
        public void checkNotReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
