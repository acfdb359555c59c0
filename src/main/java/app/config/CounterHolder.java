/*
 * Singleton whose getCounter returns a static int field that starts at zero.
 */
package app.config;

public final class CounterHolder {
    public static final CounterHolder instance = new CounterHolder();

    private static long[] values = new long[]{0L};
    private static int counter;

    private CounterHolder(){}

    public final int getCounter() {
        return counter;
    }
}
