package app.collect;

import java.util.List;

import reflect.FileCacheFactory;

public interface Resolver {
    /**
     * Produces an untyped Object from a FileCacheFactory and a raw List.
     */
    public abstract Object resolve(FileCacheFactory kClass, List list);
}
