/*
 * Closes each argument in order; null entries are skipped, and an IOException from one close does
 * not stop the later ones.
 */
package app.util;

import java.io.Closeable;
import java.io.IOException;

public abstract class StreamUtil {

    /**
     * Closes each non-null stream, ignoring failures.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
