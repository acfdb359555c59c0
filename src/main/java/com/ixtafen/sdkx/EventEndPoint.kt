package com.ixtafen.sdkx

/**
 * Where an event or user property is sent.
 */
enum class EventEndPoint {
    FIREBASE, UMENG, YF, ADJUST
}
