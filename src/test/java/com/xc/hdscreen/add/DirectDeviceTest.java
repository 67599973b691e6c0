/*
 * Tests the add-by-IP screen with no login: each test starts fresh, opens the device manager and
 * picks the IP entry in the add popup. The first test saves a device, finds it under the direct
 * group through showDirect, then reopens it from its device_info button to edit and finally delete
 * it. The other two check the channel field: letters and counts above 32 are cleared with the
 * inputchannel toast, and saving one address twice ends in an operateFaile toast.
 */
package com.xc.hdscreen.add;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.DirectAddDeviceActivity;
import com.xc.hdscreen.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Devices added by IP address: add, edit and delete, as a new user who has not logged in. */
@RunWith(RobolectricTestRunner.class)
public class DirectDeviceTest {

    private final AppDriver d = new AppDriver();

    static {
        AppDriver.server();
    }

    private RecyclerView list() {
        return d.find(R.id.device_list);
    }

    /** Back on the device list, the direct group opened (unless it still is) to show the device. */
    private void showDirect(String name) {
        // Waits for the direct group header by its resource text, then settles so later refreshes
        // of the list finish before its rows are read.
        assertTrue(d.waitFor(() -> d.front() instanceof MainActivity, AddSteps.WAIT));
        String direct = d.front().getString(R.string.direct_devices);
        assertTrue(d.waitFor(() -> AddSteps.rows(list()).contains(direct), AddSteps.WAIT));
        d.settle(1000);
        // The header is tapped only when the device is not yet visible, so a group that is already
        // open is left alone.
        if (!AddSteps.rows(list()).contains(name)) {
            AddSteps.tapRow(d, list(), direct);
        }
        assertTrue(AddSteps.rows(list()).toString(), AddSteps.rows(list()).contains(name));
    }

    @Test
    public void ipDeviceIsListedThenEditedThenDeleted() {
        AddSteps.fresh(d);
        AddSteps.openDeviceManager(d);
        AddSteps.addBy(d, R.id.ip_address_add_rel);
        assertTrue(d.waitFor(() -> d.front() instanceof DirectAddDeviceActivity, AddSteps.WAIT));
        d.click(R.id.add_dvr);
        d.type(R.id.device_name_direct, "Shop DVR");
        d.type(R.id.device_address, "10.1.2.3");
        d.type(R.id.device_rtsp, "8000");
        d.type(R.id.device_username, "admin");
        d.type(R.id.device_psw, "dvrpass");
        d.type(R.id.device_channel_number, "8");
        d.click(R.id.save_btn);
        showDirect("Shop DVR");

        // The row's device_info button reopens the add screen filled with the saved values, which
        // are read back from its fields.
        AddSteps.tapInRow(d, list(), "Shop DVR", R.id.device_info);
        assertTrue(d.waitFor(() -> d.front() instanceof DirectAddDeviceActivity, AddSteps.WAIT));
        assertEquals("10.1.2.3", ((EditText) d.find(R.id.device_address)).getText().toString());
        assertEquals("8", ((EditText) d.find(R.id.device_channel_number)).getText().toString());
        d.type(R.id.device_name_direct, "Back DVR");
        d.type(R.id.device_rtsp, "8001");
        d.click(R.id.save_btn);
        showDirect("Back DVR");
        assertFalse(AddSteps.rows(list()).contains("Shop DVR"));

        AddSteps.tapInRow(d, list(), "Back DVR", R.id.device_info);
        assertTrue(d.waitFor(() -> d.front() instanceof DirectAddDeviceActivity, AddSteps.WAIT));
        assertEquals("8001", ((EditText) d.find(R.id.device_rtsp)).getText().toString());
        // The title's right text starts the delete and the popup's sure confirms it; the device
        // must then leave the list.
        d.click(R.id.title_right_text);
        AddSteps.popup().getContentView().findViewById(R.id.sure).performClick();
        assertTrue(d.waitFor(() -> d.front() instanceof MainActivity, AddSteps.WAIT));
        assertTrue(d.waitFor(() -> !AddSteps.rows(list()).contains("Back DVR"), AddSteps.WAIT));
    }

    @Test
    public void lettersAsTheChannelCountAreClearedWithTheLimitToast() {
        AddSteps.fresh(d);
        AddSteps.openDeviceManager(d);
        AddSteps.addBy(d, R.id.ip_address_add_rel);
        assertTrue(d.waitFor(() -> d.front() instanceof DirectAddDeviceActivity, AddSteps.WAIT));
        d.click(R.id.add_dvr);
        // Letters are refused as they are typed: the field ends empty and the toast formats
        // inputchannel with "32".
        d.type(R.id.device_channel_number, "eight");
        assertEquals("", ((EditText) d.find(R.id.device_channel_number)).getText().toString());
        assertEquals(String.format(d.front().getString(R.string.inputchannel), "32"), ShadowToast.getTextOfLatestToast());
        assertTrue(d.front() instanceof DirectAddDeviceActivity);
    }

    @Test
    public void tooManyChannelsAreClearedAndTheSameAddressTwiceIsRefused() {
        AddSteps.fresh(d);
        AddSteps.openDeviceManager(d);
        for (int i = 0; i < 2; i++) {
            AddSteps.addBy(d, R.id.ip_address_add_rel);
            assertTrue(d.waitFor(() -> d.front() instanceof DirectAddDeviceActivity, AddSteps.WAIT));
            d.click(R.id.add_dvr);
            d.type(R.id.device_name_direct, "Twice");
            d.type(R.id.device_address, "10.9.9.9");
            d.type(R.id.device_rtsp, "8000");
            d.type(R.id.device_username, "admin");
            d.type(R.id.device_psw, "pw");
            // 40 is over the limit of 32, so it is cleared too; 16 is then typed as an accepted
            // value.
            d.type(R.id.device_channel_number, "40");
            assertEquals("", ((EditText) d.find(R.id.device_channel_number)).getText().toString());
            assertEquals(String.format(d.front().getString(R.string.inputchannel), "32"), ShadowToast.getTextOfLatestToast());
            d.type(R.id.device_channel_number, "16");
            // Toasts are reset before each save, so the wait below sees only a toast raised by a
            // save.
            ShadowToast.reset();
            d.click(R.id.save_btn);
        }
        assertTrue(d.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, AddSteps.WAIT));
        assertEquals(d.front().getString(R.string.operateFaile) + " code : 2047", ShadowToast.getTextOfLatestToast());
        assertTrue(d.front() instanceof DirectAddDeviceActivity);
    }
}
