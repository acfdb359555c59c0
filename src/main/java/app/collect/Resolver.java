package app.collect;

import java.util.List;

import kotlin.reflect.KClass;

public interface Resolver {
    /**
     * Produces an untyped Object from a KClass and a raw List.
     */
    public abstract Object resolve(KClass kClass, List list);
}
