/*
 * Immutable pair of a string key and a long timestamp.
 */
package app.util2;

public final class KeyTimestamp {
    public final String key;
    public final long timestamp;

    public KeyTimestamp(final String key, final long timestamp) {
        this.key = key;
        this.timestamp = timestamp;
    }
}
