/*
 * Robolectric tests of the device manager's list. Each test makes a new account and binds devices
 * before opening the list, so no test sees another's devices. They check the group row's
 * online/total count, expanding a group, renaming and unbinding a device, creating a group, moving
 * a device into it, renaming and deleting that group, and reordering by dragging. The drag tests
 * leave for another screen and come back through reloadedWithBravoBeforeAlpha, so the order
 * checked is the one read after reloading. rows(driver) is passed as the failure message, so a
 * failed check prints the rows that were found.
 */
package com.xc.hdscreen.device;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.ChooseGroupActivity;
import com.xc.hdscreen.ui.activity.IpcDeviceDetailActivity;
import com.xc.hdscreen.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.xc.hdscreen.device.DeviceSteps.row;
import static com.xc.hdscreen.device.DeviceSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The device manager's tree: groups, devices, renaming, unbinding, moving and sorting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // a tall screen: every row of the tree is laid out
public class DeviceListTest {

    /**
     * A new instance and driver for each test method, as JUnit creates one per test.
     */
    private final AppDriver driver = new AppDriver();

    static {
        // Runs once when the class loads, before the first test.
        AppDriver.server();
    }

    @Test
    public void listShowsTheAccountsDevicesByGroupWithTheOnlineCount() {
        String acc = DeviceSteps.newAccount();
        DeviceSteps.bind(acc, "ipc", 1, "Porch");
        // The second device, with four channels, is set offline, so the group counts one online of
        // two.
        DeviceSteps.bind(acc, "nvr", 4, "Store").online = false;
        DeviceSteps.openManager(driver, acc, "Default group");
        // The group row shows online/total, here 1/2.
        assertTrue(rows(driver), row(driver, "1/2") != null);
        // Devices are hidden until their group is toggled open.
        assertNull(row(driver, "Porch"));
        DeviceSteps.toggle(driver, "Default group");
        assertTrue(rows(driver), driver.waitFor(() -> row(driver, "Porch") != null && row(driver, "Store") != null, 3000));
    }

    @Test
    public void aDeviceIsRenamedThenUnbound() {
        String acc = DeviceSteps.newAccount();
        DeviceSteps.bind(acc, "ipc", 1, "Porch");
        DeviceSteps.openDefaultGroup(driver, acc);
        DeviceSteps.openDevice(driver, "Porch");
        assertTrue(driver.front() instanceof IpcDeviceDetailActivity);

        driver.click(R.id.device_name_relay);
        DeviceSteps.confirmPopup(driver, "Back door");
        driver.back();
        // The rename is done on the device page; going back must reach the list before the new
        // name is looked for.
        assertTrue(driver.waitFor(() -> driver.front() instanceof MainActivity, 2000));
        assertTrue(rows(driver), driver.waitFor(() -> row(driver, "Back door") != null, 5000));

        DeviceSteps.openDevice(driver, "Back door");
        driver.click(R.id.title_right_text);
        // Unlike the rename, this confirmation passes no text.
        DeviceSteps.confirmPopup(driver, null);
        assertTrue(driver.waitFor(() -> driver.front() instanceof MainActivity, 5000));
        // With its only device unbound, the default group counts 0/0.
        assertTrue(rows(driver), driver.waitFor(() -> row(driver, "0/0") != null && row(driver, "Back door") == null, 5000));
    }

