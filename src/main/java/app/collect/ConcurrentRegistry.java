/*
 * Owns one ConcurrentHashMap created with each instance, and the static getter returns that same
 * map, so callers change it directly.
 */
package app.collect;

import java.util.concurrent.ConcurrentHashMap;

final class ConcurrentRegistry {
    private final ConcurrentHashMap registry;

    public ConcurrentRegistry() {
        this.registry = new ConcurrentHashMap();
    }

    public static final ConcurrentHashMap getRegistry(ConcurrentRegistry concurrentRegistry) {
        return concurrentRegistry.registry;
    }
}
