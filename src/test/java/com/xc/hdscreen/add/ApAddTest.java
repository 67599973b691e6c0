/*
 * Runs AP-mode adding end to end. setUp empties the cameras and local devices and puts the phone
 * on HomeNet, with HSIPC-77 in the scan; each test then logs in a new account and picks the AP
 * entry of the add popup. The first test goes through the hotspot list, serial bind, Wi-Fi choice
 * and final settings, then checks the Wi-Fi the camera received and the server's owner. The second
 * checks the hotspot list across a pause and resume.
 */
package com.xc.hdscreen.add;

import android.app.Activity;
import android.widget.TextView;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.AddDeviceSettingActivity;
import com.xc.hdscreen.ui.activity.SearchLocalDeviceActivity;
import com.xc.hdscreen.ui.activity.SelectWifiActivity;
import com.xc.hdscreen.ui.activity.SerialBindDeivceActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.List;

import standin.Cameras;
import standin.DeviceRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** AP mode: the phone joins the camera's hotspot, finds it, hands it the home Wi-Fi and binds it. */
@RunWith(RobolectricTestRunner.class)
public class ApAddTest {

    private final AppDriver d = new AppDriver();

    static {
        AppDriver.server();
    }

    @Before
    public void setUp() {
        AddSteps.newLan();
        // HomeNet is both the joined network and a scan entry with WPA2 capabilities, while
        // HSIPC-77 is open; only the latter should appear as a hotspot.
        AddPhone.onWifi("HomeNet", "HomeNet", "[WPA2-PSK-CCMP][ESS]", "HSIPC-77", "[ESS]");
    }

    @Test
    public void hotspotCameraGetsTheHomeWifiAndIsBound() throws Exception {
        String serial = AddSteps.newSerial();
        Cameras.Camera cam = Cameras.add(serial, "ipc", 1);
        String account = AddSteps.loggedInDeviceManager(d);
        AddSteps.addBy(d, R.id.ap_add_rel);
        assertTrue(d.waitFor(() -> d.front() instanceof SearchLocalDeviceActivity, AddSteps.WAIT));
        d.settle(500);
        // The joined home network must not be among the hotspot rows; the row list serves as the
        // failure message.
        assertTrue(AddSteps.rows(d.find(R.id.devicesel)).toString(), !AddSteps.rows(d.find(R.id.devicesel)).contains("HomeNet"));
        AddSteps.tapRow(d, d.find(R.id.devicesel), "HSIPC-77");
        // Three times the usual wait is allowed before the bind screen, whose serial field must
        // already hold the camera's serial.
        assertTrue(d.waitFor(() -> d.front() instanceof SerialBindDeivceActivity, 3 * AddSteps.WAIT));
        assertEquals(serial, ((TextView) d.find(R.id.serial_input)).getText().toString());
        d.type(R.id.device_account_input, "admin");
        d.type(R.id.device_password_input, "admin");
        d.click(R.id.commit);
        assertTrue(d.waitFor(() -> d.front() instanceof SelectWifiActivity, AddSteps.WAIT));

        d.settle(500);
        AddSteps.tapRow(d, d.find(R.id.wifi_recycle_view), "HomeNet");
        d.type(R.id.rooterpwdinput, "home-pass");
        d.click(R.id.title_right_text);
        assertTrue(d.waitFor(() -> d.front() instanceof AddDeviceSettingActivity, AddSteps.WAIT));
        // The camera object holds what the app sent it, and staWifiInfo must carry the chosen SSID
        // and the typed password.
        JSONObject wifi = cam.params.getJSONObject("staWifiInfo");
        assertEquals("HomeNet", wifi.getString("ssid"));
        assertEquals("home-pass", wifi.getString("password"));

        AddSteps.finishAdding(d, "Hall");
        assertEquals(account, DeviceRoutes.of(AppDriver.server()).owner(serial));
    }

    @Test
    public void backInTheAppTheHotspotListStillListsOnlyCameras() {
        AddSteps.loggedInDeviceManager(d);
        AddSteps.addBy(d, R.id.ap_add_rel);
        assertTrue(d.waitFor(() -> d.front() instanceof SearchLocalDeviceActivity, AddSteps.WAIT));
        d.settle(500);
        assertTrue(AddSteps.rows(d.find(R.id.devicesel)).contains("HSIPC-77"));
        // the user leaves the app and comes back to this screen
        Activity screen = d.front();
        // Pause then resume on the same activity, without recreating it, plays leaving and
        // returning; the list must still show the hotspot and not the home network.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
        d.settle(500);
        List<String> rows = AddSteps.rows(d.find(R.id.devicesel));
        assertTrue(rows.toString(), rows.contains("HSIPC-77") && !rows.contains("HomeNet"));
    }
}
