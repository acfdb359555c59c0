/*
 * Groups a name, a timestamp, flags and a version, all set only by the constructor.
 */
package app.model;

public class CacheEntryInfo {

    private String name;
    private long timestamp;
    private int flags;
    private int version;

    public CacheEntryInfo(String name, long timestamp, int flags, int version) {
        this.name = name;
        this.timestamp = timestamp;
        this.flags = flags;
        this.version = version;
    }

}
