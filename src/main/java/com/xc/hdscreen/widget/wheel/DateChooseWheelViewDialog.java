/*
 * Builds a date and time picker dialog in code, with five equal-width wheels for year, month, day,
 * hour and minute, a title line, and Cancel and OK buttons. Every view and the dialog are made in
 * the constructor, so the title can be set and the dialog shown at any time after. Changing the
 * year or month re-fits the day wheel to that month's length. OK closes the dialog and passes the
 * five wheel values to the callback as one zero-padded string.
 */
package com.xc.hdscreen.widget.wheel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time picker dialog with wheels for year, month, day, hour and minute. The picked
 * time is handed to the callback as "yyyy-MM-dd-HH-mm".
 */
public class DateChooseWheelViewDialog {

    private final Context context;
    private final DateChooseInterface dateChooseInterface;
    private final Dialog dialog;
    private final TextView titleView;
    private final NumberPicker yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;

    public DateChooseWheelViewDialog(Context context, DateChooseInterface dateChooseInterface) {
        this.context = context;
        this.dateChooseInterface = dateChooseInterface;
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 12dp of padding to pixels; at density 2.0 this is 24px.
        int pad = (int) (12 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(17);
        titleView.setTextColor(Color.BLACK);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // The year wheel covers the ten years before the current one up to the current one and
        // starts on the current year; for year Y the range is Y-10 to Y.
        yearWheel = addWheel(wheels, year - 10, year, year);
        // Calendar counts months from 0, so 1 is added to show 1 to 12.
        monthWheel = addWheel(wheels, 1, 12, now.get(Calendar.MONTH) + 1);
        // At first the day range comes from the current month's length; after that only the
        // listener below changes it.
        dayWheel = addWheel(wheels, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_MONTH));
        hourWheel = addWheel(wheels, 0, 23, now.get(Calendar.HOUR_OF_DAY));
        minuteWheel = addWheel(wheels, 0, 59, now.get(Calendar.MINUTE));
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // the day wheel follows the month's length
        NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Clearing removes the current time's fields, so only the chosen year and month,
                // with day 1, decide the month's length.
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
                int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // The day is clamped before the range is narrowed: day 31 picked, then a 30-day
                // month chosen, gives day 30 and a maximum of 30; a longer month widens the range
                // again.
                if (dayWheel.getValue() > max) {
                    dayWheel.setValue(max);
                }
                dayWheel.setMaxValue(max);
            }
        };
        // The year listens too, because February's length depends on the year.
        yearWheel.setOnValueChangedListener(monthChanged);
        monthWheel.setOnValueChangedListener(monthChanged);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        Button sure = new Button(context);
        sure.setText(android.R.string.ok);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(sure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView, which is why it comes
        // first.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Locale.US keeps ASCII digits; month 3, day 9, hour 7 and minute 5 come out as
                // "-03-09-07-05" after the year.
                String time = String.format(Locale.US, "%04d-%02d-%02d-%02d-%02d",
                        yearWheel.getValue(), monthWheel.getValue(), dayWheel.getValue(),
                        hourWheel.getValue(), minuteWheel.getValue());
                // With no callback, OK only closes the dialog; the second argument is always true
                // because hour and minute are always included.
                if (DateChooseWheelViewDialog.this.dateChooseInterface != null) {
                    DateChooseWheelViewDialog.this.dateChooseInterface.getDateTime(time, true);
                }
            }
        });
    }

    private NumberPicker addWheel(LinearLayout parent, int min, int max, int value) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        // Blocks focus from reaching the picker's inner text field, so values are chosen by
        // scrolling rather than by typing.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void setDateDialogTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The same dialog is reused, so showing it again keeps the wheel values picked last time.
     */
    public void showDateChooseDialog() {
        dialog.show();
    }

    public interface DateChooseInterface {
        /**
         * @param time            "yyyy-MM-dd-HH-mm"
         * @param longOrShortTime true when the time includes hour and minute
         */
        void getDateTime(String time, boolean longOrShortTime);
    }
}
