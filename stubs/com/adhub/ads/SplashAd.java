/*
 * Stand-in for the AdHub ad SDK's splash ad (com.adhub.ads, not served by the registries). No ad
 * can be had, so right after it is made it reports on the main thread that the ad failed to load
 * (the splash screen then goes on); cancel drops that report if the screen is already gone.
 */
package com.adhub.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class SplashAd {

    /** error code reported when no ad is available */
    public static final int ERROR_NO_AD = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable failure;

    public SplashAd(Activity activity, FrameLayout container, View skipView, String positionId,
                    final AdListener listener, int totalTime) {
        failure = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_NO_AD);
                }
            }
        };
        handler.post(failure);
    }

    public void cancel(Context context) {
        handler.removeCallbacks(failure);
    }
}
