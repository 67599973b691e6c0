/*
 * Robolectric test of Wi-Fi set-up: the camera is not on the LAN at first, is given the phone's
 * network and its password, is found, and is bound. Before each test, the phone is put on a Wi-Fi
 * network whose scan also holds an open HSIPC-123456 network. The test steps through network
 * choice, password, tips and search, and lands on the bind screen holding the camera's serial. It
 * then checks the network name and password the camera received, and binds and names the camera.
 */
package com.xc.hdscreen.add;

import android.widget.TextView;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.AddDeviceByWifiActivity;
import com.xc.hdscreen.ui.activity.InputWifiPwdActivity;
import com.xc.hdscreen.ui.activity.SerialBindDeivceActivity;
import com.xc.hdscreen.ui.activity.TipsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Cameras;
import standin.DeviceRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Wi-Fi set-up: the camera is given the phone's network, found on it, and bound. */
@RunWith(RobolectricTestRunner.class)
public class WifiAddTest {

    /**
     * A fresh driver for each test instance.
     */
    private final AppDriver d = new AppDriver();

    static {
        // Runs once when the class loads, ahead of every test.
        AppDriver.server();
    }

    @Before
    public void setUp() {
        AddSteps.newLan();
        // The phone sees HomeNet, secured with WPA2, and an open HSIPC-123456 network.
        AddPhone.onWifi("HomeNet", "HomeNet", "[WPA2-PSK-CCMP][ESS]", "HSIPC-123456", "[ESS]");
    }

    @Test
    public void cameraJoinsTheTypedNetworkAndIsBound() throws Exception {
        String serial = AddSteps.newSerial();
        Cameras.Camera cam = Cameras.add(serial, "ipc", 1);
        // The camera starts off the LAN, so it is found only after the set-up hands it the
        // network.
        cam.onLan = false;
        String account = AddSteps.loggedInDeviceManager(d);
        AddSteps.addBy(d, R.id.wifi_add_rel);
        assertTrue(d.waitFor(() -> d.front() instanceof AddDeviceByWifiActivity, AddSteps.WAIT));
        // The set-up screen preselects the phone's network, HomeNet.
        assertEquals("HomeNet", ((TextView) d.find(R.id.currentSelect)).getText().toString());
        d.click(R.id.title_right_text);
        assertTrue(d.waitFor(() -> d.front() instanceof InputWifiPwdActivity, AddSteps.WAIT));
        d.type(R.id.inputpwd, "home-pass");
        d.click(R.id.title_right_text);
        assertTrue(d.waitFor(() -> d.front() instanceof TipsActivity, AddSteps.WAIT));
        d.click(R.id.nextSearch);
        // Search waits up to three times the usual time before the bind screen shows.
        assertTrue(d.waitFor(() -> d.front() instanceof SerialBindDeivceActivity, 3 * AddSteps.WAIT));
        assertEquals(serial, ((TextView) d.find(R.id.serial_input)).getText().toString());
        // The camera's "staWifiInfo" parameters hold the network it was given: HomeNet and the
        // typed password.
        JSONObject joined = cam.params.getJSONObject("staWifiInfo");
        assertEquals("HomeNet", joined.getString("ssid"));
        assertEquals("home-pass", joined.getString("password"));

        d.type(R.id.device_account_input, "admin");
        d.type(R.id.device_password_input, "admin");
        d.click(R.id.commit);
        AddSteps.finishAdding(d, "Garden");
        // Binding gives the device to the logged-in account.
        assertEquals(account, DeviceRoutes.of(AppDriver.server()).owner(serial));
    }
}
