/*
 * Defines a closed range, with default containment and emptiness checks supplied by a nested
 * helper object.
 */
package ranges

interface ClosedRange<T : Comparable<T>> {
    val endInclusive: T
    val start: T

    fun contains(value: T): Boolean = ClosedRangeDefaults.contains(this, value)

    fun isEmpty(): Boolean = ClosedRangeDefaults.isEmpty(this)

    object ClosedRangeDefaults {
        fun <T : Comparable<T>> contains(range: ClosedRange<T>, value: T): Boolean = 
            value >= range.start && value <= range.endInclusive
        // Empty when start exceeds endInclusive, e.g. 1 and 0.
        fun <T : Comparable<T>> isEmpty(range: ClosedRange<T>): Boolean = range.start > range.endInclusive
    }

}
