package util

/**
 * Memory sizes for the ad SDK's RAM tiers.
 */
object MemoryUtils {
    /** A size already in MB, as whole MB (rounded down). */
    @JvmStatic
    fun toMb(mb: Double): Int = mb.toInt()
}
