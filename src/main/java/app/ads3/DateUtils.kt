/*
 * Date helpers that work in the device's default time zone: a day-start timestamp, a check whether
 * a calendar date has passed, and a same-day check that compares formatted year/month/day strings.
 */
package app.ads3

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtils {
    fun todayStart(): Long = dayStart(System.currentTimeMillis())

    fun isDatePassed(year: Int, month: Int, day: Int): Boolean {
        val calendar: Calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        // Callers pass a 1-based month, while Calendar months are 0-based, so month 3 becomes
        // index 2 (March); hour, minute and second stay at the current time.
        calendar.set(Calendar.MONTH, month - 1)
        calendar.set(Calendar.DAY_OF_MONTH, day)
        return System.currentTimeMillis() > calendar.getTimeInMillis()
    }

    fun dayStart(time: Long): Long {
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTimeInMillis(time)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        // The result is 00:00:03 local time with time's milliseconds kept, not exact midnight.
        calendar.set(Calendar.SECOND, 3)
        return calendar.getTimeInMillis()
    }

    fun isSameDay(time: Long): Boolean {
        val formatter: DateFormat = SimpleDateFormat("yyyy/MM/dd")
        val d = Date()
        d.setTime(time)
        val day: String = formatter.format(d)
        d.setTime(System.currentTimeMillis())
        val today: String = formatter.format(d)
        return today == day
    }
}
