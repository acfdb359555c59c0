package app.track;

/**
 * A full-screen ad surface while it shows, named by its tag.
 */
public abstract class TrackedItem {
    public abstract String getTag();
}
