package com.xc.hdscreen.device;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Cameras;
import standin.DeviceRoutes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the device management tests repeat, taken as a user takes them. */
final class DeviceSteps {

    static final String PWD = "secret12";
    private static final AtomicInteger next = new AtomicInteger();

    private DeviceSteps() {
    }

    /** A new account on the platform; its name is unique in this run. */
    static String newAccount() {
        String a = "dev" + System.nanoTime() % 100000 + "-" + next.incrementAndGet() + "@mail.test";
        AppDriver.server().addAccount(a, PWD);
        return a;
    }

    /** A new camera (unique serial) bound to the account in the default group. */
    static Cameras.Camera bind(String account, String type, int channels, String name) {
        Cameras.Camera c = Cameras.add(type.toUpperCase() + System.nanoTime() % 1000000 + next.incrementAndGet(),
                type, channels);
        c.name = name;
        DeviceRoutes.of(AppDriver.server()).bind(account, c.serial, null);
        return c;
    }

    static DeviceRoutes routes() {
        return DeviceRoutes.of(AppDriver.server());
    }

    /** First start, login, then the drawer's device manager; waits until the list shows text. */
    static void openManager(AppDriver d, String account, String waitText) {
        d.startFresh();
        d.login(account, PWD);
        d.click(R.id.dev_manager);
        assertTrue("list shows " + waitText, d.waitFor(() -> row(d, waitText) != null, 8000));
        // the list loads more than once (cache, then each platform answer): let it settle
        d.settle(1000);
    }

    /** The account's device manager with its default group opened. */
    static void openDefaultGroup(AppDriver d, String account) {
        openManager(d, account, "Default group");
        toggle(d, "Default group");
    }

    static RecyclerView list(AppDriver d) {
        return d.find(R.id.device_list);
    }

    /** The row of the device list that shows this text, or null. */
    static View row(AppDriver d, String text) {
        return row(list(d), text);
    }

    /** The row of a list that shows this text, or null. */
    static View row(ViewGroup list, String text) {
        return AppDriver.rowShowing(list, text);
    }

    /** The visible texts of the device list, row by row (rows joined by " | ", views by ","). */
    static String rows(AppDriver d) {
        RecyclerView list = list(d);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getChildAt(i), texts);
            out.add(String.join(",", texts));
        }
        return String.join(" | ", out);
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps a group row (opens or closes it) and lets the list redraw. */
    static void toggle(AppDriver d, String group) {
        row(d, group).performClick();
        d.settle(300);
    }

    /** Taps the info button of a device row: the device's own page. */
    static void openDevice(AppDriver d, String name) {
        row(d, name).findViewById(R.id.device_info).performClick();
        d.settle(1000);
    }

    /** In the popup shown last: types the text in its field and taps its confirm button. */
    static void confirmPopup(AppDriver d, String text) {
        View p = popup();
        if (text != null) {
            ((TextView) p.findViewById(R.id.pop_edit)).setText(text);
        }
        p.findViewById(R.id.sure).performClick();
        d.settle(1000);
    }

    /** A finger held on the row until it lifts, moved over the other row, then let go. */
    static void drag(AppDriver d, View from, View to) {
        RecyclerView list = list(d);
        float x = from.getX() + from.getWidth() / 2f;
        float y = from.getY() + from.getHeight() / 2f;
        float endY = to.getY() + to.getHeight() * 0.9f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        d.settle(1000);
        for (int i = 1; i <= 10; i++) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y + (endY - y) * i / 10, 0));
            d.settle(50);
        }
        long up = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, endY, 0));
        d.settle(1500);
    }

    /** The content of the popup window shown last. */
    static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null ? null : p.getContentView();
    }
}
