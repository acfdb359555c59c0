/*
 * Holder that keeps one Serializer reference in a public final field.
 */
package app.collect;

import serialization.Serializer;

final class SerializerHolder {
    public final Serializer serializer;

    public SerializerHolder(Serializer serializer) {
        this.serializer = serializer;
    }

}
