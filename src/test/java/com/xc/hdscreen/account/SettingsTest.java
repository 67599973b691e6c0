/*
 * Drives the settings and Mine screens under Robolectric and checks each action against the screen
 * and against the platform server from AppDriver.server(). Most tests call startFresh, go through
 * Mine into SettingActivity, and tap views by id. They then wait or settle so background work can
 * land before asserting on the front activity, the latest toast or the server's stored records.
 * Tests that need an account create one on the server and log in first, and device tests also add
 * a camera and bind it through DeviceRoutes.
 */
package com.xc.hdscreen.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.CheckVersionActivity;
import com.xc.hdscreen.ui.activity.MineActivity;
import com.xc.hdscreen.ui.activity.SettingActivity;
import com.xc.hdscreen.ui.activity.SuggestionActivity;
import com.xc.hdscreen.ui.activity.SummerTimeSetActivity;
import com.xc.hdscreen.ui.activity.UnBindActivity;
import com.xc.hdscreen.ui.activity.UnbindApplyActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import standin.Cameras;
import standin.DeviceRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings reached from Mine: push, cache, version, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final AppDriver d = new AppDriver();

    static {
        // Runs once when the class loads, so AppDriver.server() has already been called before any
        // test body runs.
        AppDriver.server();
    }

    private void openSettings() {
        // From the main screen, the header avatar area opens Mine and its main_setting row opens
        // the settings; the assert fails at once if either tap lands elsewhere.
        d.click(R.id.head_img_layout);
        d.click(R.id.main_setting);
        assertTrue(d.front() instanceof SettingActivity);
    }

    /** A new account logged in, on its settings screen. */
    private String loggedInOnSettings() {
        // A fresh address on each call keeps this account apart from those of other tests; the
        // same password is used for the login two lines below.
        String email = AccountSteps.newEmail();
        AppDriver.server().addAccount(email, "secret77");
        d.startFresh();
        d.login(email, "secret77");
        AccountSteps.settleAfterLogin(d);
        openSettings();
        return email;
    }

    private boolean pushShownOn() {
        View check = d.find(R.id.msg_check);
        // Push counts as on only when the switch's background was created from icon_you_nor; any
        // other drawable reads as off.
        return shadowOf(check.getBackground()).getCreatedFromResId() == R.drawable.icon_you_nor;
    }

    @Test
    public void pushSettingReadsBackOnTheNextVisit() {
        String email = loggedInOnSettings();
        // a new account has push on
        assertTrue(d.waitFor(this::pushShownOn, AccountSteps.WAIT));
        d.click(R.id.msg_check);
        // The switch turns off on screen first; the next wait also requires the server's store for
        // this account to hold Boolean.FALSE under push, so a change shown only on screen fails
        // the test.
        assertTrue(d.waitFor(() -> !pushShownOn(), AccountSteps.WAIT));
        assertTrue(d.waitFor(() -> Boolean.FALSE.equals(AppDriver.server().store(email).get("push")), AccountSteps.WAIT));

        d.back();
        d.click(R.id.main_setting);
        // A fixed settle instead of a wait, because the off state is what must still hold once the
        // screen has loaded.
        d.settle(1000);
        assertFalse(pushShownOn());
        d.click(R.id.msg_check);
        assertTrue(d.waitFor(this::pushShownOn, AccountSteps.WAIT));
        assertEquals(Boolean.TRUE, AppDriver.server().store(email).get("push"));

        // the next visit (its switch starts off) shows the state the platform keeps
        d.back();
        assertTrue(d.front() instanceof MineActivity);
        d.click(R.id.main_setting);
        assertTrue(d.waitFor(this::pushShownOn, AccountSteps.WAIT));
    }

    @Test
    public void clearingTheCacheEmptiesTheDeviceList() {
        // nanoTime keeps the serial unique within the run, so this camera and its binding do not
        // clash with other tests'.
        String serial = "CLR" + System.nanoTime();
        Cameras.add(serial, "ipc", 1);
        String email = AccountSteps.newEmail();
        AppDriver.server().addAccount(email, "secret77");
        // The camera is bound to the account before login, so the first device list the app
        // fetches already holds it.
        DeviceRoutes.of(AppDriver.server()).bind(email, serial, null);
        d.startFresh();
        d.login(email, "secret77");
        AccountSteps.settleAfterLogin(d);
        d.click(R.id.dev_manager);
        RecyclerView list = d.find(R.id.device_list);
        // Waits for a row showing "1/1"; the list reference is kept so the same view can be
        // checked after leaving for the settings.
        assertTrue(d.waitFor(() -> AppDriver.rowShowing(list, "1/1") != null, AccountSteps.WAIT));
        // the list loads more than once (cache, then the platform's answer): let it settle
        d.settle(1000);

        openSettings();
        d.click(R.id.clear_cache);
        // Clearing takes effect only after the popup's sure button; the toast is compared with the
        // string resource, not a literal.
        AccountSteps.clickInPopup(d, R.id.sure);
        assertEquals(d.front().getString(R.string.clear_cache_ok), ShadowToast.getTextOfLatestToast());
        // the device list behind drops what it showed
        assertTrue(d.waitFor(() -> list.getAdapter().getItemCount() == 0, AccountSteps.WAIT));
    }

    @Test
    public void theChosenSummerTimeShowsOnMine() {
        d.startFresh();
        openSettings();
        d.click(R.id.sum_set);
        assertTrue(d.front() instanceof SummerTimeSetActivity);
        // The sixty option, saved with the title's right text, returns to the settings; Mine must
        // then show "+60" in summ_show.
        d.click(R.id.sixty);
        d.click(R.id.title_right_text);
        assertTrue(d.front() instanceof SettingActivity);
        d.back();
        assertTrue(d.front() instanceof MineActivity);
        assertEquals("+60", AccountSteps.text(d, R.id.summ_show));
    }

    @Test
    public void minesVersionSummerTimeAndFeedbackRowsOpenTheirScreens() {
        d.startFresh();
        // Each row is tapped directly from Mine rather than from the settings, and back must
        // return to Mine before the next row.
        d.click(R.id.head_img_layout);
        d.click(R.id.version_look);
        assertTrue(d.front() instanceof CheckVersionActivity);
        d.back();
        d.click(R.id.sum_set);
        assertTrue(d.front() instanceof SummerTimeSetActivity);
        d.back();
        assertTrue(d.front() instanceof MineActivity);
        d.click(R.id.suggest);
        // the feedback agreement is asked for first, as from the settings
        AccountSteps.clickInPopup(d, R.id.sure);
        assertTrue(d.waitFor(() -> d.front() instanceof SuggestionActivity, AccountSteps.WAIT));
    }

    @Test
    public void theVersionScreenShowsTheInstalledVersion() throws Exception {
        d.startFresh();
        // The installed versionName comes from the package manager, and Mine's version field must
        // equal it formatted through R.string.version; the version screen's own field is compared
        // with the literal "1.0" instead.
        String installed = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        assertEquals(d.front().getString(R.string.version, installed), AccountSteps.text(d, R.id.version));
        openSettings();
        d.click(R.id.version_look);
        assertTrue(d.front() instanceof CheckVersionActivity);
        assertEquals("1.0", AccountSteps.text(d, R.id.version_text));
    }

    @Test
    public void feedbackWithAPictureReachesThePlatform() throws Exception {
        d.startFresh();
        openSettings();
        d.click(R.id.suggest);
        // the feedback agreement is asked for first
        AccountSteps.clickInPopup(d, R.id.sure);
        assertTrue(d.waitFor(() -> d.front() instanceof SuggestionActivity, AccountSteps.WAIT));

        // A small file in the app's cache dir is the picked picture; its exact bytes are compared
        // with what the server stores at the end.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(picture.toPath(), bytes);
        // Granted before the tap, so add_img reaches the chooser dialog, whose choose_picture
        // entry is clicked next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        d.click(R.id.add_img);
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.choose_picture).performClick();
        d.settle(300);
        Activity screen = d.front();
        Intent pick = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        d.settle(300);

        // The count is read before sending, so once it grows, the new entry is the one at index
        // before.
        int before = AppDriver.server().feedbacks().size();
        d.type(R.id.sugg_edit, "The \"night\" view is too dark");
        d.type(R.id.write_down, "reader@mail.test");
        d.type(R.id.write_phone_down, "5551234");
        d.click(R.id.tj);
        assertTrue(d.waitFor(() -> AppDriver.server().feedbacks().size() > before, AccountSteps.WAIT));
        JSONObject fb = AppDriver.server().feedbacks().get(before);
        assertEquals("The \"night\" view is too dark", fb.getString("message"));
        assertEquals("reader@mail.test", fb.getString("email"));
        assertEquals("5551234", fb.getString("phone"));
        String url = fb.getString("pic");
        // Only the last path segment of the stored URL names the uploaded file: for ".../x.jpg"
        // the server is asked for "x.jpg", and that content must equal bytes.
        assertArrayEquals(bytes, AppDriver.server().file(url.substring(url.lastIndexOf('/') + 1)));
        // Sending closes the feedback screen; the success toast is checked only after the screen
        // has left the front.
        assertTrue(d.waitFor(() -> !(d.front() instanceof SuggestionActivity), AccountSteps.WAIT));
        assertEquals(d.front().getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackNeedsAMessageAndAValidAddress() {
        d.startFresh();
        openSettings();
        d.click(R.id.suggest);
        AccountSteps.clickInPopup(d, R.id.sure);
        assertTrue(d.waitFor(() -> d.front() instanceof SuggestionActivity, AccountSteps.WAIT));
        int before = AppDriver.server().feedbacks().size();
        d.type(R.id.write_down, "reader@mail.test");
        d.click(R.id.tj);
        // With an address but no message, the content_null toast shows; a message with a malformed
        // address then gives mail_error.
        assertEquals(d.front().getString(R.string.content_null), ShadowToast.getTextOfLatestToast());
        d.type(R.id.sugg_edit, "hello");
        d.type(R.id.write_down, "not an address");
        d.click(R.id.tj);
        assertEquals(d.front().getString(R.string.mail_error), ShadowToast.getTextOfLatestToast());
        // The settle gives any request time to land, so an unchanged count shows that neither
        // attempt reached the server.
        d.settle(500);
        assertEquals(before, AppDriver.server().feedbacks().size());
    }

    @Test
    public void unbindApplicationWithAPhotoReachesThePlatform() throws Exception {
        String serial = "UNB" + System.nanoTime();
        Cameras.add(serial, "ipc", 1);
        // The camera is bound to a different throwaway account, so the logged-in user has to apply
        // to unbind it.
        DeviceRoutes.of(AppDriver.server()).bind(AccountSteps.newEmail(), serial, null);
        loggedInOnSettings();
        d.click(R.id.unbundle_rl);
        d.click(R.id.unbind_apply);
        Activity screen = d.front();
        assertTrue(screen instanceof UnbindApplyActivity);
        d.type(R.id.email, "buyer@mail.test");
        d.type(R.id.name_unbind, "New Owner");

        // the scanner answers with the serial
        d.click(R.id.scan_img);
        // The front activity is finished with scan_result holding the serial, and the apply screen
        // must then return to the front and show that serial.
        d.front().setResult(Activity.RESULT_OK, new Intent().putExtra("scan_result", serial));
        d.front().finish();
        assertTrue(d.waitFor(() -> d.front() == screen, AccountSteps.WAIT));
        assertEquals(serial, AccountSteps.text(d, R.id.serial_number_text));

        // the camera app writes its picture to the Uri it was given
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        d.click(R.id.upload_img);
        ShadowActivity.IntentForResult camera;
        // Other activities may have been started for result on this screen before, so entries are
        // taken from the queue until the ACTION_IMAGE_CAPTURE one.
        do {
            camera = shadowOf(screen).getNextStartedActivityForResult();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        // The picture is 300 bytes, and at the end the server record's pic_size is compared with
        // this length.
        byte[] bytes = new byte[300];
        bytes[0] = (byte) 0xFF;
        bytes[1] = (byte) 0xD8;
        try (OutputStream out = screen.getContentResolver().openOutputStream(
                (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(bytes);
        }
        // The result has no data Intent; the app has to read the picture from the Uri it supplied.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        d.settle(300);

        int before = DeviceRoutes.of(AppDriver.server()).unbindApplications().size();
        // The agreement box is ticked before unbind_apply submits; success shows apply_info and
        // moves on to UnBindActivity.
        d.click(R.id.select_agree);
        d.click(R.id.unbind_apply);
        assertTrue(d.waitFor(() -> d.front() instanceof UnBindActivity, AccountSteps.WAIT));
        assertEquals(screen.getString(R.string.apply_info), ShadowToast.getTextOfLatestToast());
        JSONObject app = DeviceRoutes.of(AppDriver.server()).unbindApplications().get(before);
        assertEquals(serial, app.getString("device_id"));
        assertEquals("buyer@mail.test", app.getString("email"));
        assertEquals(bytes.length, app.getInt("pic_size"));
    }
}
