package com.ixtafen.common;

/**
 * The social page a follow prompt asks for, or UNAVAILABLE when none is to be shown.
 */
public enum FollowType {
    FACEBOOK, INSTAGRAM, YOUTUBE, UNAVAILABLE
}
