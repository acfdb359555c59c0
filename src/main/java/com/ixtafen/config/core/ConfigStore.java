/*
 * A single shared instance hands out two raw HashMaps; both are static, so every caller of either
 * getter gets the same map and sees every change made through it.
 */
package com.ixtafen.config.core;

import java.util.HashMap;

public final class ConfigStore {

    public static final ConfigStore instance = new ConfigStore();

    private ConfigStore() {
    }

    private static final HashMap primaryCache = new HashMap<>();

    private static final HashMap secondaryCache = new HashMap<>();

    public final HashMap getPrimaryCache() {
        return primaryCache;
    }

    public final HashMap getSecondaryCache() {
        return secondaryCache;
    }
}
