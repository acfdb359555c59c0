/*
 * Models an arithmetic sequence of ints from first toward an inclusive end by a nonzero step,
 * iterated by IntProgressionIterator. The file suppression lets it call the standard library's
 * internal helper that snaps the end onto the last reachable element.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ranges

import kotlin.internal.getProgressionLastElement

open class IntProgression(start: Int, endInclusive: Int, step: Int) : Iterable<Int> {
    init {
        if (step == 0) throw IllegalArgumentException("Step must be non-zero.")
        // Rejecting Int.MIN_VALUE keeps -step in toString from overflowing.
        if (step == Int.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
    }

     val first: Int = start
     // Last value actually reached when stepping from start towards endInclusive.
     val last: Int = getProgressionLastElement(start.toInt(), endInclusive.toInt(), step).toInt()
     val step: Int = step

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)

    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

    /**
     * All empty progressions are equal whatever their bounds; hashCode returns -1 for them to
     * match.
     */
    override fun equals(other: Any?): Boolean =
        other is IntProgression && (this.isEmpty() && other.isEmpty() || 
            first == other.first && last == other.last && step == other.step)

    override fun hashCode(): Int = if (this.isEmpty()) -1 else (31 * (31 * first.toInt() + last.toInt()) + step)

    override fun toString(): String = if (step > 0) { StringBuilder().append(first).append("..").append(last).append(" step ").append(step).toString() } else {
        StringBuilder().append(first).append(" downTo ").append(last).append(" step ").append(-step).toString()
    }

    companion object FACTORY {
        fun create(start: Int, endInclusive: Int, step: Int): IntProgression = IntProgression(start, endInclusive, step)
    }

}
