package com.xc.hdscreen.cloud;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import standin.Cameras;
import standin.DeviceRoutes;

import static org.robolectric.Shadows.shadowOf;

/** Steps the cloud storage, plan, alarm message and download tests repeat. */
final class CloudSteps {

    static final String ACCOUNT = "cloud@example.com";
    static final String PASSWORD = "secret1";

    private CloudSteps() {
    }

    /** The platform holds the account with the camera bound to it. */
    static DeviceRoutes seed(String serial) {
        AppDriver.server().addAccount(ACCOUNT, PASSWORD);
        if (Cameras.get(serial) == null) {
            Cameras.add(serial, "ipc", 1).name = "Cam " + serial;
        }
        DeviceRoutes d = DeviceRoutes.of(AppDriver.server());
        if (!ACCOUNT.equals(d.owner(serial))) {
            d.bind(ACCOUNT, serial, null);
        }
        return d;
    }

    /** First start (storage allowed when the main screen asks), login, then the drawer header's Mine page. */
    static void openMine(AppDriver driver) {
        driver.startFresh();
        allowAsked(driver);
        driver.login(ACCOUNT, PASSWORD);
        if (!(driver.front() instanceof MainActivity)) {
            throw new AssertionError("not on the main screen: " + driver.front());
        }
        driver.click(R.id.head_img_layout);
    }

    /** From the main screen: the device list, the device's row expanded in its group, its page. */
    static void openDevicePage(AppDriver driver, String deviceName) {
        driver.click(R.id.dev_manager);
        ViewGroup list = driver.find(R.id.device_list);
        driver.waitFor(() -> AppDriver.rowShowing(list, "Default group") != null, 20000);
        AppDriver.rowShowing(list, "Default group").performClick();
        driver.settle(300);
        View row = scrollTo(driver, list, deviceName);
        if (row == null) {
            throw new AssertionError("no device row " + deviceName);
        }
        row.findViewById(R.id.device_info).performClick();
        driver.settle(500);
    }

    /** On the service page: the cloud storage terms agreed, when asked. */
    static void agreeTerms(AppDriver driver) {
        // the popup is posted until the page is laid out
        if (driver.waitFor(() -> inWindows(R.id.pop_content) != null, 5000)) {
            tap(driver, R.id.sure);
        }
    }

    /** On the service page: the package row's price tapped and the plan with this title picked. */
    static void choosePlan(AppDriver driver, String pack, String plan) {
        ViewGroup orders = driver.find(R.id.order_list);
        driver.waitFor(() -> AppDriver.rowShowing(orders, pack) != null, 20000);
        scrollTo(driver, orders, pack).findViewById(R.id.order_pay).performClick();
        driver.settle(300);
        ViewGroup types = (ViewGroup) inWindows(R.id.detail_type_lv);
        scrollTo(driver, types, plan).findViewById(R.id.could_type_tv).performClick();
        driver.settle(1000);
    }

    /** From the main screen: the device's service page, the free 30-day plan claimed, back to the main screen. */
    static void claimFreePlan(AppDriver driver, String deviceName) {
        openDevicePage(driver, deviceName);
        driver.click(R.id.service_privilege);
        agreeTerms(driver);
        choosePlan(driver, "7-day cycle cloud storage", "30 days");
        driver.back();
        driver.back();
        driver.waitFor(() -> driver.front() instanceof MainActivity, 20000);
    }

    /** The user allows what the system's permission dialog in front asks, if one does. */
    static void allowAsked(AppDriver driver) {
        Activity a = driver.front();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        if (asked == null) {
            return;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        driver.settle(300);
    }

    /** From the main screen: Mine, the cloud devices (terms agreed if asked), the device's recordings. */
    static void openRecordings(AppDriver driver, String deviceName) {
        driver.click(R.id.head_img_layout);
        driver.click(R.id.cloud_device);
        agreeTerms(driver);
        ViewGroup devices = driver.find(R.id.cloud_service_recycle);
        driver.waitFor(() -> AppDriver.rowShowing(devices, deviceName) != null, 20000);
        AppDriver.rowShowing(devices, deviceName).performClick();
        driver.settle(300);
        ViewGroup videos = driver.find(R.id.cloud_video_lv);
        driver.waitFor(() -> videos.getChildCount() > 0, 20000);
    }

    /** The window roots, topmost last (activities, dialogs and popups). */
    static List<View> windows() {
        return new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    /** The view with this id in the topmost window that has one, or null. */
    static View inWindows(int id) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** Taps the view with this id in the topmost window that has one. */
    static void tap(AppDriver driver, int id) {
        View v = inWindows(id);
        if (v == null) {
            throw new AssertionError("no view " + driver.front().getResources().getResourceEntryName(id) + " shown");
        }
        v.performClick();
        driver.settle(300);
    }

    /** Scrolls the list until a row shows this text; that row, or null. */
    static View scrollTo(AppDriver driver, ViewGroup list, String text) {
        int n = list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount()
                : ((AbsListView) list).getCount();
        for (int i = 0; i < n; i++) {
            if (list instanceof RecyclerView) {
                ((RecyclerView) list).scrollToPosition(i);
            } else {
                ((AbsListView) list).setSelection(i);
            }
            driver.settle(50);
            View row = AppDriver.rowShowing(list, text);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** The texts the rows of list show in the view with this id. */
    static List<String> column(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && v.isShown()) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }
}
