package services;

import java.util.Map;

/** Where the native-ad engine sends its events. */
public interface EventTracker {
    void track(String eventType, Map params);
}
