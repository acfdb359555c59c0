/*
 * Holds the in-memory authentication mode and its shared state object.
 */
package com.ixtafen.policy.util

import com.ixtafen.policy.EwPolicySDK
import app.state.MemoryFlagState

/**
 * 内存中的认证状态：认证模式与状态对象。
 */
object AuthState {

    val state = MemoryFlagState()

    var authMode: EwPolicySDK.AuthMode = EwPolicySDK.AuthMode.UnAuth
}
