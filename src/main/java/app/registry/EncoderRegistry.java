/*
 * Maps data classes to Glide Encoders. register() appends entries in call order, and getEncoder()
 * scans them in that order, returning the first encoder whose registered class is the requested
 * class or one of its supertypes. Both methods synchronize on the registry.
 */
package app.registry;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.Encoder;

public class EncoderRegistry {
    private final List entries = new ArrayList();

    private static final class Entry {
        private final Class handledType;
        final Encoder encoder;

        Entry(Class cls, Encoder encoder) {
            this.handledType = cls;
            this.encoder = encoder;
        }

        /**
         * Matches subclasses too: an entry registered for Object handles String.
         */
        boolean handles(Class cls) {
            return this.handledType.isAssignableFrom(cls);
        }
    }

    public synchronized <T> void register(Class<T> cls, Encoder encoder) {
        this.entries.add(new Entry(cls, encoder));
    }

    /**
     * Registration order decides ties, because the first matching entry wins. Null means no
     * registered class covers cls.
     */
    @Nullable
    public synchronized <T> Encoder getEncoder(Class<T> cls) {
        for (Entry entry : (List<Entry>) this.entries) {
            if (entry.handles(cls)) {
                return entry.encoder;
            }
        }
        return null;
    }
}
