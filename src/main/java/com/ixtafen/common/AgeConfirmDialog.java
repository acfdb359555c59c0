/*
 * Shows a modal dialog with two NumberPickers, one for a month and one for a year, and reports an
 * age derived from them through Callback.onConfirm. Each picker has one extra value at its default
 * position that displays a label instead of a month or year, so the formatters and the OK handler
 * shift every value past that slot down by one. The value-change listeners store the raw picker
 * values in one-element arrays that the OK handler shares, and enable OK only when neither picker
 * rests on its label. The back key and outside touches cannot close the dialog.
 */
package com.ixtafen.common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

public class AgeConfirmDialog {

    public interface Callback {
        void onConfirm(int age);
    }

    public static void show(Context context, Callback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.ewc_dialog_age_confirm, null);
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.EwcPrivateDialog)
                .setView(view)
                .create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for both the down and up back events consumes them, so the back
                // key never dismisses this dialog.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.EwcDialogAnimation;

        int[] selectedYear;
        Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);
        calendar.add(Calendar.YEAR, -100);

        // The picker value at the default position shows a label instead of a month/year;
        // values after it are shifted down by one.
        final int defaultYear = currentYear - 29;
        // One-element arrays let the anonymous listeners below update the selection, since
        // captured locals must be effectively final.
        selectedYear = new int[] {defaultYear};
        int[] selectedMonth = {Calendar.AUGUST};
        NumberPicker numberPicker = view.findViewById(R.id.ewc_numberPicker);
        View okView = view.findViewById(R.id.ewc_ok);
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the listener first means a second tap before the dismissal completes
                // cannot call onConfirm again.
                okView.setOnClickListener(null);
                // Maps raw picker values back to real ones: month value 9 lies past the label slot
                // and becomes index 8, and a year value of currentYear - 10 becomes currentYear -
                // 11.
                int month = selectedMonth[0] > Calendar.AUGUST ? selectedMonth[0] - 1 : selectedMonth[0];
                int year = selectedYear[0] > defaultYear ? selectedYear[0] - 1 : selectedYear[0];
                int age = currentYear - year;
                // Subtracts one when the chosen month index is at or after the current one. For
                // example, with the current month at index 3 and year currentYear - 11, month
                // index 8 yields age 10 and month index 1 yields 11.
                if (month >= currentMonth) {
                    age--;
                }
                dialog.dismiss();
                callback.onConfirm(age);
            }
        };
        okView.setOnClickListener(okListener);

        String[] months = new String[12];
        for (int i = 0; i < months.length; i++) {
            months[i] = DateUtils.getMonthString(i, DateUtils.LENGTH_MEDIUM);
        }

        final String monthLabel = context.getString(R.string.ewc_month);
        numberPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Value 7 (Calendar.AUGUST) is the label slot; values 0 to 6 map straight to
                // months, and values 8 to 12 map to months 7 to 11.
                return value == Calendar.AUGUST ? monthLabel : months[value > Calendar.AUGUST ? value - 1 : value];
            }
        });
        numberPicker.setMinValue(0);
        // Thirteen values: twelve months plus the label slot.
        numberPicker.setMaxValue(months.length);
        numberPicker.setValue(Calendar.AUGUST);
        updateText(numberPicker);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedMonth[0] = newVal;
                okView.setEnabled(newVal != Calendar.AUGUST && selectedYear[0] != defaultYear);
            }
        });

        numberPicker = view.findViewById(R.id.ewc_numberPicker2);
        final String yearLabel = context.getString(R.string.ewc_year);
        numberPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value == defaultYear ? yearLabel : String.valueOf(value > defaultYear ? value - 1 : value);
            }
        });
        // Gives 101 values. With the label at currentYear - 29, the displayed years run from
        // currentYear - 100 to currentYear - 1.
        numberPicker.setMinValue(currentYear - 100);
        numberPicker.setMaxValue(currentYear);
        numberPicker.setValue(defaultYear);
        updateText(numberPicker);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedYear[0] = newVal;
                okView.setEnabled(selectedMonth[0] != Calendar.AUGUST && newVal != defaultYear);
            }
        });

        dialog.show();
    }

    /**
     * Removes any input filters and sets TYPE_NULL on the picker's TextView children, so the inner
     * text field takes no typed input.
     */
    private static void updateText(NumberPicker picker) {
        int childCount = picker.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = picker.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                textView.setFilters(new InputFilter[]{});
                textView.setInputType(InputType.TYPE_NULL);
            }
        }
    }

}
