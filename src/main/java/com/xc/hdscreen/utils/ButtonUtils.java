package com.xc.hdscreen.utils;

import android.os.SystemClock;

/**
 * Click debounce for the newer screens.
 */
public class ButtonUtils {

    private static final long INTERVAL_MS = 500;
    private static long lastClickTime = 0;
    private static int lastViewId = -1;

    /**
     * @return true when the same view was clicked again within the interval; the caller then
     * ignores the click
     */
    public static synchronized boolean isFastDoubleClick(int viewId) {
        // uptime, the clock the app's handlers and input run on (the wall clock can jump)
        long now = SystemClock.uptimeMillis();
        boolean fast = viewId == lastViewId && now >= lastClickTime && now - lastClickTime < INTERVAL_MS;
        lastViewId = viewId;
        lastClickTime = now;
        return fast;
    }
}
