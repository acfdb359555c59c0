package com.ixtafen.policy.exception

/** A policy SDK misconfiguration, e.g. policy text built without an account. */
class EwPolicyException(message: String) : RuntimeException(message)
