package com.xc.hdscreen.play;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.AddDevicePlayActivity;
import com.xc.hdscreen.ui.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.Cameras;
import standin.DeviceRoutes;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Steps the live view, playback and serial-number tests repeat. */
public final class PlaySteps {

    private PlaySteps() {
    }

    /** A new user whose account holds these cameras: first start, storage allowed, logged in. */
    public static void loggedInWith(AppDriver driver, String account, Cameras.Camera... cameras) {
        AppDriver.server().addAccount(account, "secret1");
        for (Cameras.Camera c : cameras) {
            DeviceRoutes.of(AppDriver.server()).bind(account, c.serial, null);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO");
        driver.startFresh();
        driver.login(account, "secret1");
    }

    /** From the main screen: a drawer entry, the player's "+" tile, the whole default group chosen. */
    public static void playDefaultGroup(AppDriver driver, int drawerEntry, int playerView) {
        openChooser(driver, drawerEntry, playerView);
        chooserRow(driver, "Default group").findViewById(R.id.nvr_choose_img).performClick();
        driver.settle(300);
        confirmChooser(driver);
    }

    /** From the main screen: a drawer entry, the player's "+" tile, until the chooser lists the default group. */
    static void openChooser(AppDriver driver, int drawerEntry, int playerView) {
        driver.click(drawerEntry);
        chooserFromTile(driver, driver.find(playerView), 0.1f, 0.1f);
    }

    /** Taps the player's "+" tile at this fraction of its size, until the chooser lists the default group. */
    static void chooserFromTile(AppDriver driver, View player, float fx, float fy) {
        tap(driver, player, fx, fy);
        if (!driver.waitFor(() -> driver.front() instanceof AddDevicePlayActivity
                && AppDriver.rowWith(driver.find(R.id.device_list), "Default group") != null, 5000)) {
            throw new AssertionError("no device chooser with the default group: " + driver.front());
        }
    }

    /** The chooser's row (group, device or channel) that shows this text, scrolled into view. */
    static View chooserRow(AppDriver driver, String text) {
        RecyclerView list = driver.find(R.id.device_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            driver.settle(50);
            View row = AppDriver.rowWith(list, text);
            if (row != null) {
                return row;
            }
        }
        throw new AssertionError("no chooser row " + text);
    }

    /** The chooser's confirm button, back on the main screen with the chosen windows. */
    static void confirmChooser(AppDriver driver) {
        driver.click(R.id.add_device);
        driver.waitFor(() -> driver.front() instanceof MainActivity, 3000);
        driver.settle(1000);
    }

    /** A finger tap at a fraction of the view's size; the single tap is confirmed after settling. */
    static void tap(AppDriver driver, View view, float fx, float fy) {
        touch(view, fx, fy, fx, fy);
        driver.settle(600);
    }

    /** A quick horizontal swipe across the view: to the left shows the next page. */
    static void swipe(AppDriver driver, View view, boolean toLeft) {
        touch(view, toLeft ? 0.9f : 0.1f, 0.5f, toLeft ? 0.1f : 0.9f, 0.5f);
        driver.settle(600);
    }

    private static void touch(View view, float fx, float fy, float tx, float ty) {
        long t = SystemClock.uptimeMillis();
        int w = view.getWidth();
        int h = view.getHeight();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * fx, h * fy, 0);
        MotionEvent move = MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * (fx + tx) / 2, h * (fy + ty) / 2, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, w * tx, h * ty, 0);
        view.dispatchTouchEvent(down);
        if (fx != tx || fy != ty) {
            view.dispatchTouchEvent(move);
        }
        view.dispatchTouchEvent(up);
        down.recycle();
        move.recycle();
        up.recycle();
    }

    /** The popup shown last, if it still shows. */
    static PopupWindow shownPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** Taps the view with this id in the popup shown last. */
    static void popupClick(AppDriver driver, int id) {
        PopupWindow popup = shownPopup();
        if (popup == null) {
            throw new AssertionError("no popup shown");
        }
        popup.getContentView().findViewById(id).performClick();
        driver.settle(300);
    }

    /** Time between two taps: the record and snapshot buttons drop a tap within 500 ms of the last. */
    static void pause() {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** The view with this id inside the content fragment with this tag of the activity in front, or null. */
    static <T extends View> T inFragment(AppDriver driver, String tag, int id) {
        Fragment f = ((FragmentActivity) driver.front()).getSupportFragmentManager().findFragmentByTag(tag);
        if (f == null || f.getView() == null) {
            return null;
        }
        return f.getView().findViewById(id);
    }

    /** The text of the view with this id in the activity in front, or null when it has none. */
    static String text(AppDriver driver, int id) {
        TextView v = driver.front().findViewById(id);
        return v == null ? null : v.getText().toString();
    }

}
