package com.ixtafen.sdkx

/**
 * The steps of the launch flow that a caller may skip, and that the flow reports back.
 */
enum class LaunchAction {
    SHOW_POLICY, CHECK_PERMISSIONS, CHECK_REAL_NAME, LOGIN, CHECK_GAME_TIME
}
