/*
 * Provides int and long range builders and clamping helpers that construct this package's IntRange
 * and IntProgression types.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ranges

fun Int.until(to: Int): IntRange {
    // to - 1 would wrap for Int.MIN_VALUE, so the empty range is returned.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    return IntRange(this, (to - 1).toInt())
}

fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // E.g. 12.coerceIn(0, 10) returns 10 and (-3).coerceIn(0, 10) returns 0.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue.toInt()
    if (this > maximumValue) return maximumValue.toInt()
    return this
}

fun Long.coerceIn(minimumValue: Long, maximumValue: Long): Long {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue.toLong()
    if (this > maximumValue) return maximumValue.toLong()
    return this
}

fun Long.coerceAtLeast(minimumValue: Long): Long = if (this < minimumValue) minimumValue.toLong() else this

/**
 * Step -1 counts down, e.g. 5 downTo 2 gives 5, 4, 3, 2.
 */
infix fun Int.downTo(to: Int): IntProgression = IntProgression.FACTORY.create(this, to.toInt(), -1)

fun Int.coerceAtLeast(minimumValue: Int): Int = if (this < minimumValue) minimumValue else this

fun Int.coerceAtMost(maximumValue: Int): Int = if (this > maximumValue) maximumValue.toInt() else this

infix fun IntProgression.step(step: Int): IntProgression {
    checkStepIsPositive(step > 0, step)
    // Keeps the direction of the receiver and passes its already-snapped last as the new end, so
    // 1..10 step 4 recomputes last to 9.
    return IntProgression.FACTORY.create(first, last, if (this.step > 0) step else -step)
}

fun Long.coerceAtMost(maximumValue: Long): Long = if (this > maximumValue) maximumValue.toLong() else this
