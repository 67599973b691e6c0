package com.xc.hdscreen.utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Weekday and disk size helpers of the device detail screens.
 */
public class DateToWeekUtil {

    /**
     * @return today's weekday, 0 = Sunday … 6 = Saturday
     */
    public static int DataToWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /**
     * Formats a disk capacity given in MB, e.g. 512 → "512MB", 30720 → "30.00GB".
     */
    public static String getPrintSize(long sizeMb) {
        if (sizeMb < 1024) {
            return sizeMb + "MB";
        }
        double gb = sizeMb / 1024.0;
        if (gb < 1024) {
            return String.format(Locale.ROOT, "%.2fGB", gb);
        }
        return String.format(Locale.ROOT, "%.2fTB", gb / 1024.0);
    }
}
