package com.xc.hdscreen.utils;

import android.content.Context;

/**
 * dp to pixel conversion (value first; DensityUtils has the other order).
 */
public class SizeUtils {

    public static int dp2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
