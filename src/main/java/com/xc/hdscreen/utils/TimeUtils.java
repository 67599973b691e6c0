package com.xc.hdscreen.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers of the newer screens.
 */
public class TimeUtils {

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * @param millis  time in milliseconds
     * @param pattern SimpleDateFormat pattern, e.g. "HH:mm:ss"
     */
    public static String getDateToString(Long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * @param millis time in milliseconds, as text
     * @return the day, "yyyy-MM-dd" (used as section key and label)
     */
    public static String getStringToDate(String millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(Long.parseLong(millis.trim())));
    }

    /**
     * @param time seconds or milliseconds since 1970, as text (server times are in seconds)
     * @return "yyyy-MM-dd HH:mm:ss"
     */
    public static String timedate(String time) {
        long value = Long.parseLong(time.trim());
        // Second counts have at most 11 digits until the year 5138.
        if (value < 100000000000L) {
            value *= 1000;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(value));
    }
}
