/*
 * Drives the birth-date dialog under Robolectric. The dialog is shown with a callback that stores
 * the reported age. The month and year pickers are moved by calling each picker's registered
 * value-change listener directly. The test checks that OK stays disabled until both pickers have
 * left their first label position, and that clicking OK reports the age and closes the dialog.
 */
package com.ixtafen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

/** The birth-date dialog: the label positions of both pickers shift the later months and years by one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgeConfirmDialogTest {

    /**
     * NumberPicker.setValue does not notify the listener, so the private listener field is read
     * through reflection and called by hand. The old value is read before setValue so the listener
     * sees the real change.
     */
    private static void pick(NumberPicker picker, int value) throws Exception {
        Field field = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
        field.setAccessible(true);
        int old = picker.getValue();
        picker.setValue(value);
        ((NumberPicker.OnValueChangeListener) field.get(picker)).onValueChange(picker, old, value);
    }

    @Test
    public void okWaitsForBothPickersThenReportsTheAgeOfTheShiftedMonthAndYear() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda write the result; -1 means the callback has not run
        // yet.
        int[] age = {-1};
        AgeConfirmDialog.show(activity, a -> age[0] = a);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker month = dialog.findViewById(R.id.ewc_numberPicker);
        NumberPicker year = dialog.findViewById(R.id.ewc_numberPicker2);
        View ok = dialog.findViewById(R.id.ewc_ok);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        pick(month, 12); // past the label: December
        assertFalse("the year still rests on its label", ok.isEnabled());
        pick(year, currentYear - 10); // past the label: currentYear - 11
        assertTrue(ok.isEnabled());

        // Trace: month value 12 gives December and year value currentYear - 10 gives currentYear -
        // 11. That is 11 years, less one for the birthday still to come, so the reported age is
        // 10.
        ok.performClick();
        // Born in December 11 years ago: the birthday of this year is not yet reached.
        assertEquals(10, age[0]);
        assertFalse(dialog.isShowing());
    }
}
