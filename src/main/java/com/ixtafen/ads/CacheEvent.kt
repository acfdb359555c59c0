/*
 * Immutable holder of an endpoint, a key, optional params and value, and an isEvent flag, with
 * equals, hashCode and toString built over all five fields.
 */
package com.ixtafen.ads

import com.ixtafen.sdkx.EventEndPoint

class CacheEvent(
    private val isEvent: Boolean,
    private val endPoint: EventEndPoint,
    private val key: String,
    private val params: Map<String, Any?>? = null,
    private val value: Any? = null
) {
    fun getEndPoint() = endPoint
    fun getParams() = params
    fun getKey() = key
    fun getValue() = value
    fun isEvent() = isEvent

    /**
     * Two instances are equal only when all five fields match. params uses Map equality, so
     * separate maps with the same entries compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CacheEvent) return false

        if (isEvent != other.isEvent) return false
        if (endPoint != other.endPoint) return false
        if (key != other.key) return false
        if (params != other.params) return false
        if (value != other.value) return false

        return true
    }

    /**
     * Combines the same fields as equals with the usual 31 multiplier, counting null fields as 0,
     * so equal objects hash alike in sets and maps.
     */
    override fun hashCode(): Int {
        var result = if (isEvent) 1 else 0
        result = 31 * result + endPoint.hashCode()
        result = 31 * result + key.hashCode()
        result = 31 * result + (params?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CacheEvent(" +
                "isEvent=$isEvent, " +
                "endPoint=$endPoint, " +
                "key=$key, " +
                "params=$params, " +
                "value=$value)"
    }
}
