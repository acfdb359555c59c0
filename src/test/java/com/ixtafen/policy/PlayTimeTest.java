package com.ixtafen.policy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ixtafen.policy.util.BootTime;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The minors' play time: a minor plays only from 20:00 to 20:59 (GMT+8) on Fridays and holidays; an adult always. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayTimeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static long millis(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /** The birth date as the real-name step keeps it, and the policy clock at the given GMT+8 time. */
    private boolean canPlay(long birthday, long now) {
        context.getSharedPreferences("ew_policy", Context.MODE_PRIVATE).edit().putLong("user_birthday", birthday).commit();
        BootTime.INSTANCE.syncServerTime(context, now);
        return EwPolicySDK.canPlayNow(context);
    }

    @Test
    public void minorPlaysOnlyFridayEightToNine() {
        long minor = millis(2015, Calendar.JUNE, 1, 0, 0);
        long fridayEvening = millis(2024, Calendar.MARCH, 1, 20, 30);
        assertTrue(canPlay(minor, fridayEvening));
        assertFalse(canPlay(minor, millis(2024, Calendar.MARCH, 1, 21, 0)));
        assertFalse(canPlay(minor, millis(2024, Calendar.FEBRUARY, 29, 20, 30)));
        assertTrue(canPlay(millis(1990, Calendar.JUNE, 1, 0, 0), millis(2024, Calendar.FEBRUARY, 29, 20, 30)));
    }
}
