/*
 * Robolectric tests of adding a device from a picture of its QR code, picked from the gallery on
 * the scanner screen. Native graphics mode is on, so the bitmaps are real and can be written as
 * PNG files. pickPicture taps "select photos" and then hands the scanner a gallery result holding
 * the picture's Uri. A prefixed serial code leads to the bind screen, which asks for the camera's
 * auth code. A serial;account;password code skips the bind screen and adds the device under a
 * typed name. A blank picture leaves the scanner with an error toast.
 */
package com.xc.hdscreen.add;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.Cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-device scanner: a picture of the device's QR code leads to the bind screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest {

    /**
     * A fresh driver for each test instance.
     */
    private final AppDriver d = new AppDriver();

    static {
        // Runs once when the class loads, ahead of every test.
        AppDriver.server();
    }

    /** On the scanner: "select photos", and the gallery hands back this picture. */
    static void pickPicture(AppDriver d, Uri picture) {
        Activity scanner = d.front();
        AddSteps.tapText(d, scanner.getString(R.string.select_photos));
        // receiveResult looks up the request the scanner started with an equal intent, so the tap
        // must come first and the action and type must match that request.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // Gives the scanner time to decode the picture before the caller checks the screen.
        d.settle(300);
    }

    @Test
    public void scannedSerialFillsTheBindScreenWhichAsksForTheAuthCode() throws Exception {
        String serial = AddSteps.newSerial();
        // The camera's "verify" value 8642 is the auth code typed on the bind screen below.
        Cameras.add(serial, "ipc", 1).params.put("verify", "8642");
        AddSteps.loggedInDeviceManager(d);
        AddSteps.addBy(d, R.id.serial_add_rel);
        assertTrue(d.waitFor(() -> d.front() instanceof QRActivity, AddSteps.WAIT));
        // the code holds a prefix: the bind screen keeps the last 14 characters
        pickPicture(d, AppDriver.qrPicture("HSIPC-" + serial));
        assertTrue(d.waitFor(() -> d.front() instanceof SerialBindDeivceActivity, AddSteps.WAIT));
        // The field holds the bare serial, without the "HSIPC-" prefix.
        assertEquals(serial, ((EditText) d.find(R.id.serial_input)).getText().toString());
        assertTrue(d.waitFor(() -> d.find(R.id.device_auth_code_input).getVisibility() == View.VISIBLE, AddSteps.WAIT));

        d.type(R.id.device_account_input, "admin");
        d.type(R.id.device_password_input, "admin");
        ShadowToast.reset();
        d.click(R.id.commit);
        // A commit without the auth code gives the write_tips toast at once and stays on the bind
        // screen.
        assertEquals(d.front().getString(R.string.write_tips), ShadowToast.getTextOfLatestToast());
        d.type(R.id.device_auth_code_input, "8642");
        d.click(R.id.commit);
        assertTrue(d.waitFor(() -> d.front() instanceof AddDeviceSettingActivity, AddSteps.WAIT));
    }

    @Test
    public void aScannedShareCodeAddsTheDeviceUnderTheTypedName() throws Exception {
        String serial = AddSteps.newSerial();
        // The camera's password, cam123, matches the password in the share code below.
        Cameras.add(serial, "ipc", 1).password = "cam123";
        AddSteps.loggedInDeviceManager(d);
        AddSteps.addBy(d, R.id.serial_add_rel);
        assertTrue(d.waitFor(() -> d.front() instanceof QRActivity, AddSteps.WAIT));
        // The code reads serial;account;password and leads straight to the name screen, without
        // the bind screen.
        pickPicture(d, AppDriver.qrPicture(serial + ";admin;cam123"));
        assertTrue(d.waitFor(() -> d.front() instanceof AddDeviceSettingActivity, AddSteps.WAIT));
        // the name is a field the user types in
        assertTrue(d.find(R.id.edit_device_name).onCheckIsTextEditor());
        d.type(R.id.edit_device_name, "Garage");
        d.click(R.id.commit);
        assertTrue(d.waitFor(() -> d.front() instanceof MainActivity, AddSteps.WAIT));

        RecyclerView list = d.find(R.id.device_list);
        // The device is listed under the "Shared with me" group, which must be tapped open to show
        // the device's row.
        assertTrue(d.waitFor(() -> AddSteps.rows(list).contains("Shared with me"), AddSteps.WAIT));
        // the list loads more than once (cache, then each platform answer): let it settle
        d.settle(1000);
        AddSteps.tapRow(d, list, "Shared with me");
        // On failure, the message lists the rows the list showed.
        assertTrue(AddSteps.rows(list).toString(), d.waitFor(() -> AddSteps.rows(list).contains("Garage"), AddSteps.WAIT));
    }

    @Test
    public void aPictureWithoutACodeIsRefused() throws Exception {
        AddSteps.loggedInDeviceManager(d);
        AddSteps.addBy(d, R.id.serial_add_rel);
        assertTrue(d.waitFor(() -> d.front() instanceof QRActivity, AddSteps.WAIT));
        // A 200 by 200 all-white image has no code to find.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        File f = File.createTempFile("blank", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Native graphics mode is needed for compress to write a real PNG that the scanner can
            // open from the file Uri.
            blank.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowToast.reset();
        pickPicture(d, Uri.fromFile(f));
        assertEquals(d.front().getString(R.string.imageError), ShadowToast.getTextOfLatestToast());
        // The refused picture keeps the scanner in front.
        assertTrue(d.front() instanceof QRActivity);
    }
}
