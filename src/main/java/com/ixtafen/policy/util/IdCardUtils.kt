/*
 * Checks 18-character identity numbers and reads the birthdate and sex out of them.
 * matchesIdFormat checks the overall shape with a regex, and parseBirthdate and isFemale call it
 * before indexing. isValidChecksum and isValidBirthday index and substring directly, so they
 * expect input of at least 18 characters. isMinor works on the millisecond value that
 * parseBirthdate returns.
 */
package com.ixtafen.policy.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object IdCardUtils {

    /**
     * Gets birthday.
     */
    fun parseBirthdate(IDCardNo: String): Long? {
        if (!matchesIdFormat(IDCardNo)) return null
        // Characters 7 to 14 hold the birthdate as yyyyMMdd, for example "19900307".
        val idBirthdayStr = IDCardNo.substring(6, 14)
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        return try {
            val date: Date = dateFormat.parse(idBirthdayStr) ?: return null
            date.time
        } catch (e: ParseException) {
            return null
        }
    }

    /**
     * Is minor.
     *
     * @param time 出生日期时间（毫秒）
     */
    fun isMinor(time: Long): Boolean {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time
        // The birth moment is moved forward 18 years; if that moment is still in the future, the
        // person is under 18.
        cal.add(Calendar.YEAR, 18)
        return cal.time.after(Date())
    }

    /**
     * Is female.
     * @return 性别，true 为女
     */
    fun isFemale(IDCardNo: String): Boolean? {
        if(!matchesIdFormat(IDCardNo)) return null
        // The 17th character decides the sex: an even digit means female and an odd digit means
        // male.
        return IDCardNo[16].toString().toInt() % 2 == 0
    }

    /**
     * Matches id format.
     *
     * @param IDCardNo the id card no
     */
    fun matchesIdFormat(IDCardNo: String): Boolean {
        // The regex requires a nonzero first digit, five more digits, a year from 1900 to 2039, a
        // month from 01 to 12 and a day from 01 to 31, then three digits and a final digit or X/x;
        // it does not check that the day exists in that month.
        return Regex("^[1-9]\\d{5}(19\\d{2}|20[0-3]\\d)((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$").matches(IDCardNo)
    }

    /**
     * Check validity.
     *
     * @param IDCardNo the id card no
     */
    fun isValidChecksum(IDCardNo: String): Boolean {
        //加权因子 分别是7、9、10、5、8、4、2、1、6、3、7、9、10、5、8、4、2
        val weight = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        //末位校验码对照表，10 对应 X
        val checkString = intArrayOf(1, 0, 10, 9, 8, 7, 6, 5, 4, 3, 2)
        var sum = 0
        var c: Char
        var bit: Int
        // Takes the weighted sum of the first 17 digits; any non-digit among them makes the number
        // invalid.
        for (i in 0..16) {
            try {
                bit = String.format("%c", IDCardNo[i]).toInt()
            } catch (e: NumberFormatException) {
                return false
            }
            sum += weight[i] * bit
        }
        // The sum modulo 11 indexes the table; for example, a remainder of 2 gives 10, so the
        // final character must be X or x.
        val last = checkString[sum % 11]
        c = IDCardNo[17]
        if (c == 'x' || c == 'X') {
            return last == 10
        }
        try {
            bit = IDCardNo[17].toString().toInt()
        } catch (e: NumberFormatException) {
            return false
        }
        return bit == last
    }

    fun isValidBirthday(IDCardNo: String): Boolean {
        val idBirthdayStr = IDCardNo.substring(6, 14)
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        return try {
            val date: Date = dateFormat.parse(idBirthdayStr) ?: return false
            if (date.after(Date())) {
                false
            } else dateFormat.format(date) == idBirthdayStr
        } catch (e: ParseException) {
            return false
        }
    }
}
