/*
 * Checks the local pictures and videos screen (ImageActivity) and the picture browser
 * (ImageBrowseActivity) opened from it. Media reaches disk either through live view in the UI or
 * through the native player's capture and record calls in picture() and recording(). Files are
 * named device_time_kind, which lets the screen group them into day sections and label each cell
 * with the device name. Each test opens the screen from MainActivity and finds day sections in the
 * RecyclerView and cells in each section's GridView by that name. It then checks ordering, paging,
 * deleting and multi-selection against the files left on disk.
 */
package com.xc.hdscreen.media;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gzch.lsplat.work.file.FileManager;
import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.ImageActivity;
import com.xc.hdscreen.ui.activity.ImageBrowseActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.Cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local pictures and videos (Mine → ImageActivity, cmd 2060/2061) and the picture browser. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {

    /**
     * A new driver per test, since JUnit creates a new instance for each test method.
     */
    private final AppDriver driver = new AppDriver();

    static {
        // Runs once at class load, before any test instance exists.
        AppDriver.server();
    }

    /**
     * Runs before each test, so the app's storage request is already granted when it asks.
     */
    @Before
    public void storageAllowed() {
        // the user allows storage when the app asks for it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ---- media left on disk by live view / playback (the native player's files) ----

    private static File picture(String device, long time) {
        // Folder 1 with a name of the form device_time_1.jpeg. For example, picture("Porch", t)
        // gives Porch_t_1.jpeg, which the screen lists under t's day with the label Porch.
        String path = FileManager.getMediaVideoDir(1) + device + "_" + time + "_1.jpeg";
        // A return of 0 means the frame was written. The test fails here instead of later on a
        // missing file.
        assertEquals(0, NativeMediaPlayer.JniCaptureFrame(device, 0, path));
        return new File(path);
    }

    private static File recording(String device, long time) {
        // The base name is shared: the .mp4 and its .jpeg thumbnail differ only in extension,
        // which deletingSelectedItemsRemovesTheirFiles relies on to find the thumbnail.
        String base = FileManager.getMediaVideoDir(2) + device + "_" + time + "_2";
        // Writes a recording of length 3000 for the device; only the .mp4 file is returned.
        assertEquals(0, NativeMediaPlayer.JniWriteRecord(device, 0, base + ".mp4", 3000));
        assertEquals(0, NativeMediaPlayer.JniCaptureFrame(device, 0, base + ".jpeg"));
        return new File(base + ".mp4");
    }

    /**
     * Pins the time to today at hour:00:00.000, so files made with todayAt(10), (11) and (12)
     * share one day section and order by hour, newest first.
     */
    private static long todayAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String day(long time) {
        // Same yyyy-MM-dd form as the day section headers, in the default locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    // ---- the screen ----

    private int sectionCount() {
        RecyclerView list = driver.find(R.id.album_lv);
        // One adapter item per day section.
        return list.getAdapter().getItemCount();
    }

    /** Day section i, scrolled into view as a user would. */
    private ViewGroup section(int i) {
        RecyclerView list = driver.find(R.id.album_lv);
        // Scrolls first, because findViewHolderForAdapterPosition only finds holders that are laid
        // out. It returns null if the row still is not bound after the 100 ms settle.
        list.scrollToPosition(i);
        driver.settle(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        return holder == null ? null : (ViewGroup) holder.itemView;
    }

    private static String header(ViewGroup section) {
        return ((TextView) section.findViewById(R.id.album_date_neme)).getText().toString();
    }

    private static List<String> names(ViewGroup section) {
        GridView grid = section.findViewById(R.id.image_video_details_gv);
        List<String> names = new ArrayList<>();
        // Only child views are read, so names lists the cells the grid has laid out, in grid
        // order.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.image_name)).getText().toString());
        }
        return names;
    }

    /** The grid cell showing this device name, in any section. */
    private View item(String name) {
        // Searches every day section in turn and returns the first cell labelled with this name,
        // or null when no section has one.
        for (int i = 0; i < sectionCount(); i++) {
            View cell = AppDriver.rowWith((ViewGroup) section(i).findViewById(R.id.image_video_details_gv), name);
            if (cell != null) {
                return cell;
            }
        }
        return null;
    }

    private void tap(String name) {
        View cell = item(name);
        assertNotNull(name, cell);
        // performItemClick on the parent grid runs the grid's item listener with the cell's
        // position, just as a finger tap would.
        GridView grid = (GridView) cell.getParent();
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
    }

    private void openLocalMedia() {
        // That step throws unless MainActivity is in front, so each test must be on the main
        // screen first.
        MediaSteps.openLocalMedia(driver);
        assertTrue(driver.waitFor(() -> driver.front() instanceof ImageActivity, 3000));
    }

    private void pause() {
        // the record and snapshot buttons ignore taps closer than 500 ms (of app time)
        driver.settle(600);
    }

    @Test
    public void snapshotAndRecordingFromLiveViewAreListedAndTheRecordingPlays() throws Exception {
        // A one-channel camera whose name labels the files taken from it.
        Cameras.Camera camera = Cameras.add("SNMEDIA01", "ipc", 1);
        camera.name = "Front door";
        driver.startFresh();
        MediaSteps.playBySerial(driver, camera.serial);
        driver.settle(2000);
        pause();
        // Snapshot first, then start and stop a recording about one second long. The pause before
        // each tap keeps taps outside the buttons' 500 ms window.
        driver.click(R.id.screen_prew);
        pause();
        driver.click(R.id.video_prew);
        driver.settle(1000);
        pause();
        driver.click(R.id.video_prew);
        driver.back();
        assertTrue(driver.waitFor(() -> driver.front() instanceof MainActivity, 3000));

        openLocalMedia();
        // One snapshot and one recording from today form a single section with two cells.
        assertTrue(driver.waitFor(() -> sectionCount() == 1 && names(section(0)).size() == 2, 3000));
        assertEquals(day(System.currentTimeMillis()), header(section(0)));
        // each shows the name of the device it was taken from
        assertEquals(Arrays.asList("Front door", "Front door"), names(section(0)));
        GridView grid = section(0).findViewById(R.id.image_video_details_gv);
        // Only video cells show play_img, so exactly one of the two cells counts.
        int videos = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.play_img).getVisibility() == View.VISIBLE) {
                videos++;
            }
        }
        assertEquals(1, videos);

        // the recording opens in the system's video player
        View video = null;
        // Picks the video cell; with one video there is a single match.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.play_img).getVisibility() == View.VISIBLE) {
                video = grid.getChildAt(i);
            }
        }
        grid.performItemClick(video, grid.getPositionForView(video), 0);
        Application app = RuntimeEnvironment.getApplication();
        // Tapping a video starts an outside viewer instead of the browser, so the started intent
        // is inspected.
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals("com.xc.hdscreen.fileProvider", play.getData().getAuthority());
        // The intent's path must end with the one .mp4 file in folder 2, which is the recording
        // just made.
        String[] recorded = new File(FileManager.getMediaVideoDir(2)).list((d, n) -> n.endsWith(".mp4"));
        assertEquals(1, recorded.length);
        assertTrue(play.getData().getPath().endsWith(recorded[0]));
    }

    @Test
    public void daysAreListedNewestFirstAndOtherFilesByTheirDate() {
        driver.startFresh();
        long now = System.currentTimeMillis();
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long day = 24L * 3600 * 1000;
        picture("Porch", now);
        recording("Garage", now - day);
        // Renamed to holiday.jpeg, the file lacks the device_time part, so its modification time,
        // set two days back, is what places it in the third section.
        File other = picture("holiday", 0);
        File renamed = new File(other.getParent(), "holiday.jpeg");
        assertTrue(other.renameTo(renamed));
        assertTrue(renamed.setLastModified(now - 2 * day));

        openLocalMedia();
        // Three different days give three sections, newest first: today, yesterday, then two days
        // ago.
        assertTrue(driver.waitFor(() -> sectionCount() == 3, 3000));
        assertEquals(day(now), header(section(0)));
        assertEquals(Arrays.asList("Porch"), names(section(0)));
        assertEquals(day(now - day), header(section(1)));
        assertEquals(Arrays.asList("Garage"), names(section(1)));
        assertEquals(day(now - 2 * day), header(section(2)));
        assertEquals(Arrays.asList("holiday"), names(section(2)));
    }

    @Test
    public void pictureOpensInTheBrowserPagesAndDeletes() {
        driver.startFresh();
        // Pictures at 10:00 and 12:00 with a recording at 11:00 between them. The browser pages
        // only pictures: Yard (1) then Porch (2).
        File older = picture("Porch", todayAt(10));
        recording("Garage", todayAt(11));
        File newer = picture("Yard", todayAt(12));
        openLocalMedia();
        assertTrue(driver.waitFor(() -> item("Porch") != null, 3000));

        // grid order is Yard, Garage (video), Porch: Porch is the second of the two pictures
        tap("Porch");
        assertTrue(driver.waitFor(() -> driver.front() instanceof ImageBrowseActivity, 3000));
        TextView hint = driver.find(R.id.hint);
        // Porch is the second of the two pictures, so the hint reads "2/2".
        assertEquals("2/2", hint.getText().toString());
        ((ViewPager) driver.find(R.id.viewPager)).setCurrentItem(0);
        driver.settle(200);
        assertEquals("1/2", hint.getText().toString());

        // Delete removes the picture shown (Yard), leaving Porch as "1/1".
        driver.click(R.id.delete);
        assertTrue(driver.waitFor(() -> !newer.exists(), 3000));
        assertTrue(older.exists());
        assertTrue(driver.waitFor(() -> "1/1".equals(((TextView) driver.find(R.id.hint)).getText().toString()), 3000));

        driver.back();
        assertTrue(driver.waitFor(() -> driver.front() instanceof ImageActivity, 3000));
        // Back on the list, Yard is gone while Porch and the Garage recording remain.
        assertTrue(driver.waitFor(() -> item("Yard") == null && item("Porch") != null && item("Garage") != null, 3000));
    }

    @Test
    public void afterADeleteTheNextDeleteRemovesThePictureShown() {
        driver.startFresh();
        // All three are pictures, so the browser has three pages: Yard, Garage, Porch.
        File porch = picture("Porch", todayAt(10));
        File garage = picture("Garage", todayAt(11));
        File yard = picture("Yard", todayAt(12));
        openLocalMedia();
        assertTrue(driver.waitFor(() -> item("Garage") != null, 3000));

        // grid order is Yard, Garage, Porch
        tap("Garage");
        assertTrue(driver.waitFor(() -> driver.front() instanceof ImageBrowseActivity, 3000));
        // Garage is the middle picture, page 2 of 3.
        assertEquals("2/3", ((TextView) driver.find(R.id.hint)).getText().toString());
        driver.click(R.id.delete);
        assertTrue(driver.waitFor(() -> !garage.exists(), 3000));
        // Deleting Garage leaves Yard and Porch. The pager ends on page 0, so "1/2" shows Yard.
        assertTrue(driver.waitFor(() -> "1/2".equals(((TextView) driver.find(R.id.hint)).getText().toString()), 3000));
        assertEquals(0, ((ViewPager) driver.find(R.id.viewPager)).getCurrentItem());

        // The second delete must remove Yard, the picture now shown, and keep Porch.
        driver.click(R.id.delete);
        assertTrue(driver.waitFor(() -> "1/1".equals(((TextView) driver.find(R.id.hint)).getText().toString()), 3000));
        assertFalse(yard.exists());
        assertTrue(porch.exists());
    }

    @Test
    public void deletingSelectedItemsRemovesTheirFiles() {
        driver.startFresh();
        File porch = picture("Porch", todayAt(10));
        File garage = recording("Garage", todayAt(11));
        // The recording's thumbnail shares its base name; deleting the recording must remove it
        // too.
        File thumb = new File(garage.getPath().replace(".mp4", ".jpeg"));
        File yard = picture("Yard", todayAt(12));
        openLocalMedia();
        assertTrue(driver.waitFor(() -> item("Garage") != null, 3000));
        // The bottom action bar stays hidden until title_right_text switches the list into
        // selection mode.
        assertEquals(View.GONE, driver.find(R.id.image_bottom_ll).getVisibility());

        driver.click(R.id.title_right_text);
        assertEquals(View.VISIBLE, driver.find(R.id.image_bottom_ll).getVisibility());
        driver.click(R.id.delete_btn);
        // Delete with nothing selected deletes nothing and shows the select_photos toast.
        assertEquals(driver.front().getString(R.string.select_photos), ShadowToast.getTextOfLatestToast());

        // In selection mode a tap marks a cell instead of opening it, and marked cells show
        // select_img.
        tap("Garage");
        tap("Porch");
        driver.settle(200);
        assertEquals(View.VISIBLE, item("Garage").findViewById(R.id.select_img).getVisibility());
        assertEquals(View.GONE, item("Yard").findViewById(R.id.select_img).getVisibility());
        driver.click(R.id.delete_btn);
        // Both selected files go, and the recording's thumbnail with them, while the unselected
        // Yard stays.
        assertTrue(driver.waitFor(() -> !garage.exists() && !porch.exists(), 3000));
        assertFalse(thumb.exists());
        assertTrue(yard.exists());
        assertTrue(driver.waitFor(() -> item("Porch") == null && item("Yard") != null, 3000));
        // After the delete the list leaves selection mode, so the bar hides again.
        assertEquals(View.GONE, driver.find(R.id.image_bottom_ll).getVisibility());

        driver.click(R.id.title_right_text);
        // Select all marks everything, and its label switches to the select_null text.
        driver.click(R.id.selece_all);
        assertEquals(driver.front().getString(R.string.select_null), ((TextView) driver.find(R.id.selece_all)).getText().toString());
        driver.click(R.id.delete_btn);
        // With every file deleted, the empty-state view no_img_and_video shows.
        assertTrue(driver.waitFor(() -> driver.find(R.id.no_img_and_video).getVisibility() == View.VISIBLE, 3000));
        assertFalse(yard.exists());
        assertNull(item("Yard"));
    }
}
