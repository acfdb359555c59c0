/*
 * Represents an inclusive int range as a progression with step 1, exposing first and last as the
 * ClosedRange start and end.
 */
package ranges

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {
    companion object FACTORY2 {
        /**
         * Start 1 above end 0 makes this empty.
         */
        val EMPTY: IntRange = IntRange(1, 0)
    }

    override val start: Int get() = first
    override val endInclusive: Int get() = last
    override fun contains(value: Int): Boolean = first.toInt() <= value && value <= last.toInt()

    override fun isEmpty(): Boolean = first > last

    /**
     * Any two empty ranges are equal, matching the -1 hash.
     */
    override fun equals(other: Any?): Boolean =
        other is IntRange && (this.isEmpty() && other.isEmpty() || first == other.first && last == other.last)

    override fun hashCode(): Int = if (this.isEmpty()) -1 else (31 * first.toInt() + last.toInt())

    override fun toString(): String = StringBuilder().append(first).append("..").append(last).toString()

}
