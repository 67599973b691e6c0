/*
 * Logs an account in, opens the scanner from the setting tab and hands it a gallery picture of a
 * QR code holding a serial. The add screen must arrive with that serial filled in, and saving must
 * return to the home screen with the device bound to the account on the web server.
 */
package com.xc.hdscreen.legacy;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.AddDeviceActivity;
import com.xc.hdscreen.ui.CaptureActivity;
import com.xc.hdscreen.ui.PotalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Cameras;
import standin.WebServer;

import static com.xc.hdscreen.legacy.LegacySteps.reach;
import static com.xc.hdscreen.legacy.LegacySteps.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Generation B's add button: a picture of the device's QR code binds it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanAddTest {

    static {
        // AppDriver.web() is reached once when the class loads, before any test or activity runs.
        AppDriver.web();
    }

    private final AppDriver driver = new AppDriver();

    @Test
    public void aScannedSerialIsBoundToTheAccount() throws Exception {
        WebServer web = AppDriver.web();
        web.addAccount("scan@example.com", "pw12345");
        Cameras.add("4600000000007", "ipc", 1);
        LegacySteps.login(driver, "scan@example.com", "pw12345");
        // Tab 1 is the setting tab, which holds the add button.
        LegacySteps.tab(driver, 1);
        driver.click(R.id.addEqupment);
        Activity scanner = reach(driver, CaptureActivity.class);
        LegacySteps.tapText(driver, string(R.string.select_photos));
        // The request intent has to match the one the scanner started for its result, or
        // Robolectric cannot route the picked picture back.
        shadowOf(scanner).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                Activity.RESULT_OK, new Intent().setData(AppDriver.qrPicture("4600000000007")));
        reach(driver, AddDeviceActivity.class);
        assertEquals("4600000000007", ((EditText) driver.find(R.id.device_Id)).getText().toString());

        driver.click(R.id.addAction);
        reach(driver, PotalActivity.class);
        // Binding is checked on the server side: the serial's owner must be the logged-in account.
        assertEquals("scan@example.com", web.owner("4600000000007"));
    }
}
