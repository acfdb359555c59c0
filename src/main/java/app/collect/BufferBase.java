/*
 * Abstract buffer with a settable capacity, plus a static bridge that emulates a default argument
 * for setCapacity.
 */
package app.collect;

public abstract class BufferBase {
    public abstract Object getBuffer();

    public abstract void setCapacity(int capacity);

    public abstract int getCapacity();

    // Default-argument bridge: bit 0 of the mask means the capacity argument was omitted.
    public static void setCapacityDefault(BufferBase base, int capacity, int mask, Object throwable) {
        if (throwable != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: ensureCapacity");
        }
        if ((mask & 1) != 0) {
            // With the omitted bit set, any passed capacity is ignored, so a base reporting
            // capacity 8 is set to 9.
            capacity = base.getCapacity() + 1;
        }
        base.setCapacity(capacity);
    }
}
