/*
 * Answers whether a class can be loaded by name through Class.forName, and stores each answer in a
 * shared static map so that later calls for the same name skip the lookup.
 */
package app.check;

import java.util.HashMap;
import java.util.Map;

abstract class ClassChecker {
    private static final Map<String, Boolean> cache = new HashMap<>();

    static boolean isClassPresent(String className) {
        if (cache.containsKey(className)) {
            Boolean present = cache.get(className);
            if (present != null) return present;
        }
        try {
            Class.forName(className);
            cache.put(className, true);
            return true;
        } catch (ClassNotFoundException ignored) {
            cache.put(className, false);
            return false;
        }
    }
}
