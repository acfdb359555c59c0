/*
 * Keeps flag bits in a Long held only in memory; copyFrom overwrites them with another FlagState's
 * value.
 */
package app.state

class MemoryFlagState : FlagState {

    private var flags: Long = 0

    override fun checkFlag(flag: Number?, callback: Function0<*>?) =
        isFlagSet(flag!!.toLong(), callback)

    fun copyFrom(state: FlagState) {
        flags = state.value().toLong()
    }

    fun isFlagSet(flag: Long, callback: (() -> Any?)?): Boolean {
        // Every bit of the mask must be set: flags 6 with flag 2 gives true, and with flag 10
        // gives false.
        val result = (flags and flag) == flag
        if (result) {
            callback?.invoke()
        }
        return result
    }

    override fun value(): Long = flags
}
