package com.ixtafen.service.core.info;

/**
 * What IxtafenServiceConfig keeps per config URL between starts: the file URL and time for the
 * live and the test service.
 */
public class AdConfigCache {
    public final String key;
    public String url;
    public String urlTest;
    public long time;
    public long timeTest;

    public AdConfigCache(String key) {
        this.key = key;
    }
}
