/*
 * Keeps flag bits in a persisted Long through PrefValue, so each access goes through PrefValue's
 * getter; setFlag ORs new bits in, and no code here clears them.
 */
package app.state

import android.content.Context

class PrefFlagState(
    context: Context, spName: String, initFlags: Long = 0
) : FlagState {

    private val prefValue = PrefValue<Long>(context, spName, initFlags)

    override fun checkFlag(flag: Number?, callback: Function0<*>?) =
        isFlagSet(flag!!.toLong(), callback)

    fun isFlagSet(flag: Long, callback: (() -> Any?)?): Boolean {
        // This parses as (flag and value) == flag, so every bit of the mask must be set; a zero
        // mask always matches.
        val isSet = flag and prefValue.value == flag
        if (isSet) {
            callback?.let {
                it()
            }
        }
        return isSet
    }

    fun setFlag(flag: Long) {
        prefValue.value = flag or prefValue.value
    }

    // True when none of the flag's bits are stored yet; the callback decides whether to store them.
    fun setFlagIfUnset(flag: Long, initFirstCallback: (() -> Boolean)?): Boolean {
        val isUnset = flag and prefValue.value == 0L
        if (isUnset && initFirstCallback?.invoke() == true) {
            setFlag(flag)
        }
        return isUnset
    }

    override fun value(): Long = prefValue.value
}
