package com.xc.hdscreen.utils;

/**
 * Click debounce of the older screens.
 */
public class ButtonUtil {

    /** Clicks of the same view closer than this are repeats. */
    private static final long INTERVAL = 500;

    private static long lastClickTime = 0;

    private static int lastViewId = -1;

    /** True when the view with this id was clicked again within the interval. */
    public static synchronized boolean isFastDoubleClick(int viewId) {
        long now = System.currentTimeMillis();
        boolean fast = viewId == lastViewId && now - lastClickTime < INTERVAL;
        lastViewId = viewId;
        lastClickTime = now;
        return fast;
    }
}
