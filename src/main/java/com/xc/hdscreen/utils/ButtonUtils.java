package com.xc.hdscreen.utils;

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
        long now = System.currentTimeMillis();
        boolean fast = viewId == lastViewId && now - lastClickTime < INTERVAL_MS;
        lastViewId = viewId;
        lastClickTime = now;
        return fast;
    }
}
