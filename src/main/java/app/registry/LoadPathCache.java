/*
 * Caches Glide LoadPaths keyed by a triple of classes, including misses. A stored miss is replaced
 * by a shared empty path, so a null from getLoadPath means the triple was never put, while
 * isEmptyPath marks a known miss. Lookups reuse one spare key to avoid allocating per call.
 */
package app.registry;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

public class LoadPathCache {
    // Stored in place of a missing load path so that misses are cached too.
    private static final LoadPath emptyLoadPath = new LoadPath(Object.class, Object.class, Object.class, Collections.singletonList(new DecodePath(Object.class, Object.class, Object.class, Collections.emptyList(), UnitTranscoder.get(), null)), null);
    /**
     * Guarded by synchronizing on the map itself.
     */
    private final ArrayMap cache = new ArrayMap();
    /**
     * Holds at most one spare lookup key. getAndSet(null) hands it to a single thread at a time,
     * and a concurrent caller builds its own key.
     */
    private final AtomicReference reusableKey = new AtomicReference();

    /**
     * Refills the spare key with the three classes; a fresh key is made only when another thread
     * holds the spare.
     */
    private cache2.MultiClassKey getKey(Class cls, Class cls2, Class cls3) {
        cache2.MultiClassKey key = (cache2.MultiClassKey) this.reusableKey.getAndSet(null);
        if (key == null) {
            key = new cache2.MultiClassKey();
        }
        key.setAll(cls, cls2, cls3);
        return key;
    }

    /**
     * The lookup key goes back to reusableKey afterwards. This is possible because put() always
     * stores new key objects, so a reused key never lives inside the map.
     */
    @Nullable
    public LoadPath getLoadPath(Class cls, Class cls2, Class cls3) {
        LoadPath loadPath;
        cache2.MultiClassKey key = getKey(cls, cls2, cls3);
        synchronized (this.cache) {
            loadPath = (LoadPath) this.cache.get(key);
        }
        this.reusableKey.set(key);
        return loadPath;
    }

    /**
     * Tells a cached miss apart from a real path after getLoadPath returns non-null.
     */
    public boolean isEmptyPath(@Nullable LoadPath loadPath) {
        return emptyLoadPath.equals(loadPath);
    }

    /**
     * A new key is built because the map keeps it, and the reusable lookup key must not be stored.
     */
    public void put(Class cls, Class cls2, Class cls3, @Nullable LoadPath loadPath) {
        synchronized (this.cache) {
            ArrayMap arrayMap = this.cache;
            cache2.MultiClassKey multiClassKey = new cache2.MultiClassKey(cls, cls2, cls3);
            if (loadPath == null) {
                loadPath = emptyLoadPath;
            }
            arrayMap.put(multiClassKey, loadPath);
        }
    }
}
