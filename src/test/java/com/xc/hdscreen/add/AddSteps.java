package com.xc.hdscreen.add;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.AddDeviceSettingActivity;
import com.xc.hdscreen.ui.activity.ChooseGroupActivity;
import com.xc.hdscreen.ui.activity.MainActivity;

import com.xc.p2pVideo.NativeMediaPlayer;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Cameras;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the add-device tests repeat, taken as a user takes them. */
final class AddSteps {

    private static final AtomicInteger next = new AtomicInteger();

    /** App time a step may take: the workers run in real time, and the machine may be busy. */
    static final long WAIT = 40000;

    private AddSteps() {
    }

    /** A serial number no test has used yet in this run (14 characters, as the bind screen keeps). */
    static String newSerial() {
        return String.format("%07d%07d", System.nanoTime() % 10000000, next.incrementAndGet());
    }

    /** Only the test's own cameras: other tests' are gone, and a new app process knows no LAN device yet. */
    static void newLan() {
        Cameras.clear();
        NativeMediaPlayer.JniDeleteAllLocalDevices();
    }

    static boolean loggedIn() {
        return "true".equals(BitdogInterface.getInstance().getData("islogin"));
    }

    /** A new account on the platform, first start, login; ends on the device manager page. */
    static String loggedInDeviceManager(AppDriver d) {
        String account = "add" + System.nanoTime() % 100000 + "-" + next.incrementAndGet() + "@mail.test";
        AppDriver.server().addAccount(account, "secret77");
        fresh(d);
        d.login(account, "secret77");
        assertTrue(d.waitFor(() -> d.front() instanceof MainActivity && loggedIn(), WAIT));
        openDeviceManager(d);
        return account;
    }

    /**
     * On the add-device settings screen: the name typed, "Default group" chosen, commit; back on
     * the main screen.
     */
    static void finishAdding(AppDriver d, String name) {
        assertTrue(d.waitFor(() -> d.front() instanceof AddDeviceSettingActivity, WAIT));
        d.click(R.id.device_name_layout);
        confirmPopup(d, R.id.pop_edit, name);
        d.click(R.id.group_layout);
        assertTrue(d.waitFor(() -> d.front() instanceof ChooseGroupActivity
                && rows(d.find(R.id.device_list)).contains("Default group"), WAIT));
        tapRow(d, d.find(R.id.device_list), "Default group");
        d.click(R.id.title_right_text);
        assertTrue(d.waitFor(() -> d.front() instanceof AddDeviceSettingActivity, WAIT));
        d.click(R.id.commit);
        assertTrue(d.waitFor(() -> d.front() instanceof MainActivity, WAIT));
    }

    /** A first start as a new user, on to the main screen. */
    static void fresh(AppDriver d) {
        d.startFresh();
        assertTrue(d.waitFor(() -> d.front() instanceof MainActivity, WAIT));
    }

    /** From the main screen: the drawer's device manager entry. */
    static void openDeviceManager(AppDriver d) {
        d.click(R.id.dev_manager);
        assertTrue(d.waitFor(() -> {
            Fragment f = ((FragmentActivity) d.front()).getSupportFragmentManager()
                    .findFragmentByTag("mainac_device_manager_fg");
            return f != null && f.isAdded() && !f.isHidden();
        }, WAIT));
    }

    /** On the device manager page: "add device", then the popup's entry with this id. */
    static void addBy(AppDriver d, int entry) {
        assertTrue(d.front() instanceof MainActivity);
        d.click(R.id.add_device);
        View row = popup().getContentView().findViewById(entry);
        assertTrue(row.getVisibility() == View.VISIBLE);
        row.performClick();
        d.settle(300);
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The texts shown under root, lists included. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Taps the view under root that shows this text (a button, a row). */
    static void tapText(AppDriver d, View root, String text) {
        View v = AppDriver.withShownText(root, text);
        if (v == null) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        d.settle(300);
    }

    static void tapText(AppDriver d, String text) {
        tapText(d, d.front().getWindow().getDecorView(), text);
    }

    /** The text typed into the field with this id in the latest popup, then its confirm button. */
    static void confirmPopup(AppDriver d, int field, String text) {
        View content = popup().getContentView();
        ((TextView) content.findViewById(field)).setText(text);
        content.findViewById(R.id.sure).performClick();
        d.settle(300);
    }

    /** The texts of the rows the list shows. */
    static List<String> rows(RecyclerView list) {
        layOut(list);
        return texts(list);
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /** Taps the view with this id inside the row of the list that shows this text. */
    static void tapInRow(AppDriver d, RecyclerView list, String text, int id) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                row.findViewById(id).performClick();
                d.settle(300);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** Taps the row of the list that shows this text. */
    static void tapRow(AppDriver d, RecyclerView list, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                View target = clickable(row);
                target.performClick();
                d.settle(300);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    private static View clickable(View v) {
        if (v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = clickable(g.getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }
}
