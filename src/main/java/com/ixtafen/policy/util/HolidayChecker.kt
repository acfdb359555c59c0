package com.ixtafen.policy.util

import com.ixtafen.sdkx.sdkX
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal object HolidayChecker {
    // Bit set of days of the month that always count as holidays
    private var dayMask = 0L

    /**
     * Check is holiday.
     */
    fun isHoliday(calendar: Calendar): Boolean {
        val day = calendar[Calendar.DATE]
        // Parsed as (dayMask shr day) and 1. Bit n marks day n of every month, for example bit 5
        // marks the 5th.
        if (dayMask shr day and 1 == 1L) {
            return true
        }
        // The list is matched by substring on yyyyMMdd rather than parsed as JSON.
        val jsonStr = sdkX.getOnlineParam("ewHolidays").ifEmpty { "[]" }
        val dateStr = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(calendar.time)
        return jsonStr.contains(dateStr)
    }
}
