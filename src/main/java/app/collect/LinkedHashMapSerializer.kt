/*
 * Serializer for maps that builds its results in a LinkedHashMap; most of the base class's hooks
 * forward to a small protected helper, and descriptor pairs the key and value descriptors.
 */
package app.collect

import app.collect.k1_2
import app.collect.z0_2
import w7.d_2
import y7.f_2

internal class LinkedHashMapSerializer<K, V>(
    kSerializer: d_2<K>,
    vSerializer: d_2<V>
) : k1_2<K, V, Map<K, V>, LinkedHashMap<K, V>>(kSerializer, vSerializer) {
    
    override fun do__2(): LinkedHashMap<K, V> {
        return LinkedHashMap()
    }
    
    override fun LinkedHashMap<K, V>.if__2(): Int {
        return encodedSize()
    }
    
    override fun Map<K, V>.catch_(): LinkedHashMap<K, V> {
        return asLinkedHashMap()
    }
    
    override fun LinkedHashMap<K, V>.class_(): Map<K, V> {
        return asMap()
    }
    
    override fun Map<K, V>.new_(): Iterator<*> {
        return entryIterator()
    }
    
    override fun LinkedHashMap<K, V>.for_(size: Int) {
        ensureCapacity(size)
    }
    
    override fun Map<K, V>.try_(): Int {
        return mapSize()
    }
    
    
    override val descriptor: f_2 = z0_2(kSerializer.descriptor, vSerializer.descriptor)
    

    /**
     * Counts keys and values separately, so a map of 3 entries reports 6.
     */
    protected fun LinkedHashMap<K, V>.encodedSize() = 2 * size

    // No preallocation is needed for a LinkedHashMap
    protected fun LinkedHashMap<K, V>.ensureCapacity(size: Int) {}

    protected open fun Map<K, V>.entryIterator() = this.iterator()

    protected open fun Map<K, V>.mapSize() = this.size

    protected open fun Map<K, V>.asLinkedHashMap(): LinkedHashMap<K, V> {
        // Reuses the input when it is already a LinkedHashMap and copies it otherwise, so changes
        // to the result can reach the caller's map.
        return this as? LinkedHashMap<K, V> ?: LinkedHashMap(this)
    }

    protected open fun LinkedHashMap<K, V>.asMap(): Map<K, V> = this

}
