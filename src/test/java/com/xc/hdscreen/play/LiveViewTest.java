/*
 * Drives the live view grid after logging in with bound cameras through PlaySteps. It covers
 * window counts and paging, stream quality per window, snapshot and recording files, the password
 * prompt after a refusal, adding channels through the chooser, and PTZ swipes. A test treats
 * playback as complete once the close_all_prew button reads the close_all string, and reads paging
 * from the "n/m" page label. Camera serials differ between tests, so files and platform records
 * from one test do not match another's.
 */
package com.xc.hdscreen.play;

import android.view.View;
import android.widget.EditText;

import com.gzch.lsplat.work.file.FileManager;
import com.gzch.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.player.view.ScrollPagePlayerView;
import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import standin.Cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Live view: devices of the list in the window grid, window count, pages, stream per window, media files. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    private final AppDriver driver = new AppDriver();

    static {
        AppDriver.server();
    }

    @Test
    public void chosenDevicesPlayInTheGridAndPage() {
        // One IPC and a four-channel NVR give five windows to play.
        PlaySteps.loggedInWith(driver, "live1@example.com", Cameras.add("LV1IPC", "ipc", 1), Cameras.add("LV1NVR", "nvr", 4));
        PlaySteps.playDefaultGroup(driver, R.id.prew_video, R.id.play_view_page);
        // one IPC and four NVR channels: two pages of four windows, the first page all playing
        assertTrue(driver.waitFor(() -> "1/2".equals(PlaySteps.text(driver, R.id.page))
                && driver.front().getString(R.string.close_all).equals(PlaySteps.text(driver, R.id.close_all_prew)), 5000));

        // One window per page puts each of the five devices on its own page: "1/5". Two left
        // swipes move to "3/5", and nine windows fit all five on one page: "1/1".
        driver.click(R.id.one_screen);
        assertEquals("1/5", PlaySteps.text(driver, R.id.page));
        View grid = driver.find(R.id.play_view_page);
        PlaySteps.swipe(driver, grid, true);
        PlaySteps.swipe(driver, grid, true);
        assertEquals("3/5", PlaySteps.text(driver, R.id.page));
        driver.click(R.id.nine_screen);
        assertEquals("1/1", PlaySteps.text(driver, R.id.page));
    }

    @Test
    public void streamIsChosenPerWindow() {
        PlaySteps.loggedInWith(driver, "live2@example.com", Cameras.add("LV2NVR", "nvr", 4));
        PlaySteps.playDefaultGroup(driver, R.id.prew_video, R.id.play_view_page);
        View grid = driver.find(R.id.play_view_page);
        assertTrue(driver.waitFor(() -> driver.front().getString(R.string.close_all)
                .equals(PlaySteps.text(driver, R.id.close_all_prew)), 5000));
        // Read from the front activity's resources so the comparisons follow its locale; the
        // default stream is SD.
        String sd = driver.front().getString(R.string.bd_text);
        String hd = driver.front().getString(R.string.hd_text);
        assertEquals(sd, PlaySteps.text(driver, R.id.flunt));

        // On the 2×2 grid the point (0.75, 0.25) falls in the top-right window. Only that window
        // is switched to HD.
        PlaySteps.tap(driver, grid, 0.75f, 0.25f);
        driver.click(R.id.flunt);
        PlaySteps.popupClick(driver, R.id.hd_resolution);
        assertTrue(driver.waitFor(() -> hd.equals(PlaySteps.text(driver, R.id.flunt)), 3000));

        // Selecting the top-left window shows SD again and going back shows HD, so each window
        // keeps its own quality.
        PlaySteps.tap(driver, grid, 0.25f, 0.25f);
        assertTrue(driver.waitFor(() -> sd.equals(PlaySteps.text(driver, R.id.flunt)), 3000));
        PlaySteps.tap(driver, grid, 0.75f, 0.25f);
        assertTrue(driver.waitFor(() -> hd.equals(PlaySteps.text(driver, R.id.flunt)), 3000));
    }

    @Test
    public void snapshotAndRecordingAreFilesInTheMediaFolders() {
        PlaySteps.loggedInWith(driver, "live3@example.com", Cameras.add("LV3IPC", "ipc", 1));
        PlaySteps.playDefaultGroup(driver, R.id.prew_video, R.id.play_view_page);
        assertTrue(driver.waitFor(() -> driver.front().getString(R.string.close_all)
                .equals(PlaySteps.text(driver, R.id.close_all_prew)), 5000));

        driver.click(R.id.screen_prew);
        // Snapshots land in the picture folder named device_time_1.jpeg; names() counts those with
        // this device's prefix.
        File pictures = new File(FileManager.getMediaVideoDir(FileManager.MEDIA_PICTURE));
        assertTrue(driver.waitFor(() -> names(pictures, "LV3IPC_", "_1.jpeg") == 1, 3000));

        // the buttons ignore a second tap within half a second
        PlaySteps.pause();
        // Start and stop a recording, with a pause before each tap so neither falls in the ignored
        // half second.
        driver.click(R.id.video_prew);
        PlaySteps.pause();
        driver.click(R.id.video_prew);
        File videos = new File(FileManager.getMediaVideoDir(FileManager.MEDIA_VIDEO));
        // The recording shows up as one _1.mp4 file with this device's prefix in the video folder.
        assertTrue(driver.waitFor(() -> names(videos, "LV3IPC_", "_1.mp4") == 1, 3000));
    }

    @Test
    public void refusedAccountIsAskedKeptOnThePlatformAndReplayed() throws Exception {
        Cameras.Camera camera = Cameras.add("LV4IPC", "ipc", 1);
        PlaySteps.loggedInWith(driver, "live4@example.com", camera);
        // changed on the camera after binding: the platform still keeps admin/admin
        camera.password = "changed9";
        PlaySteps.playDefaultGroup(driver, R.id.prew_video, R.id.play_view_page);
        assertTrue(driver.waitFor(() -> PlaySteps.shownPopup().getContentView().findViewById(R.id.password) != null, 5000));

        ((EditText) PlaySteps.shownPopup().getContentView().findViewById(R.id.password)).setText("changed9");
        PlaySteps.popupClick(driver, R.id.sure);
        // the fragment holds the answer's thread 1.5 s (real time) before it replays
        assertTrue(driver.waitFor(() -> driver.front().getString(R.string.close_all)
                .equals(PlaySteps.text(driver, R.id.close_all_prew)), 30000));
        // Reads the device's record back from the platform. Its local_pwd must now hold the
        // entered password, so the platform keeps what the user typed.
        JSONObject record = (JSONObject) BitdogInterface.getInstance().exec(2039, "{\"device_id\":\"LV4IPC\"}", 2).getObj();
        assertEquals("changed9", record.getJSONObject("data").getString("local_pwd"));
    }

    @Test
    public void chosenChannelsJoinTheOnesThatPlay() {
        PlaySteps.loggedInWith(driver, "live5@example.com", Cameras.add("LV5NVR", "nvr", 4));
        // The chooser is opened instead of playing the whole group, so only the ticked channel
        // plays.
        PlaySteps.openChooser(driver, R.id.prew_video, R.id.play_view_page);
        chooseChannel("CH2");
        ScrollPagePlayerView grid = driver.find(R.id.play_view_page);
        assertTrue(driver.waitFor(() -> allPlay(grid, 1), 5000));

        // the "+" tile beside it: CH3 joins, CH2 plays on
        PlaySteps.chooserFromTile(driver, grid, 0.75f, 0.25f);
        chooseChannel("CH3");
        assertTrue(driver.waitFor(() -> allPlay(grid, 2), 5000));
        assertEquals("1/1", PlaySteps.text(driver, R.id.page));
        // The second window belongs to the same NVR, and getMode() reads 2 then 3, in the order
        // the channels were chosen.
        List<EqupInfo> windows = grid.getPlayerDevices();
        assertEquals("LV5NVR", windows.get(1).getEqupId());
        assertEquals(Arrays.asList(2, 3), Arrays.asList(windows.get(0).getMode(), windows.get(1).getMode()));

        // confirmed with nothing ticked: the view stays as it is
        PlaySteps.chooserFromTile(driver, grid, 0.25f, 0.75f);
        PlaySteps.confirmChooser(driver);
        assertTrue(allPlay(grid, 2));
    }

    /** In the open chooser: the default group, the NVR, this channel's row ticked, confirmed. */
    private void chooseChannel(String channel) {
        // Expands the group, then the NVR, then ticks the channel row. The 300 ms settle after
        // each click lets the list redraw before the next row is looked up.
        PlaySteps.chooserRow(driver, "Default group").performClick();
        driver.settle(300);
        PlaySteps.chooserRow(driver, "LV5NVR").performClick();
        driver.settle(300);
        PlaySteps.chooserRow(driver, channel).findViewById(R.id.channel_layout).performClick();
        driver.settle(300);
        PlaySteps.confirmChooser(driver);
    }

    /** The grid holds this many windows and all of them play. */
    private boolean allPlay(ScrollPagePlayerView grid, int windows) {
        // A window count alone is not enough: the close_all label also has to show that every
        // window is playing.
        return grid.getPlayerDevices().size() == windows
                && driver.front().getString(R.string.close_all).equals(PlaySteps.text(driver, R.id.close_all_prew));
    }

    @Test
    public void ptzSwipeSteersTheChosenCameraInsteadOfPaging() {
        // Kept so the PTZ commands the camera received can be read from ipc.ptz.
        Cameras.Camera ipc = Cameras.add("PTZ1IPC", "ipc", 1);
        PlaySteps.loggedInWith(driver, "ptz1@example.com", ipc, Cameras.add("PTZ1NVR", "nvr", 4));
        PlaySteps.playDefaultGroup(driver, R.id.prew_video, R.id.play_view_page);
        assertTrue(driver.waitFor(() -> "1/2".equals(PlaySteps.text(driver, R.id.page))
                && driver.front().getString(R.string.close_all).equals(PlaySteps.text(driver, R.id.close_all_prew)), 5000));
        View grid = driver.find(R.id.play_view_page);

        // PTZ on for the chosen (first) window: a swipe to the left turns its camera left
        driver.click(R.id.ptz_prew);
        PlaySteps.swipe(driver, grid, true);
        assertTrue(driver.waitFor(() -> ipc.ptz.size() == 1, 3000));
        assertEquals("left", ipc.ptz.get(0));
        assertEquals("1/2", PlaySteps.text(driver, R.id.page));

        // PTZ off: the same swipe pages again
        driver.click(R.id.ptz_prew);
        PlaySteps.swipe(driver, grid, true);
        assertEquals("2/2", PlaySteps.text(driver, R.id.page));
        assertEquals(1, ipc.ptz.size());
    }

    private static int names(File dir, String prefix, String suffix) {
        // dir.list returns null when the folder cannot be listed, which counts as zero files.
        String[] list = dir.list((d, n) -> n.startsWith(prefix) && n.endsWith(suffix));
        return list == null ? 0 : list.length;
    }
}
