package policy

/**
 * The user's answer to the privacy dialog: onAccept when the policy is accepted, onExit when the
 * user leaves (the exit confirmation's Exit button, or the dialog's own exit action).
 */
interface PolicyListener {
    fun onAccept()

    fun onExit()
}
