package com.xc.hdscreen.utils;

import android.util.Log;

/**
 * Debug log of the older screens.
 */
public class DebugUtil {

    private static final boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