    @Test
    public void aGroupIsCreatedFilledRenamedAndDeleted() {
        String acc = DeviceSteps.newAccount();
        DeviceSteps.bind(acc, "ipc", 1, "Porch");
        DeviceSteps.openDefaultGroup(driver, acc);
        DeviceSteps.openDevice(driver, "Porch");

        driver.click(R.id.group_relay);
        assertTrue(driver.front() instanceof ChooseGroupActivity);
        driver.click(R.id.put_new_group);
        DeviceSteps.confirmPopup(driver, "Garden");
        // In the group chooser the rows are in R.id.device_list, so that list is passed to row()
        // instead of the main one.
        assertTrue(driver.waitFor(() -> row((ViewGroup) driver.find(R.id.device_list), "Garden") != null, 5000));
        row((ViewGroup) driver.find(R.id.device_list), "Garden").findViewById(R.id.item_layout).performClick();
        // Confirming the chosen group returns to the device page, which then shows Garden as its
        // group.
        driver.click(R.id.title_right_text);
        assertTrue(driver.waitFor(() -> driver.front() instanceof IpcDeviceDetailActivity, 5000));
        assertEquals("Garden", ((android.widget.TextView) driver.find(R.id.device_group)).getText().toString());
        driver.back();

        // The new group appears in the main list with the device under it once opened.
        assertTrue(rows(driver), driver.waitFor(() -> row(driver, "Garden") != null, 5000));
        DeviceSteps.toggle(driver, "Garden");
        assertTrue(rows(driver), driver.waitFor(() -> row(driver, "Porch") != null, 3000));

        // edit mode: rename the group, then delete it; its device goes back to the default group
        driver.click(R.id.title_right_img);
        row(driver, "Garden").findViewById(R.id.edit).performClick();
        driver.settle(300);
        DeviceSteps.confirmPopup(driver, "Yard");
        assertTrue(rows(driver), driver.waitFor(() -> row(driver, "Yard") != null, 5000));
        row(driver, "Yard").findViewById(R.id.del).performClick();
        driver.settle(300);
        DeviceSteps.confirmPopup(driver, null);
        // After the group is deleted, its device is back in the default group, which now counts
        // 1/1.
        assertTrue(rows(driver), driver.waitFor(() -> row(driver, "Yard") == null && row(driver, "1/1") != null, 5000));
    }

    @Test
    public void aDeviceDraggedBelowAnotherKeepsItsNewPlace() {
        String acc = DeviceSteps.newAccount();
        DeviceSteps.bind(acc, "ipc", 1, "Alpha");
        DeviceSteps.bind(acc, "ipc", 1, "Bravo");
        DeviceSteps.openDefaultGroup(driver, acc);
        // Bound in this order, Alpha is listed above Bravo at first.
        assertTrue(rows(driver), rows(driver).indexOf("Alpha") < rows(driver).indexOf("Bravo"));

        DeviceSteps.drag(driver, row(driver, "Alpha"), row(driver, "Bravo"));
        // the let-go row loses the selection colour
        assertEquals(Color.WHITE, ((ColorDrawable) row(driver, "Alpha").getBackground()).getColor());
        assertTrue(reloadedWithBravoBeforeAlpha());
    }

    @Test
    public void aDeviceDraggedOnOverAnotherDevicesChannelsTakesOnlyThatDevicesPlace() {
        String acc = DeviceSteps.newAccount();
        DeviceSteps.bind(acc, "ipc", 1, "Alpha");
        DeviceSteps.bind(acc, "nvr", 4, "Bravo");
        DeviceSteps.openDefaultGroup(driver, acc);
        DeviceSteps.toggle(driver, "Bravo");
        RecyclerView list = DeviceSteps.list(driver);
        int bravo = list.indexOfChild(row(driver, "Bravo"));
        // Waits until at least two rows follow Bravo, so that bravo + 2 names one of its channel
        // rows.
        assertTrue(rows(driver), driver.waitFor(() -> list.getChildCount() > bravo + 2, 3000));

        // a channel row refuses the device, so the move over Bravo is the one kept
        DeviceSteps.drag(driver, row(driver, "Alpha"), list.getChildAt(bravo + 2));
        assertTrue(reloadedWithBravoBeforeAlpha());
    }

    /** Another screen and back, so the list is read from the platform again: Bravo shows above Alpha. */
    private boolean reloadedWithBravoBeforeAlpha() {
        // prew_video and then dev_manager leave the manager and return, so the list is loaded
        // again.
        driver.click(R.id.prew_video);
        driver.click(R.id.dev_manager);
        return driver.waitFor(() -> row(driver, "Alpha") != null
                && rows(driver).indexOf("Bravo") < rows(driver).indexOf("Alpha"), 5000);
    }
}
