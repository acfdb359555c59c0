/*
 * Holds one shared zero-length Serializer array that callers can return instead of allocating.
 */
package app.collect;

import serialization.Serializer;

public abstract class EmptySerializers {
    public static final Serializer[] EMPTY = new Serializer[]{};
}
