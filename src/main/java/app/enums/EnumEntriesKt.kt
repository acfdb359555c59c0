/*
 * Wraps an enum's values array in a read-only EnumEntries list view.
 */
package app.enums

import kotlin.enums.EnumEntries

public fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> = EnumEntriesList(entries)
