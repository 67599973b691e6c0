/*
 * Sets profile fields and checks where they appear: on the profile screen, in the server's stored
 * user record, on Mine and in the drawer header. loggedInOnProfile creates an account on the
 * server, logs in and opens the profile screen. edit changes one text field through the settings
 * screen. The avatar test writes a real PNG, lets the profile screen receive it as a gallery pick
 * result, then waits for the server to record an avatar address. It checks that the stored file
 * decodes as an image and that the core's userInfo shows that same address.
 */
package com.xc.hdscreen.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.gzch.lsplat.work.mode.UserInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.MineActivity;
import com.xc.hdscreen.ui.activity.UserMessageActivity;
import com.xc.hdscreen.ui.activity.UserMsg_SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nickname, real name and avatar set on the profile screen, seen on Mine and the drawer header. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private final AppDriver d = new AppDriver();

    static {
        AppDriver.server();
    }

    /**
     * Returns the new account's address, so tests can read its record on the server.
     */
    private String loggedInOnProfile() {
        String email = AccountSteps.newEmail();
        AppDriver.server().addAccount(email, "secret77");
        d.startFresh();
        d.login(email, "secret77");
        AccountSteps.settleAfterLogin(d);
        d.click(R.id.head_img_layout);
        d.click(R.id.about_me);
        assertTrue(d.front() instanceof UserMessageActivity);
        return email;
    }

    /**
     * Waits for the profile screen, which comes back only after saving, so the server record can
     * be read right away.
     */
    private void edit(int row, String value) {
        d.click(row);
        assertTrue(d.front() instanceof UserMsg_SettingActivity);
        d.click(R.id.delete_all);
        d.type(R.id.detail_msg, value);
        d.click(R.id.title_right_text);
        assertTrue(d.waitFor(() -> d.front() instanceof UserMessageActivity, AccountSteps.WAIT));
    }

    /**
     * The "user" object the server keeps for this account; the cast assumes the store holds a
     * JSONObject there.
     */
    private static JSONObject platformUser(String email) {
        return (JSONObject) AppDriver.server().store(email).get("user");
    }

    @Test
    public void nicknameAndRealNameShowOnMineAndTheDrawer() {
        String email = loggedInOnProfile();
        edit(R.id.nickname_rel, "Captain Nemo");
        edit(R.id.realname_rel, "Andre Dakkar");
        assertEquals("Captain Nemo", AccountSteps.text(d, R.id.name_nick));
        assertEquals("Andre Dakkar", AccountSteps.text(d, R.id.name_real));
        assertEquals("Captain Nemo", platformUser(email).optString("nick_name"));
        assertEquals("Andre Dakkar", platformUser(email).optString("real_name"));

        // The nickname must also reach Mine and then the drawer header on the way back.
        d.back();
        assertTrue(d.front() instanceof MineActivity);
        assertEquals("Captain Nemo", AccountSteps.text(d, R.id.name_mine));
        d.back();
        assertTrue(d.front() instanceof MainActivity);
        assertEquals("Captain Nemo", AccountSteps.text(d, R.id.user_name));
    }

    @Test
    public void anAvatarPickedFromTheGalleryIsUploadedAndBecomesTheUsersPicture() throws Exception {
        String email = loggedInOnProfile();
        // the picture the gallery hands back
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.png");
        // A real 64 by 48 PNG with one red pixel, so ImageIO can decode the uploaded copy later.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xFF0000);
        ImageIO.write(image, "png", picture);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        d.click(R.id.pic);
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(choose.isShowing());
        choose.findViewById(R.id.choose_picture).performClick();
        d.settle(300);
        Activity profile = d.front();
        // Matches the pick intent the profile screen started; receiveResult delivers the file's
        // URI as that request's result.
        Intent pick = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // An empty user_icon_path means the upload is not recorded yet.
        assertTrue(d.waitFor(() -> !platformUser(email).optString("user_icon_path").isEmpty(), AccountSteps.WAIT));
        String url = platformUser(email).optString("user_icon_path");
        assertTrue(url, url.startsWith(AppDriver.server().url() + "/file/avatar-"));
        // The name after the last '/' is the file name under which the server stores the upload.
        byte[] stored = AppDriver.server().file(url.substring(url.lastIndexOf('/') + 1));
        assertNotNull(stored);
        assertNotNull(ImageIO.read(new java.io.ByteArrayInputStream(stored)));
        // the screens show the user's picture from the address the platform gives
        assertTrue(d.waitFor(() -> url.equals(((UserInfo) BitdogInterface.getInstance().getData("userInfo"))
                .getUserIconPath()), AccountSteps.WAIT));
    }
}
