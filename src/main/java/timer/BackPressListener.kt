package timer

/**
 * A layer that handles Back itself; true when it used the press.
 */
interface BackPressListener {
    fun onBackPressed(): Boolean
}
