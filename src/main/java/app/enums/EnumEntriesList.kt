/*
 * Presents an enum's values array as a read-only EnumEntries list without copying it. The
 * suppressions let it implement the sealed stdlib interface and reach internal stdlib helpers.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "SEALED_INHERITOR_IN_DIFFERENT_MODULE", "SEALED_INHERITOR_IN_DIFFERENT_PACKAGE")

package app.enums

import java.io.Serializable
import kotlin.collections.AbstractList
import kotlin.enums.EnumEntries
import kotlin.enums.EnumEntriesSerializationProxy

internal class EnumEntriesList<E : Enum<E>>(
    private val entries: Array<E>,
) : AbstractList<E>(), EnumEntries<E>, Serializable {
    override val size: Int get() = entries.size

    override fun get(index: Int): E {
        checkElementIndex(index, entries.size)
        return entries[index]
    }

    /**
     * Looks up by ordinal in constant time. The identity check fails for an out-of-range ordinal
     * or a different entry.
     */
    override fun contains(element: @UnsafeVariance E): Boolean =
        entries.getOrNull(element.ordinal) === element

    override fun indexOf(element: @UnsafeVariance E): Int {
        val ordinal = element.ordinal
        // only returns the ordinal if the entry at that index is element itself
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }

    override fun lastIndexOf(element: @UnsafeVariance E): Int = indexOf(element)

    /**
     * Java serialization writes the proxy in place of this list.
     */
    private fun writeReplace(): Any = EnumEntriesSerializationProxy(entries)
}
