/*
 * These Robolectric tests drive the device manager as a user would, through AppDriver and the
 * DeviceSteps helpers. One test renames a favourite and then removes it, one adds and removes a
 * channel with the live view's favourites button, and one shares a device and then removes the
 * member. Each test first makes its accounts, cameras and favourites on the platform through
 * DeviceSteps or PlaySteps. Only then does it open the app. It checks the screen, and also what
 * the platform holds where a step goes through it.
 */
package com.xc.hdscreen.device;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.play.PlaySteps;
import com.xc.hdscreen.ui.activity.DeviceShareMemberActivity;
import com.xc.hdscreen.ui.activity.FavoritesDetailActivity;
import com.xc.hdscreen.ui.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Cameras;

import static com.xc.hdscreen.device.DeviceSteps.row;
import static com.xc.hdscreen.device.DeviceSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Favourites (rename, remove) and sharing a device (the share code, members, removing one). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // a tall screen: every row of the tree is laid out
public class FavouritesSharingTest {

    /**
     * JUnit builds a new instance for each test method, so each test drives the app with its own
     * AppDriver.
     */
    private final AppDriver driver = new AppDriver();

    static {
        AppDriver.server();
    }

    @Test
    public void aFavouriteIsRenamedThenRemoved() {
        String acc = DeviceSteps.newAccount();
        Cameras.Camera cam = DeviceSteps.bind(acc, "ipc", 1, "Porch");
        // The favourite exists on the platform before the app starts, so the manager's first load
        // must already list it under Favourites.
        DeviceSteps.routes().addFavorite(acc, cam.serial, 1, "Porch view");
        DeviceSteps.openManager(driver, acc, "Favourites");
        DeviceSteps.toggle(driver, "Favourites");
        // The message is the list's visible text, so a failed wait shows what the rows did hold.
        assertTrue(rows(driver), driver.waitFor(() -> row(driver, "Porch view") != null, 3000));
        DeviceSteps.openDevice(driver, "Porch view");
        assertTrue(driver.front() instanceof FavoritesDetailActivity);

        driver.click(R.id.device_name_relay);
        // The name row opens a popup; confirmPopup types the new name into the popup shown last
        // and taps its confirm button.
        DeviceSteps.confirmPopup(driver, "Front steps");
        // This waits on the detail page's own name label, which changes only once the rename has
        // been applied.
        assertTrue(driver.waitFor(() -> "Front steps".equals(
                ((TextView) driver.find(R.id.device_name)).getText().toString()), 5000));
        driver.back();
        assertTrue(driver.waitFor(() -> driver.front() instanceof MainActivity, 3000));
        // Back on the main list, the favourite must now show under its new name, so the list
        // reloads after the rename.
        assertTrue(rows(driver), driver.waitFor(() -> row(driver, "Front steps") != null, 5000));

        DeviceSteps.openDevice(driver, "Front steps");
        driver.click(R.id.title_right_text);
        // With null text the popup's field is left as it is, and only its confirm button is
        // tapped.
        DeviceSteps.confirmPopup(driver, null);
        assertTrue(driver.waitFor(() -> driver.front() instanceof MainActivity, 5000));
        assertTrue(rows(driver), driver.waitFor(() -> row(driver, "Front steps") == null, 5000));
        // the device itself stays on the account
        DeviceSteps.toggle(driver, "Default group");
        // The camera is still listed under its own name in the opened default group.
        assertTrue(rows(driver), driver.waitFor(() -> row(driver, "Porch") != null, 3000));
    }

