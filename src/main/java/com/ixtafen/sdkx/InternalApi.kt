package com.ixtafen.sdkx

/**
 * Marks facade members meant only for the SDK implementation (component injection, base classes).
 */
@Retention(AnnotationRetention.BINARY)
annotation class InternalApi
