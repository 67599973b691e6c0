/*
 * Robolectric tests of a device's page against the Ccamera objects returned by DeviceSteps.bind,
 * whose params and password the tests read and change directly. They check that the motion alarm
 * switch writes to the camera and reads back after reopening, that a rename and a rename back keep
 * the first name, and that setting the alarm on an NVR's fourth channel changes only that channel.
 * They also check a disk format and a changed local password that is asked for and then kept.
 * open() waits until the alarm switch is shown, which the tests treat as the parameters having
 * been read. backToList() returns to MainActivity and settles before the next open.
 */
package com.xc.hdscreen.device;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.IpcDeviceDetailActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.NvrDeviceDetailActivity;
import com.xc.hdscreen.widget.switchbutton.SwitchButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A device's own page: parameters read from the camera and written to it, and its local account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // a tall screen: every row of the tree is laid out
public class DeviceSettingsTest {

    /**
     * A new instance for each test method, so each test has its own driver.
     */
    private final AppDriver driver = new AppDriver();

    static {
        // Runs once when the class loads, before the first test.
        AppDriver.server();
    }

    private SwitchButton alarm() {
        return driver.find(R.id.alarm_switch);
    }

    /** From the device list: the device's page, once its parameters have been read. */
    private void open(String name) {
        DeviceSteps.openDevice(driver, name);
        // Waiting for the switch keeps tests from reading its state before the page has filled it.
        assertTrue(driver.waitFor(() -> driver.find(R.id.alarm_switch).isShown(), 5000));
    }

    private void backToList() {
        driver.back();
        assertTrue(driver.waitFor(() -> driver.front() instanceof MainActivity, 3000));
        // The extra settle lets the list finish its own work before a row is tapped again.
        driver.settle(500);
    }

    /** On an NVR's page: the channel picker, then the channel with this number. */
    private void pickChannel(int channel) {
        driver.click(R.id.channel_number_rl);
        ListView list = DeviceSteps.popup().findViewById(R.id.pop_list);
        // List positions are zero-based, so channel 4 is position 3, passed as both position and
        // id.
        list.performItemClick(list, channel - 1, channel - 1);
        driver.settle(1000);
        // The channel shown on the page must now be the picked number.
        assertEquals(String.valueOf(channel), ((TextView) driver.find(R.id.channel_id)).getText().toString());
    }

    @Test
    public void ipcMotionAlarmIsWrittenToTheCameraAndReadBack() {
        String acc = DeviceSteps.newAccount();
        Cameras.Camera cam = DeviceSteps.bind(acc, "ipc", 1, "Porch");
        DeviceSteps.openDefaultGroup(driver, acc);
        open("Porch");
        assertTrue(driver.front() instanceof IpcDeviceDetailActivity);
        assertFalse(alarm().isChecked());

        alarm().performClick();
        // Polls the camera itself, so it is the write that is checked, not only the switch.
        assertTrue(driver.waitFor(() -> cam.params.optBoolean("mot_det_on"), 5000));
        backToList();
        open("Porch");
        // Reopening reads the state from the camera again, so a checked switch proves it
        // round-tripped.
        assertTrue(driver.waitFor(() -> alarm().isChecked(), 5000));
    }

    private String label() {
        return ((TextView) driver.find(R.id.device_name)).getText().toString();
    }

    @Test
    public void ipcRenamedAndRenamedBackKeepsItsFirstName() {
        String acc = DeviceSteps.newAccount();
        DeviceSteps.bind(acc, "ipc", 1, "Porch");
        DeviceSteps.openDefaultGroup(driver, acc);
        open("Porch");

        driver.click(R.id.device_name_relay);
        DeviceSteps.confirmPopup(driver, "Back door");
        assertTrue(driver.waitFor(() -> "Back door".equals(label()), 5000));
        driver.click(R.id.device_name_relay);
        DeviceSteps.confirmPopup(driver, "Porch");
        // The label is the failure message if the second rename does not show.
        assertTrue(label(), driver.waitFor(() -> "Porch".equals(label()), 5000));

        backToList();
        // Only the first name is in the list afterwards; the intermediate name does not stay
        // behind.
        assertTrue(DeviceSteps.rows(driver), driver.waitFor(() -> DeviceSteps.row(driver, "Porch") != null
                && DeviceSteps.row(driver, "Back door") == null, 5000));
    }

    /** Collects the exceptions the screens' event handlers throw (the bus only logs them). */
    public static final class Faults {
        /**
         * A thread-safe list, because the bus may post exception events from other threads while
         * the test reads it.
         */
        final List<Throwable> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(SubscriberExceptionEvent e) {
            seen.add(e.throwable);
        }
    }

