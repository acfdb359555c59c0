/*
 * Caches model-loader lists per pair of classes. Lookups borrow a single shared key through an
 * AtomicReference and return it afterwards; put() stores fresh keys. A null result means the pair
 * was never put.
 */
package app.registry;

import androidx.collection.ArrayMap;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cache2.MultiClassKey;

public class ModelLoaderCache {
    /**
     * Spare key for lookups; getAndSet(null) ensures only one thread mutates it at a time.
     */
    private final AtomicReference reusableKey = new AtomicReference();
    private final ArrayMap cache = new ArrayMap();

    public List getModelLoaders(Class cls, Class cls2) {
        MultiClassKey multiClassKey;
        MultiClassKey sharedKey = (MultiClassKey) this.reusableKey.getAndSet(null);
        if (sharedKey == null) {
            multiClassKey = new MultiClassKey(cls, cls2);
        } else {
            // Reuses the spare key by overwriting both classes instead of allocating.
            sharedKey.setFirstSecond(cls, cls2);
            multiClassKey = sharedKey;
        }
        List list = null;
        synchronized (this.cache) {
            list = (List) this.cache.get(multiClassKey);
        }
        // Returned for the next lookup; the map never holds this object, because put() makes its
        // own key.
        this.reusableKey.set(multiClassKey);
        return list;
    }

    /**
     * The list is stored as passed in, and getModelLoaders hands back that same list.
     */
    public void put(Class cls, Class cls2, List list) {
        synchronized (this.cache) {
            this.cache.put(new MultiClassKey(cls, cls2), list);
        }
    }
}
