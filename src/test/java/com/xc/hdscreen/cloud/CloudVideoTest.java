/*
 * Robolectric tests that drive the app through AppDriver: one test adds four 60-second cloud
 * recordings spread over several days, picks a day through the date dialog's number wheels and
 * checks that the first row plays the chosen recording. The other downloads a recording, completes
 * it with SystemDownloads, compares the bytes with the server's file, opens it from the download
 * list and then deletes it. at() builds epoch seconds relative to today and shown() turns them
 * into the text the rows are compared with. The screens load asynchronously, so each check polls
 * with driver.waitFor and a timeout.
 */
package com.xc.hdscreen.cloud;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.VideoView;

import com.gzch.lsplat.work.file.FileManager;
import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.CloudVideoPlayActivity;
import com.xc.hdscreen.ui.activity.DownloadActivity;
import com.xc.hdscreen.ui.activity.MineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import standin.DeviceRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud recordings of a device: listed, searched by day, played, downloaded; the download list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CloudVideoTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own driver and no
     * driver state carries over.
     */
    private final AppDriver driver = new AppDriver();

    static {
        // Runs when the class loads, before any test instance exists; the tests later use the same
        // AppDriver.server() for url(), file() and orders.
        AppDriver.server();
    }

    /**
     * SimpleDateFormat.format takes a Number as milliseconds, hence the seconds * 1000; the
     * default time zone must match the one at() used, or the hours shift.
     */
    private static String shown(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(seconds * 1000);
    }

    /** Epoch seconds of that day (days back from today) at hour:00. */
    private static long at(int daysBack, int hour) {
        Calendar c = Calendar.getInstance();
        // Calendar.add carries into months and years, so three days back from the 2nd lands at the
        // end of the previous month.
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Milliseconds are never cleared, but the integer division by 1000 drops them, so the
        // result is exactly hour:00:00.
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void aDaysRecordingsAreFoundByDateAndOnePlays() {
        DeviceRoutes d = CloudSteps.seed("SNV1001");
        d.addCloudVideo(CloudSteps.ACCOUNT, "SNV1001", at(3, 10), at(3, 10) + 60);
        // Only this recording's id is kept because the player must end up on it: two days back at
        // 09:00, the earlier of that day's two recordings.
        int morning = d.addCloudVideo(CloudSteps.ACCOUNT, "SNV1001", at(2, 9), at(2, 9) + 60);
        d.addCloudVideo(CloudSteps.ACCOUNT, "SNV1001", at(2, 15), at(2, 15) + 60);
        d.addCloudVideo(CloudSteps.ACCOUNT, "SNV1001", at(0, 0), at(0, 0) + 60);
        CloudSteps.openMine(driver);
        driver.back();
        CloudSteps.claimFreePlan(driver, "Cam SNV1001");
        CloudSteps.openRecordings(driver, "Cam SNV1001");
        ViewGroup videos = driver.find(R.id.cloud_video_lv);
        // Before any date is chosen, the first row is today's 00:00 recording.
        assertEquals(shown(at(0, 0)), CloudSteps.column(videos, R.id.localIp).get(0));

        // the date icon, the wheels turned to two days ago 00:00, OK
        driver.click(R.id.title_right_img);
        // The dialog opened by the date icon is the latest shown dialog; the loop below assumes
        // its pickers are found in the order year, month, day, hour, minute.
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(at(2, 0) * 1000);
        // Calendar.MONTH is zero-based, so the month wheel gets +1; for example, March gives 2 and
        // the wheel is set to 3, and hour and minute 0 mean 00:00.
        int[] values = {day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), 0, 0};
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        AppDriver.withShownText(picker.getWindow().getDecorView(), "OK").performClick();
        // The first row changing to 09:00 two days back shows that the query ran again for the
        // picked day.
        driver.waitFor(() -> shown(at(2, 9)).equals(CloudSteps.column(videos, R.id.localIp).get(0)), 20000);
        assertEquals(Arrays.asList(shown(at(2, 9)), shown(at(2, 15))),
                CloudSteps.column(videos, R.id.localIp).subList(0, 2));

        videos.getChildAt(0).findViewById(R.id.device_layout).performClick();
        assertTrue(driver.waitFor(() -> driver.front() instanceof CloudVideoPlayActivity, 20000));
        VideoView player = driver.find(R.id.videoView);
        String uri = shadowOf(player).getVideoURIString();
        // The URI is also the failure message, so an unexpected URI is printed; its ending
        // cloud_<id>.mp4 ties the first row to the 09:00 recording.
        assertTrue(uri, uri.startsWith(AppDriver.server().url()) && uri.endsWith("/cloud_" + morning + ".mp4"));
    }

    /**
     * Depth-first walk in child-index order; a NumberPicker is added and not descended into, so
     * its own inner views are never collected.
     */
    private static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void aDownloadIsOnDiskInTheDownloadListAndCanBeDeleted() throws Exception {
        DeviceRoutes d = CloudSteps.seed("SNV1002");
        long start = at(1, 8);
        int vl = d.addCloudVideo(CloudSteps.ACCOUNT, "SNV1002", start, start + 60);
        CloudSteps.openMine(driver);
        driver.back();
        CloudSteps.claimFreePlan(driver, "Cam SNV1002");
        CloudSteps.openRecordings(driver, "Cam SNV1002");
        ViewGroup videos = driver.find(R.id.cloud_video_lv);
        // settle gives the click's work time to run before the download is looked for on disk.
        videos.getChildAt(0).findViewById(R.id.download_img).performClick();
        driver.settle(300);

        // The expected name is the serial, an ampersand and the start in epoch seconds, for
        // example SNV1002&<at(1, 8)>.mp4.
        File file = new File(FileManager.getMediaVideoDir(FileManager.MEDIA_DOWNLOAD), "SNV1002&" + start + ".mp4");
        // run() sits inside the poll because the request may be queued after the first check; its
        // count is never negative, so the condition waits only for the file to exist.
        assertTrue(driver.waitFor(() -> SystemDownloads.run() >= 0 && file.isFile(), 20000));
        // Compared byte for byte with what the server holds for cloud_<id>.mp4.
        assertArrayEquals(AppDriver.server().file("cloud_" + vl + ".mp4"), Files.readAllBytes(file.toPath()));
        // the row shows the download done
        assertTrue(driver.waitFor(() -> videos.getChildAt(0).findViewById(R.id.downloading_progress).getVisibility() == View.GONE
                && videos.getChildAt(0).findViewById(R.id.download_img).getVisibility() == View.GONE, 20000));

        // Mine, downloads: the file listed by device and time, and a tap hands it to a player
        driver.back();
        // Two backs are needed before Mine is in front, which the following wait confirms.
        driver.back();
        assertTrue(driver.waitFor(() -> driver.front() instanceof MineActivity, 20000));
        driver.click(R.id.download);
        assertTrue(driver.front() instanceof DownloadActivity);
        ViewGroup grid = driver.find(R.id.download_video_gv);
        assertTrue(driver.waitFor(() -> grid.getChildCount() == 1, 20000));
        assertEquals(Arrays.asList("SNV1002"), CloudSteps.column(grid, R.id.image_name));
        // The time column shows the same seconds that are encoded in the file name, formatted like
        // shown(start).
        assertEquals(Arrays.asList(shown(start)), CloudSteps.column(grid, R.id.media_time));
        grid.getChildAt(0).findViewById(R.id.video_ll).performClick();
        // Robolectric records the intent as the next started activity instead of launching a
        // player.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // getLastPathSegment returns the decoded segment, so it is encoded again before the
        // compare; a missing segment gives null and fails against the name.
        assertEquals(Uri.encode(file.getName()), view.getData().getLastPathSegment() == null ? null
                : Uri.encode(view.getData().getLastPathSegment()));

        // edit, select all, delete: the file is gone and the list is empty
        assertFalse(driver.find(R.id.download_bottom).isShown());
        // Edit mode brings up the bottom bar that was asserted hidden just above; select all then
        // delete acts on every listed file.
        driver.click(R.id.title_right_text);
        driver.click(R.id.selece_all);
        driver.click(R.id.delete_btn);
        // (the screen waits half a second of real time per file before it reloads)
        assertTrue(driver.waitFor(() -> driver.find(R.id.no_download_tip).isShown(), 30000));
        // Deleting from the list also removes the file from disk, not only the row.
        assertFalse(file.exists());
    }
}
