package com.xc.hdscreen.play;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.player.view.VRView;
import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Panoramic view: a fisheye camera of the list plays and its display mode changes. */
@RunWith(RobolectricTestRunner.class)
public class PanoramicTest {

    /**
     * Tag of the content fragment that PlaySteps.inFragment looks up in the front activity; with a
     * wrong tag inFragment returns null and the following performClick throws a
     * NullPointerException.
     */
    private static final String TAG = "mainac_vr_manager_fg";
    /**
     * JUnit makes a new instance for each test method, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    static {
        AppDriver.server();
    }

    /** A new user's fisheye camera playing in the panoramic view. */
    private Cameras.Camera playingFisheye(String serial, String account) throws Exception {
        Cameras.Camera cam = Cameras.add(serial, "ipc", 1);
        // Set on the camera before loggedInWith binds it, so the value is already in its params
        // when the app reads the device.
        cam.params.put("detail_type", "IPC_5");
        PlaySteps.loggedInWith(driver, account, cam);
        PlaySteps.playDefaultGroup(driver, R.id.vr, R.id.vr_playview);
        // The close button showing the close string is taken as the sign that playback started;
        // the string comes from the front activity's resources, so it follows the app's locale.
        String close = driver.front().getString(R.string.close);
        assertTrue(driver.waitFor(() -> close.equals(PlaySteps.text(driver, R.id.close_vr)), 5000));
        return cam;
    }

    @Test
    public void fisheyeCameraPlaysAndSwitchesMode() throws Exception {
        playingFisheye("VR1CAM", "vr1@example.com");
        VRView view = driver.find(R.id.vr_playview);
        // One device plays; mode 2 at the start is the mode the thang2 button selects, as the last
        // step shows.
        assertEquals(1, view.getPlayerDevices().size());
        assertEquals(2, view.getVrMode());

        PlaySteps.inFragment(driver, TAG, R.id.thang3).performClick();
        // Gives the work posted by the click time to run before the mode is read.
        driver.settle(300);
        assertEquals(3, view.getVrMode());

        // each row's tab plays the mode of the button it highlights: shang1 (9), then thang2 (2)
        PlaySteps.inFragment(driver, TAG, R.id.status2).performClick();
        driver.settle(300);
        assertEquals(9, view.getVrMode());
        PlaySteps.inFragment(driver, TAG, R.id.status1).performClick();
        driver.settle(300);
        assertEquals(2, view.getVrMode());
    }

    @Test
    public void holdingTheTalkButtonTalksToTheCamera() throws Exception {
        Cameras.Camera cam = playingFisheye("TALK1CAM", "talk1@example.com");
        View talk = PlaySteps.inFragment(driver, TAG, R.id.talk_vr);

        // the first press asks to agree to the terms first; agreeing and pressing again talks
        press(talk, MotionEvent.ACTION_DOWN);
        PlaySteps.popupClick(driver, R.id.sure);
        press(talk, MotionEvent.ACTION_UP);
        // The press made while the terms popup was open must not start talking; only the next
        // press does.
        assertFalse(cam.talking);
        press(talk, MotionEvent.ACTION_DOWN);
        // Talking starts asynchronously, so the test polls the flag for up to 3 s instead of
        // reading it once.
        assertTrue(driver.waitFor(() -> cam.talking, 3000));
        press(talk, MotionEvent.ACTION_UP);
        assertTrue(driver.waitFor(() -> !cam.talking, 3000));
    }

    @Test
    public void refusedAccountIsAskedAndReplayedAfterTheChooser() throws Exception {
        Cameras.Camera cam = Cameras.add("VR2CAM", "ipc", 1);
        cam.params.put("detail_type", "IPC_5");
        PlaySteps.loggedInWith(driver, "vr2@example.com", cam);
        // changed on the camera after binding: the platform still keeps admin/admin
        cam.password = "changed9";
        // the chooser pauses the main screen; the panoramic view shows again after it
        PlaySteps.playDefaultGroup(driver, R.id.vr, R.id.vr_playview);
        // shownPopup is fetched again on each read and gives null once the latest popup is no
        // longer showing, so both checks are needed before findViewById.
        assertTrue(driver.waitFor(() -> PlaySteps.shownPopup() != null
                && PlaySteps.shownPopup().getContentView().findViewById(R.id.password) != null, 5000));

        ((EditText) PlaySteps.shownPopup().getContentView().findViewById(R.id.password)).setText("changed9");
        PlaySteps.popupClick(driver, R.id.sure);
        String close = driver.front().getString(R.string.close);
        // The longer 30 s wait covers the time to connect again with the entered password after
        // the prompt closes.
        assertTrue(driver.waitFor(() -> close.equals(PlaySteps.text(driver, R.id.close_vr)), 30000));
    }

    private void press(View view, int action) {
        long t = SystemClock.uptimeMillis();
        // Down and up use the same time and the view's centre point, so each call sends one bare
        // touch action.
        MotionEvent e = MotionEvent.obtain(t, t, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(e);
        // Returns the event to MotionEvent's pool; it must not be used after this line.
        e.recycle();
        driver.settle(300);
    }
}
