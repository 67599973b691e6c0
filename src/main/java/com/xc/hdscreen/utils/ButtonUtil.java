package com.xc.hdscreen.utils;

/**
 * Click debounce of the older screens: the one of ButtonUtils.
 */
public class ButtonUtil {

    /** True when the view with this id was clicked again within the interval. */
    public static boolean isFastDoubleClick(int viewId) {
        return ButtonUtils.isFastDoubleClick(viewId);
    }
}
