package app.sdk;

/**
 * Helper for working with Class instances.
 */
abstract public class ClassUtils {
    /**
     * Returns the class with the given name, or null if loading it throws an exception.
     */
    public static Class loadClass(String className) {
        Class<?> aClass;
        try {
            aClass = Class.forName(className);
        } catch (Exception ignored) {
            aClass = null;
        }
        return aClass;
    }
    /**
     * Return true if the class with the given name is present, returns false if not.
     */
    @SuppressWarnings("unused")
    public static boolean isClassPresent(String className) {
        return loadClass(className) != null;
    }
}
