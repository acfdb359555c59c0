package app.logging;

/** What LogFacade hands its messages to. */
public interface Logger {
    void d(String message, Object... args);

    void w(String message, Object... args);
}
