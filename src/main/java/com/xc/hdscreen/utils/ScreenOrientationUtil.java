/*
 * Keeps one process-wide instance that follows the device sensor for at most one activity at a
 * time: start registers an orientation listener and stop removes it. The sensor angle is sorted
 * into three bands with dead zones between them, and the activity's requested orientation is set
 * only when the band changes. The activity is held weakly, and the listener stops itself once that
 * activity is gone or finishing.
 */
package com.xc.hdscreen.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

/**
 * Turns the player screens with the device: while started, the activity follows the sensor
 * between portrait and the two landscape orientations.
 */
public class ScreenOrientationUtil {

    private static final ScreenOrientationUtil INSTANCE = new ScreenOrientationUtil();

    private OrientationEventListener listener;
    private WeakReference<Activity> activityRef;
    /**
     * Last orientation handed to the activity; each new band is compared with it so
     * setRequestedOrientation runs only on a change.
     */
    private int requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private ScreenOrientationUtil() {
    }

    public static ScreenOrientationUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Starts following the sensor for this activity (replaces an earlier one).
     */
    public void start(Activity activity) {
        if (activity == null) {
            return;
        }
        stop();
        activityRef = new WeakReference<>(activity);
        // Seeded from the activity, so a first reading that matches its current orientation causes
        // no call.
        requested = activity.getRequestedOrientation();
        listener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                int wanted;
                // Example: 90 degrees gives reverse landscape, 270 gives landscape, 10 or 350 give
                // portrait, while 45 or 180 fall in no band and change nothing.
                if (orientation >= 60 && orientation <= 120) {
                    // Top of the device turned right.
                    wanted = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (orientation >= 240 && orientation <= 300) {
                    wanted = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if (orientation <= 30 || orientation >= 330) {
                    wanted = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    // Between the zones: keep the current orientation.
                    return;
                }
                Activity current = activityRef == null ? null : activityRef.get();
                if (current == null || current.isFinishing()) {
                    stop();
                    return;
                }
                if (wanted != requested) {
                    requested = wanted;
                    current.setRequestedOrientation(wanted);
                }
            }
        };
        // Without a usable sensor the listener is never enabled; stop still clears it.
        if (listener.canDetectOrientation()) {
            listener.enable();
        }
    }

    public void stop() {
        if (listener != null) {
            listener.disable();
            listener = null;
        }
        activityRef = null;
    }
}
