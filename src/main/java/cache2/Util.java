package cache2;

import android.graphics.Bitmap;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

/**
 * A set of common utility methods that require Android dependencies.
 */
public abstract class Util {

    private static final char[] hexDigits = "0123456789abcdef".toCharArray();

    /**
     * Shared buffer for toHexString
     */
    private static final char[] hexBuffer = new char[64];

    /**
     * Returns a new list with the non-null elements of the given collection.
     *
     * @param collection The collection.
     */
    public static List removeNulls(Collection collection) {
        List result = new ArrayList(collection.size());
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * create a queue
     * 
     * @param size
     */
    public static Queue createQueue(int size) {
        return new ArrayDeque<>(size);
    }

    /**
     * hash a float num
     * @param value
     * @return
     */
    public static int hashFloat(float value) {
        return hashFloatSeeded(value, 17);
    }

    /**
     * hash a float num with seed number
     * @param value
     * @param hashCode
     * @return
     */
    public static int hashFloatSeeded(float value, int hashCode) {
        return combineHash(Float.floatToIntBits(value), hashCode);
    }

    /**
     * hash an int number
     * @param value
     * @return
     */
    public static int hashInt(int value) {
        return combineHash(value, 17);
    }

    /**
     * Throw exception if it is on the main thread
     */
    public static void assertBackgroundThread() {
        if (!isNotMainThread()) {
            throw new IllegalArgumentException("You must call this method on a background thread");
        }
    }

    /**
     * compute bitmap size
     * @param width
     * @param height
     * @param config
     * @return
     */
    public static int getBitmapSize(int width, int height, Bitmap.Config config) {
        return width * height * bytesPerPixel(config);
    }

    /**
     * 
     * @param hashCode
     * @param serial
     * @return
     */
    public static int combineHash(int hashCode, int serial) {
        return 31 * serial + hashCode;
    }

    /**
     * equals method of objects
     * 
     * @param a
     * @param b
     * @return
     */
    public static boolean equalObjects(Object a, Object b) {
        boolean result;
        if (a == null) {
            result = b == null;
        } else {
            result = a.equals(b);
        }
        return result;
    }

    /**
     * Returns the allocated byte count of the bitmap, falling back to height * row bytes
     * if the allocation size cannot be read.
     */
    public static int getBitmapAllocationSize(Bitmap bitmap) {
        if (bitmap.isRecycled()) {
            throw new IllegalStateException("Cannot obtain size for recycled Bitmap: " + bitmap + "["
                    + bitmap.getWidth() + "x" + bitmap.getHeight() + "] " + bitmap.getConfig());
        }
        try {
            return bitmap.getAllocationByteCount();
        } catch (NullPointerException e) {
            return bitmap.getHeight() * bitmap.getRowBytes();
        }
    }

    /**
     * Throw exception if it is not on main thread
     */
    public static void assertMainThread() {
        if (!isMainThread()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
    }

    /**
     * Returns true if the current thread is the main thread, false if it is a background thread
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Check if the dimension is valid or not
     * 
     * @param dimen
     * @return true is dimen is valid datum
     */
    private static boolean isValidDimension(int dimen) {
        return dimen > 0 || dimen == Integer.MIN_VALUE;
    }

    /**
     * Compare objects to check if they are equal or not
     * 
     * @param first
     * @param second
     */
    public static boolean objectsEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * check if width and height are valid dimension
     * 
     * @param width:
     * @param height
     * @return return true if width and height are valid dimension
     */
    public static boolean areDimensionsValid(int width, int height) {
        return isValidDimension(width) && isValidDimension(height);
    }

    /**
     * Converts a byte array into a lower case hex string.
     *
     * @param bytes An array of bytes.
     */
    public static String toHexString(byte[] bytes) {
        // The shared buffer is guarded by its own lock.
        char[] hexChars = hexBuffer;
        synchronized (hexChars) {
            return encodeHex(bytes, hexChars);
        }
    }

    /**
     * hashCode for object
     * 
     * @param object
     * @param result
     * @return
     */
    public static int hashObject(Object object, int result) {
        return combineHash(object == null ? 0 : object.hashCode(), result);
    }

    /**
     * get bytes of per pixel
     * 
     * @param config
     * @return bytes of per pixel
     */
    private static int bytesPerPixel(Bitmap.Config config) {
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        int bytesPerPixel;
        switch (config) {
            case ALPHA_8:
                bytesPerPixel = 1;
                break;
            case RGB_565:
            case ARGB_4444:
                bytesPerPixel = 2;
                break;
            case RGBA_F16:
                bytesPerPixel = 8;
                break;
            case ARGB_8888:
            default:
                bytesPerPixel = 4;
        }

        return bytesPerPixel;
    }

    /**
     * hashcode value for boolean object
     * 
     * @param value
     * @param result
     * @return
     */
    public static int hashBoolean(boolean value, int result) {
        return combineHash(value ? 1 : 0, result);
    }

    /**
     * Writes the hex digits of the bytes into the given buffer, or a larger one if it is too small,
     * and returns the written characters as a string.
     */
    private static String encodeHex(byte[] bytes, char[] hexChars) {
        if (hexChars.length < bytes.length * 2) {
            hexChars = new char[bytes.length * 2];
        }
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            // Pick the next two characters from left to right.
            hexChars[i * 2] = hexDigits[b >>> 4];
            hexChars[i * 2 + 1] = hexDigits[b & 0xF];
        }
        return new String(hexChars, 0, bytes.length * 2);
    }

    /**
     * Returns true if the current thread is not the main thread
     * 
     * @return
     */
    public static boolean isNotMainThread() {
        return !isMainThread();
    }
}
