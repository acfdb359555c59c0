/*
 * Interface that maps a FileCacheFactory argument to a Serializer for it.
 */
package app.collect;

import reflect.FileCacheFactory;
import serialization.Serializer;

public interface SerializerFactory {
    public abstract  Serializer serializerFor(FileCacheFactory kClass);

}
