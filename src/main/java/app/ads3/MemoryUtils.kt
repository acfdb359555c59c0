/*
 * Reports whether the system currently flags low memory by filling an ActivityManager.MemoryInfo
 * and reading its lowMemory field.
 */
package app.ads3

import android.app.ActivityManager
import android.content.Context

object MemoryUtils {
    /**
     * 是否处于低内存状态
     */
    fun isLowMemory(context: Context): Boolean {
        val manager: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo: ActivityManager.MemoryInfo = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(memoryInfo)
        return memoryInfo.lowMemory
    }
}
