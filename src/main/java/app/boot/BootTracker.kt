/*
 * Works out a day number for the app: a debug flag selects the plain local day, a stored server
 * time wins next, and otherwise the day comes from the device boot moment plus elapsed realtime,
 * so it moves forward with uptime and not with the wall clock. The boot day and the boot's offset
 * into that day are kept in SharedPrefs. A reboot is spotted through the global boot counter on
 * API 24+ or through a stored shutdown flag. The cached currentDay and bootDay fields skip this
 * work until the local day changes.
 */
package app.boot

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import com.ixtafen.pool.AppStatePool
import prefs.SharedPrefs
import java.util.TimeZone

object BootTracker {
    private var currentDay = 0
    private var bootDay = 0

    private fun storeBootInfo() {
        // The wall-clock time of boot is the current time minus the time since boot.
        val bootDate = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        val bootDay = toLocalDay(bootDate)
        SharedPrefs.setDefault("bootDate", bootDay)
        // Stores milliseconds from local midnight of the boot day to the boot moment; bootDay *
        // 86400000 - rawOffset is that midnight in UTC millis.
        SharedPrefs.setDefault("bootOffset", bootDate - (bootDay * 86400000L - TimeZone.getDefault().rawOffset))
    }

    private fun detectReboot(context: Context): Boolean {
        var rebootDetected = false
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                val bootCount = Settings.Global.getInt(context.contentResolver, "boot_count")
                val lastBootCount = SharedPrefs.getInt("bootCount")
                if (lastBootCount != bootCount) {
                    SharedPrefs.setDefault("bootCount", bootCount)
                    rebootDetected = true
                }
            } catch (e: Settings.SettingNotFoundException) {
                // If the boot counter setting is missing, the stored shutdown flag decides.
                rebootDetected = SharedPrefs.getBoolean("shutdown")
            }
        } else {
            rebootDetected = SharedPrefs.getBoolean("shutdown")
        }
        if (rebootDetected) {
            // Clears the flag so one shutdown counts as one reboot, then records the new boot day
            // and offset.
            SharedPrefs.setDefault("shutdown", false)
            storeBootInfo()
        }
        return rebootDetected
    }

    @JvmStatic
    fun toDayCount(date: Long): Int {
        return (date / 86400000L).toInt()
    }

    // Days since the epoch in the default time zone
    @JvmStatic
    fun toLocalDay(date: Long): Int {
        return ((date + TimeZone.getDefault().rawOffset) / 86400000L).toInt()
    }

    private fun updateBootDate(context: Context) {
        val storedBootDay = SharedPrefs.getInt("bootDate")
        val currentDayNum = toLocalDay(System.currentTimeMillis() - SystemClock.elapsedRealtime())
        val currentUtcDay = toLocalDay(System.currentTimeMillis())
        if (currentDayNum != storedBootDay) {
            val base = detectReboot(context)
            if (!base && storedBootDay == 0) storeBootInfo()
            // Reuses the stored boot day unless a reboot happened or none was stored, in which
            // case it reads back the value storeBootInfo just wrote.
            val bootDateNum = if (base || storedBootDay == 0) SharedPrefs.getInt("bootDate") else storedBootDay
            val offset = SharedPrefs.getLong("bootOffset")
            // Offset plus uptime gives milliseconds since boot-day midnight. Booting at 23:00
            // local (offset 82,800,000) and running 2 h (7,200,000) gives 90,000,000, which is 1
            // day, so bootDay = boot day + 1.
            bootDay = bootDateNum + toDayCount(SystemClock.elapsedRealtime() + offset)
        } else bootDay = currentUtcDay
        currentDay = currentUtcDay
    }

    fun getCurrentDay(context: Context): Int {
        if (SharedPrefs.getBooleanFrom("policy_localTime", false, "debugger_info"))
            return toLocalDay(System.currentTimeMillis())

        val serverTime = AppStatePool.getLong("serverTime", 0)
        if (serverTime != 0L)
            return toLocalDay(serverTime)

        val currentTime = toLocalDay(System.currentTimeMillis())
        // Recomputes only when the local day has changed or a cached value is still 0.
        if (currentTime != currentDay || currentDay == 0 || bootDay == 0) {
            updateBootDate(context)
        }
        return bootDay
    }
}
