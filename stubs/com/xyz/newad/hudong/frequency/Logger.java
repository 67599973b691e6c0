/*
 * Stand-in for the ad SDK's logger (com.xyz.newad.hudong.frequency.Logger, not served by the
 * registries): writes to the Android log.
 */
package com.xyz.newad.hudong.frequency;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
