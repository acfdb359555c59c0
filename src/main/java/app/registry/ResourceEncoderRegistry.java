/*
 * Maps resource classes to Glide ResourceEncoders. register() appends in call order, and
 * getEncoder() returns the first entry whose class is the requested class or one of its
 * supertypes. Both methods synchronize on the registry.
 */
package app.registry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.ResourceEncoder;

public class ResourceEncoderRegistry {
    private final List entries = new ArrayList();

    private static final class Entry {
        private final Class resourceClass;
        final ResourceEncoder encoder;

        Entry(@NonNull Class cls, @NonNull ResourceEncoder encoder) {
            this.resourceClass = cls;
            this.encoder = encoder;
        }

        /**
         * Matches subclasses as well, so an entry for a supertype covers every subtype requested.
         */
        boolean handles(@NonNull Class cls) {
            return this.resourceClass.isAssignableFrom(cls);
        }
    }

    public synchronized <Z> void register(@NonNull Class<Z> cls, @NonNull ResourceEncoder encoder) {
        this.entries.add(new Entry(cls, encoder));
    }

    /**
     * An earlier, broader registration shadows later narrower ones, because the scan stops at the
     * first match. Null means no entry covers cls.
     */
    @Nullable
    public synchronized <Z> ResourceEncoder getEncoder(@NonNull Class<Z> cls) {
        int size = this.entries.size();
        for (int i = 0; i < size; i++) {
            Entry entry = (Entry) this.entries.get(i);
            if (entry.handles(cls)) {
                return entry.encoder;
            }
        }
        return null;
    }
}
