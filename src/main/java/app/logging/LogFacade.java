/*
 * Static logging calls forwarded to the shared Logger in the public delegate field; while delegate
 * is null, messages are dropped.
 */
package app.logging;

public final class LogFacade {
    public static final LogFacade instance = new LogFacade();
    public Logger delegate;

    public static void debug(String message, Object... args) {
        Logger l = instance.delegate;
        if (l != null) l.d(message, args);
    }

    public static void warn(String message, Object... args) {
        Logger l = instance.delegate;
        if (l != null) l.w(message, args);
    }
}
