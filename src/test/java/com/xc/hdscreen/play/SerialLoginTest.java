package com.xc.hdscreen.play;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.SNPlayActivity;
import com.xc.hdscreen.ui.activity.SplashWithAD2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Serial-number login: the device plays, its record is kept in the history and can be deleted. */
@RunWith(RobolectricTestRunner.class)
public class SerialLoginTest {

    private static final String TAG = "mainac_snlofin_manager_fg";
    /**
     * Not final because restart assigns a new driver; the lambdas read this field, so they use the
     * new one.
     */
    private AppDriver driver = new AppDriver();

    static {
        AppDriver.server();
    }

    @Test
    public void loginBySerialPlaysAndKeepsAHistoryThatCanBeDeleted() {
        Cameras.add("SN1CAM", "ipc", 1).password = "pw1";
        Cameras.add("SN2CAM", "ipc", 1).password = "pw2";
        driver.startFresh();
        // Both logins go into the history; loginBySerial ends back on the main screen, which the
        // next call requires.
        loginBySerial("SN1CAM", "pw1");
        loginBySerial("SN2CAM", "pw2");

        restart();
        driver.click(R.id.serial_login);
        // the last login fills the fields
        assertTrue(driver.waitFor(() -> "SN2CAM".equals(field(R.id.snInput)) && "pw2".equals(field(R.id.devicepassWord)), 3000));
        EditText serial = PlaySteps.inFragment(driver, TAG, R.id.snInput);
        // Typing "SN", a prefix both serials share, into the focused field brings up the history
        // popup.
        serial.requestFocus();
        serial.setText("SN");
        driver.settle(300);
        // history sorts the serials, so the popup's row order does not matter here.
        assertEquals(List.of("SN1CAM", "SN2CAM"), history());
        ViewGroup list = shownHistory();
        // rowWith finds the row that shows this serial; its del button removes that entry.
        AppDriver.rowWith(list, "SN2CAM").findViewById(R.id.del).performClick();
        driver.settle(300);
        assertEquals(List.of("SN1CAM"), history());

        restart();
        driver.click(R.id.serial_login);
        // With SN2CAM deleted, the remaining login SN1CAM fills the fields after the next restart.
        assertTrue(driver.waitFor(() -> "SN1CAM".equals(field(R.id.snInput)) && "pw1".equals(field(R.id.devicepassWord)), 3000));
    }

    @Test
    public void wrongPasswordAndOfflineCameraAreToldAndNothingPlays() {
        Cameras.add("SN3CAM", "ipc", 1).password = "pw3";
        // This camera keeps its default password and is tried with "admin" below, so only its
        // offline state can fail the login.
        Cameras.add("SN4CAM", "ipc", 1).online = false;
        driver.startFresh();
        driver.click(R.id.serial_login);
        tryLogin("SN3CAM", "wrong");
        assertEquals(driver.front().getString(R.string.error_device), ShadowToast.getTextOfLatestToast());
        tryLogin("SN4CAM", "admin");
        assertEquals(driver.front().getString(R.string.device_unline), ShadowToast.getTextOfLatestToast());
        // Neither failed login left the main screen.
        assertTrue(driver.front() instanceof MainActivity);
    }

    private void tryLogin(String serial, String password) {
        // Clears the last toast so the wait below sees only this attempt's toast and does not pass
        // at once on the earlier one.
        ShadowToast.reset();
        driver.type(R.id.snInput, serial);
        driver.type(R.id.deviceUser, "admin");
        driver.type(R.id.devicepassWord, password);
        driver.click(R.id.snLoginAction);
        // The result is not checked here; the caller's assertEquals fails if no toast came.
        driver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
    }

    private void loginBySerial(String serial, String password) {
        if (!(driver.front() instanceof MainActivity)) {
            throw new AssertionError("not on the main screen: " + driver.front());
        }
        driver.click(R.id.serial_login);
        driver.type(R.id.snInput, serial);
        driver.type(R.id.deviceUser, "admin");
        driver.type(R.id.devicepassWord, password);
        driver.click(R.id.snLoginAction);
        assertTrue(driver.waitFor(() -> driver.front() instanceof SNPlayActivity, 5000));
        // the device plays in the serial-number live view
        assertTrue(driver.waitFor(() -> driver.front().getString(R.string.close_all)
                .equals(PlaySteps.text(driver, R.id.close_all_prew)), 5000));
        // Back leaves the serial-number live view.
        driver.back();
        assertTrue(driver.waitFor(() -> driver.front() instanceof MainActivity, 3000));
    }

    /** The app closed and started again: the main screen comes back with a new serial login page. */
    private void restart() {
        // Finishes the front activity, then starts the splash screen with a new driver; the app
        // must reach the main screen within 10 s.
        driver.front().finish();
        driver.settle(300);
        driver = new AppDriver();
        driver.launch(SplashWithAD2Activity.class);
        assertTrue(driver.waitFor(() -> driver.front() instanceof MainActivity, 10000));
    }

    private String field(int id) {
        // Reads from the fragment under TAG, the serial login page.
        return ((EditText) PlaySteps.inFragment(driver, TAG, id)).getText().toString();
    }

    private ViewGroup shownHistory() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails the test when the latest popup is gone or was never shown.
        assertTrue(popup != null && popup.isShowing());
        return popup.getContentView().findViewById(R.id.history_list);
    }

    /** The serials the history dropdown shows. */
    private List<String> history() {
        ViewGroup list = shownHistory();
        List<String> serials = new ArrayList<>();
        // Counts only the rows that are child views of the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            serials.add(((TextView) row.findViewById(R.id.str)).getText().toString());
        }
        // A null comparator sorts the strings in natural order.
        serials.sort(null);
        return serials;
    }
}
