package com.xc.hdscreen.legacy;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabWidget;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.LodingActivity;
import com.xc.hdscreen.ui.LoginActivity;
import com.xc.hdscreen.ui.PotalActivity;

import org.robolectric.shadows.ShadowDialog;

/** Steps the generation-B account and device tests repeat. */
final class LegacySteps {

    private LegacySteps() {
    }

    /** Whether the activity in front shows a view with this text. */
    static boolean shows(AppDriver driver, String text) {
        return AppDriver.withText(driver.front().getWindow().getDecorView(), text) != null;
    }

    /** Whether the dialog shown last is up and shows this text. */
    static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && AppDriver.withText(d.getWindow().getDecorView(), text) != null;
    }

    /** Generation B's preferences (SysApplication's file). */
    static android.content.SharedPreferences prefs() {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(
                com.xc.hdscreen.context.SystemConstants.SHAREDPREFENCE, android.content.Context.MODE_PRIVATE);
    }

    static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits until the activity in front is of this class; fails otherwise. */
    static <T extends Activity> T reach(AppDriver driver, Class<T> cls) {
        if (!driver.waitFor(() -> cls.isInstance(driver.front()), 30000)) {
            throw new AssertionError("expected " + cls.getSimpleName() + ", front is " + driver.front());
        }
        return cls.cast(driver.front());
    }

    /** From the start screen to the login screen. */
    static LoginActivity openLogin(AppDriver driver) {
        driver.launch(LodingActivity.class);
        return reach(driver, LoginActivity.class);
    }

    /** On the login screen: types the account and password and taps log in. */
    static void typeLogin(AppDriver driver, String user, String password) {
        driver.type(R.id.userName, user);
        driver.type(R.id.passWord, password);
        driver.click(R.id.loginAction);
    }

    /** Types into a field as a user does: it takes the focus first. */
    static void typeInto(android.widget.EditText field, String text) {
        field.requestFocus();
        field.setText(text);
    }

    /** From the start screen: the account logs in and the home tabs show. */
    static PotalActivity login(AppDriver driver, String user, String password) {
        openLogin(driver);
        typeLogin(driver, user, password);
        PotalActivity p = reach(driver, PotalActivity.class);
        driver.settle(1000);
        return p;
    }

    /** On the home screen: taps tab 0 (home), 1 (setting) or 2 (about). */
    static void tab(AppDriver driver, int index) {
        TabWidget tabs = driver.find(android.R.id.tabs);
        tabs.getChildAt(index).performClick();
        driver.settle(1000);
    }

    /** Lays the list out tall enough to hold all its rows. */
    static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
    }

    /** The row of the list that shows this text, or null. */
    static View rowWith(AdapterView<?> list, String text) {
        layOut(list);
        return AppDriver.rowWith(list, text);
    }

    /** Taps the row of the list (id) that shows this text, as a user picks a list entry. */
    static void tapRow(AppDriver driver, int listId, String text) {
        AdapterView<?> list = driver.find(listId);
        if (!driver.waitFor(() -> rowWith(list, text) != null, 20000)) {
            throw new AssertionError("no row '" + text + "'");
        }
        View row = rowWith(list, text);
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        driver.settle(500);
    }

    /** Taps the view in front that shows this text (or its nearest clickable parent). */
    static void tapText(AppDriver driver, String text) {
        if (!driver.waitFor(() -> shows(driver, text), 60000)) {
            throw new AssertionError("no '" + text + "' on " + driver.front().getClass().getSimpleName());
        }
        View v = AppDriver.withText(driver.front().getWindow().getDecorView(), text);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        driver.settle(500);
    }
}
