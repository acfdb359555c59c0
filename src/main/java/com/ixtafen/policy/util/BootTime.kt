/*
 * Keeps a clock built as an offset plus SystemClock.elapsedRealtime, so later changes to the
 * device's wall clock do not move it. syncServerTime re-anchors that offset to a server timestamp
 * and stores it under "bootTime".
 */
package com.ixtafen.policy.util

import android.content.Context
import android.os.SystemClock

object BootTime {

    /**
     * At start the offset makes currentTime equal the wall clock.
     */
    private var bootOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime()
    private var serverOffset = 0L

    /**
     * 与服务端时间对齐，基于该基准提供安全时间
     */
    fun syncServerTime(context: Context, serverTime: Long) {
        serverOffset = serverTime - System.currentTimeMillis()

        // Example: serverTime 1_000_000 with elapsedRealtime 400 gives an offset of 999_600, so
        // 100 ms later currentTime returns 1_000_100.
        val nowOffset = serverTime - SystemClock.elapsedRealtime()
        if (bootOffset != nowOffset) {
            saveBootOffset(context, nowOffset)
        }
    }

    /**
     * 获取安全时间：基于 [SystemClock.elapsedRealtime] 的系统开机时长，并基于与服务器时间的对齐转换。启用本地时间时直接返回系统时间。
     */
    fun currentTime(): Long {
        return if (DebugPolicyConfig.isLocalTimeEnabled) {
            System.currentTimeMillis()
        } else {
            bootOffset + SystemClock.elapsedRealtime()
        }
    }

    private fun saveBootOffset(context: Context, offset: Long) {
        bootOffset = offset
        PolicyPrefs.putLong(context, "bootTime", bootOffset)
    }
}
