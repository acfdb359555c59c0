package app.state

/**
 * A set of flag bits (PrefFlagState keeps them in the policy preferences, MemoryFlagState in
 * memory). checkFlag is true when every bit of flag is set, and then runs the callback.
 */
interface FlagState {
    fun checkFlag(flag: Number?, callback: Function0<*>? = null): Boolean

    fun value(): Number
}
