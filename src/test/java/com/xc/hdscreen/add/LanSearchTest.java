/*
 * Robolectric tests of the LAN search path: a phone with an accelerometer is shaken, the found
 * device is picked from the results, and its login popup is filled in. Before each test an
 * accelerometer is added to the shadow SensorManager, so the reading that shake() sends reaches
 * the ShakeActivity's listeners. searchAndTap leads from the device manager to the device's row
 * and stops once the login popup shows, and each test reads that popup through AddSteps.popup().
 * One test checks that a good login opens the player and that the account is filled in on the next
 * search. The other checks the reduced add menu and that a wrong login ends with an error toast.
 */
package com.xc.hdscreen.add;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.LocalePlayerActivity;
import com.xc.hdscreen.ui.activity.SearchResultActivity;
import com.xc.hdscreen.ui.activity.ShakeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import standin.Cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LAN search: shake, the devices found, log in to one and watch it. */
@RunWith(RobolectricTestRunner.class)
public class LanSearchTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own driver.
     */
    private final AppDriver d = new AppDriver();

    static {
        // Runs once when the class loads, before any @Before or test method.
        AppDriver.server();
    }

    @Before
    public void phoneHasAnAccelerometer() {
        AddSteps.newLan();
        // The accelerometer is added to the application's SensorManager, before any activity of
        // the test has started.
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Without this sensor, getDefaultSensor(TYPE_ACCELEROMETER) in shake() would have nothing
        // to return, and the shake screen would have no sensor to listen to.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    private void shake() {
        SensorManager sm = (SensorManager) d.front().getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A reading of 20 on x, 0 on y and 9.8 on z, far above gravity alone, is sent to every
        // listener registered on that SensorManager.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(acc).setValues(new float[]{20f, 0f, 9.8f}).setTimestamp(1).build());
    }

    /** Main screen → device manager → add → LAN search → shake → results → the device's row. */
    private void searchAndTap(String serial) {
        AddSteps.openDeviceManager(d);
        AddSteps.addBy(d, R.id.lan_search_rel);
        assertTrue(d.waitFor(() -> d.front() instanceof ShakeActivity, AddSteps.WAIT));
        shake();
        // The search result shows only after the shake, so this wait is three times the usual one.
        assertTrue(d.waitFor(() -> d.find(R.id.find_device_layout).isShown(), 3 * AddSteps.WAIT));
        d.click(R.id.find_device_layout);
        assertTrue(d.waitFor(() -> d.front() instanceof SearchResultActivity, AddSteps.WAIT));
        AddSteps.tapRow(d, d.find(R.id.device_search_recycle), serial);
        // Callers may rely on this: on return the login popup is showing, so AddSteps.popup() is
        // not null.
        assertTrue(d.waitFor(() -> AddSteps.popup() != null && AddSteps.popup().isShowing(), AddSteps.WAIT));
    }

    @Test
    public void shakeFindsTheCameraAndItsLoginIsKeptForTheNextSearch() {
        String serial = AddSteps.newSerial();
        // The camera's own login is viewer / pw123, and the popup's fields must match it for the
        // player to open.
        Cameras.Camera cam = Cameras.add(serial, "ipc", 1);
        cam.user = "viewer";
        cam.password = "pw123";
        AddSteps.fresh(d);
        searchAndTap(serial);
        PopupWindow pop = AddSteps.popup();
        // On the first search for this serial, nothing has filled in the account field.
        assertEquals("", ((EditText) pop.getContentView().findViewById(R.id.account)).getText().toString());
        ((EditText) pop.getContentView().findViewById(R.id.account)).setText("viewer");
        ((EditText) pop.getContentView().findViewById(R.id.password)).setText("pw123");
        pop.getContentView().findViewById(R.id.sure).performClick();
        assertTrue(d.waitFor(() -> d.front() instanceof LocalePlayerActivity, AddSteps.WAIT));
        // On failure, the message lists the texts the player shows.
        assertTrue(AddSteps.texts(d.front()).toString(), AddSteps.texts(d.front()).contains(serial));

        // Three back presses leave the player for the start of the next search.
        d.back();
        d.back();
        d.back();
        searchAndTap(serial);
        // The second search finds the account typed in the first login already in the field.
        assertEquals("viewer", ((EditText) AddSteps.popup().getContentView().findViewById(R.id.account)).getText().toString());
    }

    @Test
    public void wrongDeviceLoginClosesThePlayerWithTheErrorAndLoggedOutOnlyLanAndIpAreOffered() {
        String serial = AddSteps.newSerial();
        Cameras.add(serial, "ipc", 1);
        AddSteps.fresh(d);
        AddSteps.openDeviceManager(d);
        d.click(R.id.add_device);
        // The add menu is a popup, and its rows are read from the popup's content view.
        View menu = AddSteps.popup().getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.lan_search_rel).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ip_address_add_rel).getVisibility());
        // Only LAN search and adding by IP are visible; Wi-Fi, serial and AP adding are gone.
        assertEquals(View.GONE, menu.findViewById(R.id.wifi_add_rel).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.serial_add_rel).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.ap_add_rel).getVisibility());
        // The menu is closed before searchAndTap opens it again and picks LAN search.
        AddSteps.popup().dismiss();

        searchAndTap(serial);
        PopupWindow pop = AddSteps.popup();
        ((EditText) pop.getContentView().findViewById(R.id.account)).setText("admin");
        ((EditText) pop.getContentView().findViewById(R.id.password)).setText("nope");
        // The toast is reset, so the wait below sees only the toast from this login.
        ShadowToast.reset();
        pop.getContentView().findViewById(R.id.sure).performClick();
        assertTrue(d.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, AddSteps.WAIT));
        assertEquals(d.front().getString(R.string.error_device), ShadowToast.getTextOfLatestToast());
        // After the error, the front screen is the search results again.
        assertTrue(d.waitFor(() -> d.front() instanceof SearchResultActivity, AddSteps.WAIT));
    }
}