    @Test
    public void theLiveViewsFavouriteButtonAddsAndRemovesTheChannel() {
        // The serial ends in nanoTime modulo 1000000, so repeated runs in one process are unlikely
        // to reuse a serial.
        Cameras.Camera cam = Cameras.add("FAV" + System.nanoTime() % 1000000, "ipc", 1);
        cam.name = "Porch";
        PlaySteps.loggedInWith(driver, "fav" + System.nanoTime() % 100000 + "@mail.test", cam);
        PlaySteps.playDefaultGroup(driver, R.id.prew_video, R.id.play_view_page);
        driver.click(R.id.favorites);
        // The button only counts as on once its top picture is the "on" drawable, which happens
        // after the platform has answered.
        assertTrue(driver.waitFor(() -> favouriteOn(), 5000));

        driver.click(R.id.dev_manager);
        assertTrue(rows(driver), driver.waitFor(() -> row(driver, "Favourites") != null, 5000));
        // the list loads more than once (cache, then each platform answer): let it settle
        driver.settle(1000);
        // Before Favourites is opened, no row shows the camera's name.
        assertNull(row(driver, "Porch"));
        DeviceSteps.toggle(driver, "Favourites");
        assertTrue(rows(driver), driver.waitFor(() -> row(driver, "Porch") != null, 3000));

        // This goes back to the live view with the same channel still playing, so the same button
        // now takes it out of the favourites.
        driver.click(R.id.prew_video);
        driver.click(R.id.favorites);
        assertTrue(driver.waitFor(() -> !favouriteOn(), 5000));
        driver.click(R.id.dev_manager);
        driver.settle(1000);
        DeviceSteps.toggle(driver, "Favourites");
        // There is no wait here: the settle before the toggle must be enough for the list to drop
        // the channel.
        assertNull(rows(driver), row(driver, "Porch"));
    }

    /** Whether the live view's favourites button shows its "on" picture. */
    private boolean favouriteOn() {
        // The compound drawables come in the order left, top, right, bottom, so index 1 is the
        // picture above the text. A null top picture gives false. Otherwise the two drawables
        // count as the same picture when they share a ConstantState, as drawables loaded from one
        // resource do.
        TextView b = driver.find(R.id.favorites);
        return b.getCompoundDrawables()[1] != null && b.getCompoundDrawables()[1].getConstantState()
                == driver.front().getResources().getDrawable(R.drawable.btn_favorites_on).getConstantState();
    }

    /** The text of the QR code the share page shows, read as a scanning phone would. */
    private String scanQr() throws Exception {
        ImageView img = driver.find(R.id.qr_code_img);
        // The image only holds a BitmapDrawable once the share page has drawn its code, so the
        // pixels are read after this wait.
        assertTrue(driver.waitFor(() -> img.getDrawable() instanceof BitmapDrawable, 5000));
        Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        // All pixels are copied row by row into one array, with a stride of the bitmap width,
        // which is the layout RGBLuminanceSource expects.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // QRCodeReader throws when it finds no code, so a missing or unreadable code fails the
        // test instead of giving null.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    public void aDeviceIsSharedAndTheMemberRemoved() throws Exception {
        String owner = DeviceSteps.newAccount();
        String friend = DeviceSteps.newAccount();
        DeviceSteps.bind(owner, "ipc", 1, "Porch");
        DeviceSteps.openManager(driver, owner, "Default group");
        DeviceSteps.toggle(driver, "Default group");
        DeviceSteps.openDevice(driver, "Porch");
        driver.click(R.id.device_share_relay);
        assertTrue(driver.front() instanceof DeviceShareMemberActivity);

        // the friend scans the code and takes the share
        JSONObject code = new JSONObject(scanQr());
        // The friend takes the share on the platform with the token field from the scanned JSON,
        // and the app is not involved in this step.
        DeviceSteps.routes().acceptShare(friend, code.getString("token"));
        // The share page is left and opened again so that its member list loads anew and can
        // include the friend.
        driver.back();
        driver.click(R.id.device_share_relay);
        ViewGroup members = driver.find(R.id.share_member_recycle);
        assertTrue(driver.waitFor(() -> row(members, friend) != null, 5000));

        // Removing the member takes three taps in this order: the title's right image, the
        // friend's member row, then the delete control.
        driver.click(R.id.title_right_img);
        row(members, friend).findViewById(R.id.member_rely).performClick();
        driver.click(R.id.delete_group_rel);
        assertTrue(driver.waitFor(() -> members.getChildCount() == 0, 5000));
        driver.back();
        driver.settle(500);
        // Back on the device page, the share count shows "0" once the member is gone.
        assertEquals("0", ((TextView) driver.find(R.id.device_share)).getText().toString());
    }
}
