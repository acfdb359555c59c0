package com.ixtafen.sdkx

/**
 * How a shown ad ended: REWARD when a rewarded video paid out, COMPLETE when it closed without a
 * reward, FAIL when nothing could be shown.
 */
enum class AdResult {
    REWARD, COMPLETE, FAIL
}
