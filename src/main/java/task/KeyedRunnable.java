/*
 * Runnable base class that carries a string key fixed at construction.
 */
package task;

public abstract class KeyedRunnable implements Runnable {
    private String key;

    public KeyedRunnable(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
