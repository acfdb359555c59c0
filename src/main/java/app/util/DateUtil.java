/*
 * Puts a timestamp into one of three buckets against today's calendar date in the default time
 * zone, through a single instance with a private constructor.
 */
package app.util;

import java.util.Calendar;

public final class DateUtil {
    public static final DateUtil INSTANCE = new DateUtil();

    private DateUtil() {}

    // 1: same day as today, 2: an earlier day, 4: a later day
    public final int getDateCategory(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        int fileYear = calendar.get(Calendar.YEAR);
        int fileMonth = calendar.get(Calendar.MONTH);
        int fileDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Fields are compared from year down to day, so the first difference decides: 31 Dec of
        // last year against 1 Jan now returns 2, even though its month is larger.
        if (fileYear < nowYear) {
            return 2;
        } else if (fileYear > nowYear) {
            return 4;
        }

        if (fileMonth < nowMonth) {
            return 2;
        } else if (fileMonth > nowMonth) {
            return 4;
        }

        if (fileDay < nowDay) {
            return 2;
        } else if (fileDay > nowDay) {
            return 4;
        }

        // Reached only when year, month and day all match, whatever the hour.
        return 1;
    }
}
