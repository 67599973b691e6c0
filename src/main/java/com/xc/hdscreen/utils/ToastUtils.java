package com.xc.hdscreen.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helpers of both screen generations.
 */
public class ToastUtils {

    public static void ToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
