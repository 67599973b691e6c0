package com.xc.hdscreen.utils;

import android.content.Context;

/**
 * dp to pixel conversion (context first; SizeUtils has the other order).
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