    @Test
    public void nvrLastChannelsMotionAlarmIsWrittenAndReadBack() throws Exception {
        Faults faults = new Faults();
        // Registered on the shared default bus and unregistered in finally, so a failing test
        // leaves no subscriber for later tests.
        EventBus.getDefault().register(faults);
        try {
            nvrLastChannel();
        } finally {
            EventBus.getDefault().unregister(faults);
        }
        // A handler exception fails the test even when every screen check passed, and the list of
        // faults is printed.
        assertTrue(String.valueOf(faults.seen), faults.seen.isEmpty());
    }

    private void nvrLastChannel() throws Exception {
        String acc = DeviceSteps.newAccount();
        Cameras.Camera nvr = DeviceSteps.bind(acc, "nvr", 4, "Store");
        nvr.params.put("issmart", false); // motion alarms as one list for the whole recorder (cmd 1002)
        DeviceSteps.openDefaultGroup(driver, acc);
        open("Store");
        assertTrue(driver.front() instanceof NvrDeviceDetailActivity);

        pickChannel(4);
        assertFalse(alarm().isChecked());
        alarm().performClick();
        // Array index 3 is channel 4.
        assertTrue(driver.waitFor(() -> nvr.params.getJSONArray("mot_nvr_det_on").getBoolean(3), 5000));
        driver.settle(500);
        assertTrue(alarm().isChecked());
        // Channel 1's entry stays off, so only the picked channel was written.
        assertFalse(nvr.params.getJSONArray("mot_nvr_det_on").getBoolean(0));

        backToList();
        open("Store");
        // After reopening, the page starts on a channel whose alarm is off; only after picking
        // channel 4 again does the switch show on.
        assertFalse(alarm().isChecked());
        pickChannel(4);
        assertTrue(alarm().isChecked());
    }

    /** The free and total space the NVR's page shows for its disk. */
    private String disk() {
        RecyclerView disks = driver.find(R.id.diskinfo_recyle);
        // Exactly one disk row must be laid out before its text is read.
        assertTrue(driver.waitFor(() -> disks.getChildCount() == 1, 5000));
        return ((TextView) disks.getChildAt(0).findViewById(R.id.storage_total)).getText().toString();
    }

    @Test
    public void nvrDiskIsFormatted() {
        String acc = DeviceSteps.newAccount();
        Cameras.Camera nvr = DeviceSteps.bind(acc, "nvr", 4, "Store");
        DeviceSteps.openDefaultGroup(driver, acc);
        open("Store");
        // Before the format, the shown free space is below the total.
        assertEquals("465.76GB/931.51GB", disk());

        // format, confirmed with the recorder's account
        RecyclerView disks = driver.find(R.id.diskinfo_recyle);
        disks.getChildAt(0).findViewById(R.id.card_format).performClick();
        View pop = DeviceSteps.popup();
        ((TextView) pop.findViewById(R.id.account)).setText("admin");
        ((TextView) pop.findViewById(R.id.password)).setText("admin");
        pop.findViewById(R.id.sure).performClick();
        // Polls the camera's first disk entry until its available capacity has the expected value
        // after the format.
        assertTrue(driver.waitFor(() -> nvr.params.getJSONArray("diskinfo").getJSONObject(0)
                .getLong("disk_avl_cap") == 953869L, 5000));

        backToList();
        open("Store");
        // After reopening, free space equals total.
        assertEquals("931.51GB/931.51GB", disk());
    }

    @Test
    public void aWrongLocalAccountIsAskedForAndTheNewOneKept() {
        String acc = DeviceSteps.newAccount();
        Cameras.Camera cam = DeviceSteps.bind(acc, "ipc", 1, "Porch");
        cam.password = "n3wpass"; // changed on the camera after binding
        DeviceSteps.openDefaultGroup(driver, acc);
        DeviceSteps.openDevice(driver, "Porch");
        // Opening the device page directly is expected to raise the account popup, and each part
        // is null-checked because the popup may not exist yet.
        assertTrue(driver.waitFor(() -> DeviceSteps.popup() != null && DeviceSteps.popup().isShown()
                && DeviceSteps.popup().findViewById(R.id.account) != null, 5000));

        View pop = DeviceSteps.popup();
        ((TextView) pop.findViewById(R.id.account)).setText("admin");
        ((TextView) pop.findViewById(R.id.password)).setText("n3wpass");
        pop.findViewById(R.id.sure).performClick();
        // After the new credentials are confirmed, the app returns to the list.
        assertTrue(driver.waitFor(() -> driver.front() instanceof MainActivity, 5000));

        // the list now carries the new account: the page reads the camera without asking
        driver.settle(1000);
        open("Porch");
        // The page opens and reads the camera with no prompt, and the alarm switch is off.
        assertFalse(alarm().isChecked());
    }
}
