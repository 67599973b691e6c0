package com.xc.hdscreen.play;

import android.view.View;

import com.gzch.lsplat.work.file.FileManager;
import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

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
        PlaySteps.loggedInWith(driver, "live1@example.com", Cameras.add("LV1IPC", "ipc", 1), Cameras.add("LV1NVR", "nvr", 4));
        PlaySteps.playDefaultGroup(driver, R.id.prew_video, R.id.play_view_page);
        // one IPC and four NVR channels: two pages of four windows, the first page all playing
        assertTrue(driver.waitFor(() -> "1/2".equals(PlaySteps.text(driver, R.id.page))
                && driver.front().getString(R.string.close_all).equals(PlaySteps.text(driver, R.id.close_all_prew)), 5000));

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
        String sd = driver.front().getString(R.string.bd_text);
        String hd = driver.front().getString(R.string.hd_text);
        assertEquals(sd, PlaySteps.text(driver, R.id.flunt));

        PlaySteps.tap(driver, grid, 0.75f, 0.25f);
        driver.click(R.id.flunt);
        PlaySteps.popupClick(driver, R.id.hd_resolution);
        assertTrue(driver.waitFor(() -> hd.equals(PlaySteps.text(driver, R.id.flunt)), 3000));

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
        File pictures = new File(FileManager.getMediaVideoDir(FileManager.MEDIA_PICTURE));
        assertTrue(driver.waitFor(() -> names(pictures, "LV3IPC_", "_1.jpeg") == 1, 3000));

        // the buttons ignore a second tap within half a second
        PlaySteps.pause();
        driver.click(R.id.video_prew);
        PlaySteps.pause();
        driver.click(R.id.video_prew);
        File videos = new File(FileManager.getMediaVideoDir(FileManager.MEDIA_VIDEO));
        assertTrue(driver.waitFor(() -> names(videos, "LV3IPC_", "_1.mp4") == 1, 3000));
    }

    private static int names(File dir, String prefix, String suffix) {
        String[] list = dir.list((d, n) -> n.startsWith(prefix) && n.endsWith(suffix));
        return list == null ? 0 : list.length;
    }
}
