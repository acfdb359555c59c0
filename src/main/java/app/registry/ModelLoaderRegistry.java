/*
 * Groups Glide ModelLoaderFactories into named buckets, and bucketNames gives their priority
 * order. append() adds to a bucket, creating it and placing it last if it is new. Queries walk the
 * buckets in priority order, so both result lists are ordered first by bucket and then by
 * insertion order. All methods synchronize on the registry.
 */
package app.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.load.model.ModelLoaderFactory;

public class ModelLoaderRegistry {
    /**
     * Priority order of bucket names. It can list names that have no bucket yet, which queries
     * skip.
     */
    private final List bucketNames = new ArrayList();
    /**
     * Bucket name to its entries, created on demand by getBucket.
     */
    private final Map buckets = new HashMap();

    private static class Entry {
        private final Class modelClass;
        final Class dataClass;
        final ModelLoaderFactory factory;

        public Entry(Class modelClass, Class dataClass, ModelLoaderFactory factory) {
            this.modelClass = modelClass;
            this.dataClass = dataClass;
            this.factory = factory;
        }

        /**
         * The two checks run in opposite directions: the entry's model class must be modelClass or a
         * supertype of it, while its data class must be dataClass or a subtype of it.
         */
        public boolean handles(Class modelClass, Class dataClass) {
            // For example, an entry for (Object, InputStream) handles a query for (String,
            // Object): Object is a supertype of String, and InputStream is a subtype of Object.
            return this.modelClass.isAssignableFrom(modelClass) && dataClass.isAssignableFrom(this.dataClass);
        }
    }

    /**
     * A new name goes to the end of the priority list, so it ranks below any bucket named earlier.
     */
    private synchronized List getBucket(String bucket) {
        List list;
        if (!this.bucketNames.contains(bucket)) {
            this.bucketNames.add(bucket);
        }
        list = (List) this.buckets.get(bucket);
        if (list == null) {
            list = new ArrayList();
            this.buckets.put(bucket, list);
        }
        return list;
    }

    public synchronized void append(String bucket, ModelLoaderFactory factory, Class modelClass, Class dataClass) {
        getBucket(bucket).add(new Entry(modelClass, dataClass, factory));
    }

    /**
     * Every matching factory is returned, and none are deduplicated; the result is empty when
     * nothing matches.
     */
    public synchronized List getFactories(Class modelClass, Class dataClass) {
        ArrayList arrayList = new ArrayList();
        for (String bucket : (List<String>) this.bucketNames) {
            List list = (List) this.buckets.get(bucket);
            if (list != null) {
                for (Entry entry : (List<Entry>) list) {
                    if (entry.handles(modelClass, dataClass)) {
                        arrayList.add(entry.factory);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Same walk as getFactories, but collects data classes, each only once, in the order they are
     * first seen.
     */
    public synchronized List getDataClasses(Class modelClass, Class dataClass) {
        ArrayList arrayList;
        arrayList = new ArrayList();
        for (String bucket : (List<String>) this.bucketNames) {
            List list = (List) this.buckets.get(bucket);
            if (list != null) {
                for (Entry entry : (List<Entry>) list) {
                    if (entry.handles(modelClass, dataClass) && !arrayList.contains(entry.dataClass)) {
                        arrayList.add(entry.dataClass);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Listed names come first, in the given order, followed by the remaining existing names in
     * their previous order. For example, [a, b, c] with list [c, x] becomes [c, x, a, b]; x has no
     * bucket until append creates it.
     */
    public synchronized void setBucketPriority(List list) {
        ArrayList arrayList = new ArrayList(this.bucketNames);
        this.bucketNames.clear();
        this.bucketNames.addAll(list);
        for (String bucket : (List<String>) arrayList) {
            if (!list.contains(bucket)) {
                this.bucketNames.add(bucket);
            }
        }
    }
}
