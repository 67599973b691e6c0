package com.xc.hdscreen.legacyvideo;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TabHost;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.ui.ImageActivity;
import com.xc.hdscreen.ui.LodingActivity;
import com.xc.hdscreen.ui.LoginActivity;
import com.xc.hdscreen.ui.PotalActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Steps the generation-B video tests repeat. */
final class VideoSteps {

    private VideoSteps() {
    }

    /** The shown view with this id in any window (popups first, the newest first), or null. */
    @SuppressWarnings("unchecked")
    static <T extends View> T inWindows(int id) {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object global = g.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> roots = new ArrayList<>((List<View>) f.get(global));
            for (int i = roots.size() - 1; i >= 0; i--) {
                View v = roots.get(i).findViewById(id);
                if (v != null && v.isShown()) {
                    return (T) v;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the shown view with this id in any window (a player's tool bars are popups). */
    static void tap(AppDriver driver, int id) {
        View v = inWindows(id);
        if (v == null) {
            throw new AssertionError("no shown view " + RuntimeEnvironment.getApplication().getResources()
                    .getResourceEntryName(id) + " over " + driver.front().getClass().getSimpleName());
        }
        v.performClick();
        driver.settle(300);
    }

    /** A finger taps the view in its middle (the window hands the touch down to it). */
    static void touch(AppDriver driver, View v) {
        press(v);
        driver.settle(400);
    }

    /** Two quick taps on the view in its middle. */
    static void doubleTouch(AppDriver driver, View v) {
        press(v);
        driver.settle(50);
        press(v);
        driver.settle(400);
    }

    private static void press(View v) {
        finger(v, MotionEvent.ACTION_DOWN);
        finger(v, MotionEvent.ACTION_UP);
    }

    /** A finger goes down on (or up from) the view's middle, through its window. */
    static void finger(View v, int action) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
    }

    /** A finger drags the view sideways by dx pixels. */
    static void drag(AppDriver driver, View v, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = dx < 0 ? v.getWidth() - 10 : 10;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
        driver.settle(500);
    }

    /** The picture a player view shows (the player stand-in names it), or null. */
    static String picture(View frame) {
        if (frame instanceof GLPlayView) {
            CharSequence d = frame.getContentDescription();
            return d == null ? null : d.toString();
        }
        if (frame instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) frame).getChildCount(); i++) {
                String p = picture(((ViewGroup) frame).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Files in the app's storage folder p2p/<dir>, sorted. */
    static List<String> files(String dir) {
        String[] names = new File(Environment.getExternalStorageDirectory(), "p2p/" + dir).list();
        List<String> list = new ArrayList<>(names == null ? Collections.<String>emptyList() : Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    /** On the home screen: the about tab, then its pictures row. */
    static void openPictures(AppDriver driver) {
        TabHost tabs = driver.find(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        driver.settle(500);
        driver.click(R.id.image_row);
        if (!driver.waitFor(() -> driver.front() instanceof ImageActivity, 5000)) {
            throw new AssertionError("no pictures screen: " + driver.front());
        }
        driver.settle(500);
    }

    /** From the start screen to the login screen. */
    static void openLogin(AppDriver driver) {
        driver.launch(LodingActivity.class);
        if (!driver.waitFor(() -> driver.front() instanceof LoginActivity, 10000)) {
            throw new AssertionError("no login screen: " + driver.front());
        }
    }

    /** From the start screen: the account logs in and the home tab shows its devices. */
    static void login(AppDriver driver, String user, String password) {
        openLogin(driver);
        driver.type(R.id.userName, user);
        driver.type(R.id.passWord, password);
        driver.click(R.id.loginAction);
        if (!driver.waitFor(() -> driver.front() instanceof PotalActivity, 10000)) {
            throw new AssertionError("not logged in: " + driver.front());
        }
        driver.settle(1000);
    }

    /** On the home tab: the row of the device that shows this name. */
    static View deviceRow(AppDriver driver, String name) {
        ExpandableListView list = driver.find(R.id.dev_listview);
        if (!driver.waitFor(() -> {
            for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
                list.expandGroup(g);
            }
            return rowOf(list, name) >= 0;
        }, 5000)) {
            throw new AssertionError("no device " + name);
        }
        return list.getChildAt(rowOf(list, name) - list.getFirstVisiblePosition());
    }

    /** On the home tab: taps the device row that shows this name. */
    static void tapDevice(AppDriver driver, String name) {
        View row = deviceRow(driver, name);
        ExpandableListView list = driver.find(R.id.dev_listview);
        int pos = rowOf(list, name);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        driver.settle(500);
    }

    private static int rowOf(ExpandableListView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.withText(list.getChildAt(i), name) != null) {
                long p = list.getExpandableListPosition(list.getFirstVisiblePosition() + i);
                if (ExpandableListView.getPackedPositionType(p) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    return list.getFirstVisiblePosition() + i;
                }
            }
        }
        return -1;
    }
}
