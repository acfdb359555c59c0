package timer

/**
 * Receives a CountdownController's ticks: the total duration and the time left, in ms.
 */
interface TickListener {
    fun onTick(millisTotal: Long, millisRemain: Long)

    fun onFinish() {
    }
}
