/*
 * Serializer that also reports child and type-parameter serializers, and the nested helper's
 * default for type parameters ignores its argument and returns the shared empty array.
 */
package app.collect;

import serialization.Serializer;

public interface SerializableSupport extends Serializer {
    Serializer[] childSerializers();

    Serializer[] typeParametersSerializers();

    public abstract class GenericSerializers {
        public static Serializer[] defaultTypeParametersSerializers(SerializableSupport serializableSupport) {
            return EmptySerializers.EMPTY;
        }
    }
}
