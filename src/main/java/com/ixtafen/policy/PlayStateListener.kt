package com.ixtafen.policy

/**
 * Told by EwPolicySDK's curfew scheduling when a minor's allowed play hour starts (true) or
 * ends (false).
 */
fun interface PlayStateListener {
    fun onStateChanged(canPlay: Boolean)
}
