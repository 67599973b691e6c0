/*
 * Robolectric tests of adding a camera by a serial typed on the bind screen, after logging in to
 * the device manager. bindTyped goes from the scanner's manual-input link to the bind screen,
 * fills in the serial and the device account admin with the given password, and commits. The first
 * test checks that a name is required and that no binding happens without one, then that a named
 * device is bound to the account and listed in Default group. The second test checks that an
 * unknown serial and an offline camera each stop on the bind screen with their own toast.
 */
package com.xc.hdscreen.add;

import androidx.recyclerview.widget.RecyclerView;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.AddDeviceSettingActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.QRActivity;
import com.xc.hdscreen.ui.activity.SerialBindDeivceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Cameras;
import standin.DeviceRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Adding a camera by its serial number, typed on the bind screen. */
@RunWith(RobolectricTestRunner.class)
public class SerialAddTest {

    /**
     * A fresh driver for each test instance.
     */
    private final AppDriver d = new AppDriver();

    static {
        // Runs once when the class loads, ahead of every test.
        AppDriver.server();
    }

    @Test
    public void typedSerialIsBoundNamedAndListed() {
        String serial = AddSteps.newSerial();
        Cameras.Camera cam = Cameras.add(serial, "ipc", 1);
        cam.password = "cam123";
        // The logged-in account is kept, to compare with the device's owner later.
        String account = AddSteps.loggedInDeviceManager(d);
        bindTyped(serial, "cam123");
        assertTrue(d.waitFor(() -> d.front() instanceof AddDeviceSettingActivity, AddSteps.WAIT));
        // no name yet: the screen asks for one and binds nothing
        d.click(R.id.commit);
        assertEquals(d.front().getString(R.string.change_dev_name_tips), ShadowToast.getTextOfLatestToast());
        d.settle(500);
        // DeviceRoutes shows no owner yet, so the nameless commit bound nothing.
        assertEquals(null, DeviceRoutes.of(AppDriver.server()).owner(serial));

        AddSteps.finishAdding(d, "Porch");

        // After the name is given, the device is owned by the logged-in account.
        assertEquals(account, DeviceRoutes.of(AppDriver.server()).owner(serial));
        RecyclerView list = d.find(R.id.device_list);
        // The "1/1" row means the list has loaded the new device.
        assertTrue(d.waitFor(() -> AddSteps.rows(list).contains("1/1"), AddSteps.WAIT));
        // the list loads more than once (cache, then each platform answer): let it settle
        d.settle(1000);
        AddSteps.tapRow(d, list, "Default group");
        assertTrue(AddSteps.rows(list).toString(), d.waitFor(() -> AddSteps.rows(list).contains("Porch"), AddSteps.WAIT));
    }

    /** From the device manager: add by serial number, typed with the device's account. */
    private void bindTyped(String serial, String password) {
        AddSteps.addBy(d, R.id.serial_add_rel);
        assertTrue(d.waitFor(() -> d.front() instanceof QRActivity, AddSteps.WAIT));
        AddSteps.tapText(d, d.front().getString(R.string.serinput));
        assertTrue(d.waitFor(() -> d.front() instanceof SerialBindDeivceActivity, AddSteps.WAIT));
        d.type(R.id.serial_input, serial);
        d.type(R.id.device_account_input, "admin");
        d.type(R.id.device_password_input, password);
        // The toast is reset, so the caller's wait for a toast sees only the one from this commit.
        ShadowToast.reset();
        d.click(R.id.commit);
    }

    @Test
    public void unknownOrOfflineSerialStopsOnTheBindScreenWithItsMessage() {
        AddSteps.loggedInDeviceManager(d);
        String unknown = AddSteps.newSerial();
        bindTyped(unknown, "admin");
        assertTrue(d.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, AddSteps.WAIT));
        // A serial with no camera added gives notexist followed by " code : 2054".
        assertEquals(d.front().getString(R.string.notexist) + " code : 2054", ShadowToast.getTextOfLatestToast());
        d.settle(1000);
        assertTrue(d.front() instanceof SerialBindDeivceActivity);

        d.back();
        // The result of this wait is not checked before the next bind starts.
        d.waitFor(() -> d.front() instanceof MainActivity, AddSteps.WAIT);
        String offline = AddSteps.newSerial();
        // This camera exists but is offline, which gives a different message from the unknown
        // serial.
        Cameras.add(offline, "ipc", 1).online = false;
        bindTyped(offline, "admin");
        assertTrue(d.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, AddSteps.WAIT));
        assertEquals(d.front().getString(R.string.device_offline), ShadowToast.getTextOfLatestToast());
        d.settle(1000);
        assertTrue(d.front() instanceof SerialBindDeivceActivity);
        // The offline camera is left without an owner.
        assertEquals(null, DeviceRoutes.of(AppDriver.server()).owner(offline));
    }
}
