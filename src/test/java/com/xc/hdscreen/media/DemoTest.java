/*
 * Checks the drawer's demo list and the demo playback screen under Robolectric, driving the app
 * through an AppDriver. Each test registers a demo and a matching camera with demo(), opens the
 * list and polls with tile() until the demo's tile appears. It then taps the tile and checks
 * DemostrationActivity's player, title, progress bar and VR or non-VR panel. Demo names carry a
 * System.nanoTime() suffix, so a demo that another test added to the same server cannot match a
 * lookup.
 */
package com.xc.hdscreen.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gzch.lsplat.work.file.FileManager;
import com.gzch.lsplat.work.mode.DemoInfo;
import com.pellarel.player.DemoPlayView;
import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.DemostrationActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.views.TitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.Cameras;
import standin.DeviceRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's demo list (cmd 2040) and playing a demo (DemostrationActivity). */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    static {
        // Runs once when the class loads, before any test instance exists, and fetches the same
        // AppDriver.server() that demo() registers demos on.
        AppDriver.server();
    }

    /** A demo on the platform, played by the camera that carries its name. */
    private static Cameras.Camera demo(String name, String type, int num, boolean vr) {
        // The play count becomes the tile's play_num text (27 is read back as "27"), and the type
        // becomes its device_type text.
        DeviceRoutes.of(AppDriver.server()).addDemo(name, type, num, vr);
        // Adds a one-channel camera whose serial is "DEMO-" plus the demo name. Its name is then
        // set to the demo name so the player can find it, and it is returned so a test can switch
        // it offline.
        Cameras.Camera c = Cameras.add("DEMO-" + name, "ipc", 1);
        c.name = name;
        return c;
    }

    private GridView grid() {
        return driver.find(R.id.demodevice);
    }

    /** The demo's tile, scrolled into view; null while the list lacks it. */
    private View tile(String name) {
        // Walks the adapter's items rather than the grid's children, because a GridView only has
        // child views for the rows on screen.
        GridView grid = grid();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((DemoInfo) grid.getAdapter().getItem(i)).getDevice_name())) {
                // Scrolling the match into view and letting 100 ms pass gives rowWith a laid-out
                // child to find; with no match the method returns null, which waitFor keeps
                // polling on.
                grid.setSelection(i);
                driver.settle(100);
                return AppDriver.rowWith(grid, name);
            }
        }
        return null;
    }

    private void openDemoList() {
        // Each test starts from a new app launch, so the list is loaded after demo() has
        // registered the demo.
        driver.startFresh();
        driver.click(R.id.demo);
    }

    private DemoPlayView player() {
        return driver.find(R.id.surfaceParent);
    }

    @Test
    public void demoListShowsThePlatformsDemosAndOnePlays() {
        // The nanoTime suffix keeps this name apart from demos left on the server by other tests.
        String name = "Lobby" + System.nanoTime();
        demo(name, "IPC", 27, false);
        openDemoList();
        assertTrue(driver.waitFor(() -> tile(name) != null, 5000));
        // Fetched again because the waitFor lambda above does not hand back the tile it found.
        View tile = tile(name);
        assertEquals("27", ((TextView) tile.findViewById(R.id.play_num)).getText().toString());
        assertEquals("IPC", ((TextView) tile.findViewById(R.id.device_type)).getText().toString());

        tile.findViewById(R.id.item_parent).performClick();
        assertTrue(driver.waitFor(() -> driver.front() instanceof DemostrationActivity, 3000));
        assertTrue(driver.waitFor(() -> player().isPlayer(), 5000));
        assertEquals(name, ((TextView) driver.find(R.id.vr_title).findViewById(R.id.title_text)).getText().toString());
        // The progress bar hides once loading ends; with vr=false the not_vr panel is the one
        // shown.
        assertTrue(driver.waitFor(() -> driver.find(R.id.vrprogress).getVisibility() == View.GONE, 2000));
        assertEquals(View.VISIBLE, driver.find(R.id.not_vr).getVisibility());
        // the picture the demo list shows for this demo
        assertTrue(new File(FileManager.getCacheFileDir() + name + ".jpeg").isFile());

        // stream quality: SD chosen in the popup, the label reads it back and the stream reopens
        driver.click(R.id.flunt);
        // The flunt tap opens the quality menu, which Robolectric reports as the latest popup
        // window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.bd_resolution).performClick();
        driver.settle(300);
        // Choosing a quality closes the popup, and the flunt label then shows the chosen bd_text
        // string.
        assertFalse(popup.isShowing());
        assertEquals(driver.front().getString(R.string.bd_text), ((TextView) driver.find(R.id.flunt)).getText().toString());
        // The stream reopens at the new quality, so the player must be playing again.
        assertTrue(driver.waitFor(() -> player().isPlayer(), 5000));
    }

    @Test
    public void unreachableDemoShowsReconnectAndPlaysOnTheNextTap() {
        String name = "Gate" + System.nanoTime();
        // Kept so the test can take the camera offline now and bring it back later.
        Cameras.Camera camera = demo(name, "IPC", 3, false);
        camera.online = false;
        openDemoList();
        assertTrue(driver.waitFor(() -> tile(name) != null, 5000));
        tile(name).findViewById(R.id.item_parent).performClick();
        assertTrue(driver.waitFor(() -> driver.front() instanceof DemostrationActivity, 3000));
        // Loading still ends (the progress bar hides) while the camera is offline, but the player
        // is not playing.
        assertTrue(driver.waitFor(() -> driver.find(R.id.vrprogress).getVisibility() == View.GONE, 5000));
        assertFalse(player().isPlayer());

        // The camera comes back before close_vr is tapped, so the retry that tap starts can
        // succeed.
        camera.online = true;
        driver.click(R.id.close_vr);
        assertTrue(driver.waitFor(() -> player().isPlayer(), 5000));
    }

    @Test
    public void vrDemoShowsItsPanelAndTheListReloadsOnReturnAndOnPull() {
        String name = "Hall" + System.nanoTime();
        // With vr=true the is_vr panel shows and not_vr hides, the reverse of the first test.
        demo(name, "VR", 5, true);
        openDemoList();
        assertTrue(driver.waitFor(() -> tile(name) != null, 5000));
        tile(name).findViewById(R.id.item_parent).performClick();
        assertTrue(driver.waitFor(() -> driver.front() instanceof DemostrationActivity, 3000));
        assertTrue(driver.waitFor(() -> player().isPlayer(), 5000));
        assertEquals(View.VISIBLE, driver.find(R.id.is_vr).getVisibility());
        assertEquals(View.GONE, driver.find(R.id.not_vr).getVisibility());

        String added = "Dock" + System.nanoTime();
        // Added while the demo screen is open, so it only appears if the list reloads when the
        // user returns.
        demo(added, "IPC", 1, false);
        driver.click(R.id.title_left);
        assertTrue(driver.waitFor(() -> driver.front() instanceof MainActivity, 3000));
        assertTrue(driver.waitFor(() -> tile(added) != null, 5000));
        String later = "Roof" + System.nanoTime();
        // Added after the return, so only the pull-down refresh can bring it into the list.
        demo(later, "IPC", 2, false);
        MediaSteps.pullDown(driver, driver.find(R.id.refreshLayout));
        assertTrue(driver.waitFor(() -> tile(later) != null, 5000));
        // the VR tile now shows the picture taken while the demo played
        ImageView picture = tile(name).findViewById(R.id.vrdeviceBg);
        // The tile's bitmap and the file decoded here are separate objects, so width and height
        // are compared instead of identity.
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        Bitmap taken = BitmapFactory.decodeFile(FileManager.getCacheFileDir() + name + ".jpeg");
        assertEquals(taken.getWidth(), shown.getWidth());
        assertEquals(taken.getHeight(), shown.getHeight());
    }
}
