/*
 * Receives a countdown's end and each tick's total and remaining milliseconds.
 */
package com.ixtafen.color.crystal.zaldelia.utils.time

interface TimeListener {
    fun onTimeFinish()

    fun onTimeChange(countTime: Long, time: Long)
}
