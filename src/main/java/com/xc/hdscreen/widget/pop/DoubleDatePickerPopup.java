/*
 * Shows two 24-hour TimePickers filled from "HH:mm" strings and reads them back as zero-padded
 * "HH:mm" strings. The pickers and the confirm view are bound in initViews, which createPopup()
 * calls. So getStartTimeText, getEndTimeText and sureTextOnClickListener must follow
 * createPopup().
 */
package com.xc.hdscreen.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import java.util.Locale;

import com.xc.hdscreen.R;

/**
 * Picks a start and an end time of day ("HH:mm"). Cancel closes the popup; the confirm action is
 * set by the caller, which reads getStartTimeText()/getEndTimeText().
 */
public class DoubleDatePickerPopup extends EasyPopup {

    private final String startTime;
    private final String endTime;
    private TimePicker startPicker;
    private TimePicker endPicker;
    private View sure;

    /**
     * @param startTime initial start, "HH:mm" (seconds, if present, are ignored)
     * @param endTime   initial end, "HH:mm"
     */
    public DoubleDatePickerPopup(Context context, String startTime, String endTime) {
        super(context);
        this.startTime = startTime;
        this.endTime = endTime;
        setContentView(R.layout.pop_double_date_picker, dialogWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initViews(View view) {
        startPicker = view.findViewById(R.id.start_time_picker);
        endPicker = view.findViewById(R.id.end_time_picker);
        sure = view.findViewById(R.id.sure);
        setTime(startPicker, startTime);
        setTime(endPicker, endTime);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Splits on ':' and reads at most the first two fields. So "08:30:15" gives 08:30 and "8"
     * gives 08:00. Null gives 00:00, and so does an empty or non-numeric string, because parsing
     * it throws.
     */
    private static void setTime(TimePicker picker, String time) {
        picker.setIs24HourView(true);
        int hour = 0;
        int minute = 0;
        if (time != null) {
            String[] parts = time.trim().split(":");
            try {
                hour = Integer.parseInt(parts[0]);
                if (parts.length > 1) {
                    minute = Integer.parseInt(parts[1]);
                }
            } catch (NumberFormatException e) {
                // Both values are reset, so a bad minute also discards a good hour: "08:xx" shows
                // 00:00.
                hour = 0;
                minute = 0;
            }
        }
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    private static String getTime(TimePicker picker) {
        // Locale.ROOT keeps ASCII digits whatever the device language; hour 9 and minute 5 become
        // "09:05".
        return String.format(Locale.ROOT, "%02d:%02d", picker.getHour(), picker.getMinute());
    }

    public String getStartTimeText() {
        return getTime(startPicker);
    }

    public String getEndTimeText() {
        return getTime(endPicker);
    }

    public void sureTextOnClickListener(View.OnClickListener listener) {
        sure.setOnClickListener(listener);
    }
}
