package app.track;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad surfaces that show right now: each adds itself when shown and removes itself when gone.
 */
public abstract class Tracker {
    private static final List<TrackedItem> showing = new ArrayList<>();

    public static void add(TrackedItem item) {
        synchronized (showing) {
            showing.add(item);
        }
    }

    public static void remove(TrackedItem item) {
        synchronized (showing) {
            showing.remove(item);
        }
    }
}
