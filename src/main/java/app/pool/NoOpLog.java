/*
 * Every method here has an empty body, so calling one has no effect and its arguments are ignored.
 */
package app.pool;

/** Static hooks that do nothing. */
public abstract class NoOpLog {
    public static void logMarker() {
    }

    public static void logEvent(String message) {
    }

    public static void logFormatted(String format, Object object1, Object object2,
                            Object object3) {
    }

    public static void logValue(String tag, Object value) {
    }
}
