/*
 * Sealed, so every implementation lives in this module. Callers register modules and query
 * serializers by class without knowing the concrete source.
 */
package app.serial

import app.reflect.KClass
import app.serialization.DeserializationStrategy
import app.serialization.KSerializer
import app.serialization.SerializationStrategy

/**
 * Source of contextual and polymorphic serializers for classes.
 */
sealed class SerializersModuleBuilder {

    public abstract fun registerModule(module: SerializersModule): Unit

    /**
     * Returns contextual serializer associated with the given [kClass].
     */
    public abstract fun <T : Any> getContextual(
        kClass: KClass<T>, typeArgumentsSerializers: List<KSerializer<*>> = emptyList()
    ): KSerializer<T>?

    public abstract fun isExplicitNullsEnabled(): Boolean

    /**
     * The two getPolymorphic overloads split by direction: encoding picks by the runtime value,
     * and decoding picks by a serialized class name.
     */
    public abstract fun <T : Any> getPolymorphic(baseClass: KClass<T>, value: T): SerializationStrategy<T>?

    public abstract fun <T : Any> getPolymorphic(baseClass: KClass<T>, serializedClassName: String): DeserializationStrategy<out T>?
}
