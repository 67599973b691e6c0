package com.xc.hdscreen.media;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.SNPlayActivity;

/** Steps the demo and local media tests repeat. */
final class MediaSteps {

    private MediaSteps() {
    }

    /** A finger pulling view down from its top, as to refresh it. */
    static void pullDown(AppDriver driver, View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float[] ys = {20, 60, 200, 500};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
        driver.settle(300);
    }

    /** From the main screen: the drawer's serial login, a device played by its serial. */
    static void playBySerial(AppDriver driver, String serial) {
        driver.click(R.id.serial_login);
        driver.type(R.id.snInput, serial);
        driver.type(R.id.deviceUser, "admin");
        driver.type(R.id.devicepassWord, "admin");
        driver.click(R.id.snLoginAction);
        driver.waitFor(() -> driver.front() instanceof SNPlayActivity, 10000);
    }

    /** From the main screen: drawer header, Mine, the local pictures and videos. */
    static void openLocalMedia(AppDriver driver) {
        if (!(driver.front() instanceof MainActivity)) {
            throw new AssertionError("not on the main screen: " + driver.front());
        }
        driver.click(R.id.head_img_layout);
        driver.click(R.id.img_set);
    }
}
