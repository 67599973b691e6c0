package com.xc.hdscreen.legacyvideo;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.fg.RTSPFgPage;
import com.xc.hdscreen.locavideoplayer.VideoPlayerActivity;
import com.xc.hdscreen.stickyheadergridview.GridItem;
import com.xc.hdscreen.ui.ImagePreviewActivity;
import com.xc.hdscreen.ui.LocalScreenMuiltActivity;
import com.xc.hdscreen.ui.MuiltWindowActivity;
import com.xc.hdscreen.ui.RecodVideoPlayerActivity;
import com.xc.hdscreen.ui.SingleWinVideoActivity;
import com.xc.hdscreen.ui.plus.VideoConnActivity;
import com.xc.hdscreen.ui.plus.VideoDeviceListActivity;
import com.xc.hdscreen.ui.rtsp.DirectVideoActivity;
import com.xc.hdscreen.ui.rtsp.EditDeviceActivity;
import com.xc.hdscreen.ui.rtsp.RtspAddDeviceActivity;
import com.xc.hdscreen.view.ScalePanel;
import com.xc.hdscreen.view.ScrollLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import standin.Cameras;
import standin.WebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Generation B's live view, playback, direct devices and local media, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class LegacyVideoTest {

    private final AppDriver driver = new AppDriver();

    /** An account with one device; logged in on the home tab. */
    private void loginWith(String user, String serial, String name, String type, int channels,
                           String sysVersion) throws Exception {
        WebServer web = AppDriver.web();
        web.addAccount(user, "pass123");
        web.addDevice(user, serial, name, null, type, channels);
        Cameras.get(serial).params.put("sysVersion", sysVersion);
        VideoSteps.login(driver, user, "pass123");
    }

    /** An IPC opened from the home tab in the single-window player, its tool bars shown. */
    private void openCamera(String user, String serial) throws Exception {
        loginWith(user, serial, "Door", "ipc", 1, "version_2.0.0");
        VideoSteps.tapDevice(driver, "Door");
        assertTrue(driver.waitFor(() -> serial.concat(" ch1").equals(
                VideoSteps.picture(driver.find(R.id.video))), 5000));
        VideoSteps.touch(driver, ((ViewGroup) driver.find(R.id.video)).getChildAt(0));
    }

    @Test
    public void multiWindowPagesThroughTheChannels() throws Exception {
        loginWith("multi@x.com", "DVR0001", "Shop", "dvr", 16, "version_1.0.10");
        VideoSteps.tapDevice(driver, "Shop");
        assertTrue(driver.front() instanceof MuiltWindowActivity);
        assertTrue(driver.waitFor(() -> "DVR0001 ch1".equals(VideoSteps.picture(driver.find(R.id.fra1))), 5000));

        // 16 channels, 8 a page: two pages and two dots; a swipe shows the second page
        ScrollLayout pager = driver.find(R.id.mscrollLayout);
        assertEquals(2, pager.getChildCount());
        assertEquals(2, ((ViewGroup) driver.find(R.id.mpageControl)).getChildCount());
        VideoSteps.drag(driver, pager, -250);
        assertEquals(1, pager.getCurrentScreenIndex());

        // a tap on the second pane selects it: channel 12 on page two goes there
        VideoSteps.touch(driver, driver.find(R.id.fra2));
        AppDriver.withText(pager.getChildAt(1), "12").performClick();
        driver.settle(1000);
        assertEquals("DVR0001 ch12", VideoSteps.picture(driver.find(R.id.fra2)));
        assertEquals("DVR0001 ch1", VideoSteps.picture(driver.find(R.id.fra1)));

        // a double tap enlarges that pane to the whole (turned) screen, alone
        VideoSteps.doubleTouch(driver, driver.find(R.id.fra2));
        View screen = driver.front().getWindow().getDecorView();
        View pane = driver.find(R.id.fra2);
        int[] at = new int[2];
        pane.getLocationInWindow(at);
        assertTrue(screen.getWidth() > screen.getHeight());
        assertEquals(Arrays.asList(0, screen.getWidth(), screen.getHeight()),
                Arrays.asList(at[0], pane.getWidth(), pane.getHeight()));
        assertTrue(!driver.find(R.id.fra1).isShown() && !driver.find(R.id.mscrollLayout).isShown());
    }

    /** A four-pane device; its first pane enlarged by a double tap and a tap showing its bars. */
    private void enlargeFirstPane(String user, String serial) throws Exception {
        loginWith(user, serial, "Shop", "dvr", 16, "version_1.0.10");
        VideoSteps.tapDevice(driver, "Shop");
        View pane = driver.find(R.id.fra1);
        assertTrue(driver.waitFor(() -> (serial + " ch1").equals(VideoSteps.picture(pane)), 5000));
        VideoSteps.doubleTouch(driver, pane);
        // the enlarged pane takes taps as its own half a second after the double tap
        assertTrue(driver.waitFor(() -> {
            Thread.sleep(350); // apart from the last tap, so not a double tap
            VideoSteps.touch(driver, pane);
            return VideoSteps.inWindows(R.id.topHd) != null;
        }, 500));
    }

    @Test
    public void multiWindowTurnsTheCamera() throws Exception {
        enlargeFirstPane("ptz@x.com", "DVR0009");
        VideoSteps.tap(driver, R.id.topPTZ);
        View up = VideoSteps.inWindows(R.id.turnTop);
        VideoSteps.finger(up, MotionEvent.ACTION_DOWN);
        assertEquals(1, Cameras.get("DVR0009").params.getInt("ptz")); // up, until released
        VideoSteps.finger(up, MotionEvent.ACTION_UP);
        assertEquals(2, Cameras.get("DVR0009").params.getInt("ptz"));
    }

    @Test
    public void multiWindowSwitchesToHd() throws Exception {
        enlargeFirstPane("hd@x.com", "DVR0010");
        TextView stream = VideoSteps.inWindows(R.id.topBd);
        assertEquals(driver.front().getString(R.string.streamBd), stream.getText().toString());
        VideoSteps.tap(driver, R.id.topHd);
        assertTrue(driver.waitFor(() -> driver.front().getString(R.string.streamHd)
                .equals(stream.getText().toString()), 5000));
    }

    @Test
    public void newerRecorderSplitsOnTheDevice() throws Exception {
        loginWith("split@x.com", "NVR0008", "Hall", "nvr", 8, "version_2.0.0");
        VideoSteps.tapDevice(driver, "Hall");
        assertTrue(driver.front() instanceof LocalScreenMuiltActivity);
        View root = driver.front().getWindow().getDecorView();
        assertTrue(driver.waitFor(() -> "NVR0008 ch1-8".equals(VideoSteps.picture(root)), 30000));
        driver.click(R.id.nvr_foure);
        assertEquals("NVR0008 ch1-4", VideoSteps.picture(root));
    }

    @Test
    public void oneDeviceFullScreen() throws Exception {
        openCamera("single@x.com", "IPC0002");
        assertTrue(driver.front() instanceof SingleWinVideoActivity);
        // stop: the picture goes; play: it comes back
        VideoSteps.tap(driver, R.id.bottomStopVideo);
        assertEquals(null, VideoSteps.picture(driver.find(R.id.video)));
        driver.settle(600); // a second tap within 500 ms is taken as a repeat
        VideoSteps.tap(driver, R.id.bottomStopVideo);
        assertTrue(driver.waitFor(() -> "IPC0002 ch1".equals(VideoSteps.picture(driver.find(R.id.video))), 5000));
    }

    @Test
    public void snapshotAndRecordingShowInLocalMedia() throws Exception {
        openCamera("media@x.com", "IPC0003");
        VideoSteps.tap(driver, R.id.bottomCutpage);
        VideoSteps.tap(driver, R.id.bottomRecode);
        Thread.sleep(1100); // names go by the second
        driver.settle(1500); // a second tap within 500 ms is taken as a repeat
        VideoSteps.tap(driver, R.id.bottomRecode);
        assertTrue(driver.waitFor(() -> VideoSteps.files("video").size() == 1, 5000));
        driver.back();
        driver.settle(500);

        VideoSteps.openPictures(driver);
        GridView grid = driver.find(R.id.imageGride);
        assertEquals(2, grid.getAdapter().getCount());
        HashSet<String> tags = new HashSet<>();
        int video = -1;
        for (int i = 0; i < 2; i++) {
            GridItem item = (GridItem) grid.getAdapter().getItem(i);
            tags.add(item.getTag());
            assertEquals("Door", item.getdName());
            video = "img".equals(item.getTag()) ? video : i;
        }
        assertEquals(new HashSet<>(Arrays.asList("img", "video")), tags);

        // the recording plays from its mp4
        grid.performItemClick(grid.getChildAt(video), video, video);
        driver.settle(300);
        assertTrue(driver.front() instanceof VideoPlayerActivity);
        String path = driver.front().getIntent().getStringExtra("videoPath");
        assertTrue(path, new File(path).length() > 0);
    }

    @Test
    public void deleteLocalPictures() throws Exception {
        openCamera("delete@x.com", "IPC0006");
        takeSnapshots(2);

        VideoSteps.openPictures(driver);
        GridView grid = driver.find(R.id.imageGride);
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(!driver.find(R.id.deaufult).isShown()); // no "No data" beside the pictures
        // a long press selects the first; delete removes its file and its row
        String first = ((GridItem) grid.getAdapter().getItem(0)).getPath();
        String second = ((GridItem) grid.getAdapter().getItem(1)).getPath();
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        driver.click(R.id.deleteImage);
        driver.settle(500);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(second, ((GridItem) grid.getAdapter().getItem(0)).getPath());
        assertTrue(!new File(first).exists() && new File(second).exists());
    }

    @Test
    public void deletingInThePreviewMovesToTheNextPicture() throws Exception {
        openCamera("preview@x.com", "IPC0011");
        takeSnapshots(3);

        // the first opens in the preview; delete, delete: the first two go, the third stays
        VideoSteps.openPictures(driver);
        GridView grid = driver.find(R.id.imageGride);
        String third = ((GridItem) grid.getAdapter().getItem(2)).getPath();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        driver.settle(300);
        assertTrue(driver.front() instanceof ImagePreviewActivity);
        driver.click(R.id.deleteImage);
        driver.click(R.id.deleteImage);
        assertEquals(Collections.singletonList(new File(third).getName()), VideoSteps.files("image"));
    }

    /** Takes n snapshots from the open camera, then leaves the player. */
    private void takeSnapshots(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                Thread.sleep(1100); // snapshots are named by the second
                driver.settle(600); // a second tap within 500 ms is taken as a repeat
            }
            VideoSteps.tap(driver, R.id.bottomCutpage);
        }
        assertTrue(driver.waitFor(() -> VideoSteps.files("image").size() == n, 3000));
        driver.back();
        driver.settle(500);
    }

    @Test
    public void playbackListsTheDayPickedAndPlaysOne() throws Exception {
        loginWith("replay@x.com", "DVR0004", "Yard", "dvr", 4, "version_1.0.10");
        Cameras.get("DVR0004").params.put("records", new JSONArray()
                .put(new JSONObject().put("date", "2026-03-05").put("start", "08:00:00").put("end", "09:30:00"))
                .put(new JSONObject().put("date", "2026-03-05").put("start", "20:00:00").put("end", "21:00:00"))
                .put(new JSONObject().put("date", "2026-03-06").put("start", "10:00:00").put("end", "11:00:00")));
        VideoSteps.deviceRow(driver, "Yard").findViewById(R.id.localmedia).performClick();
        assertTrue(driver.waitFor(() -> driver.front() instanceof RecodVideoPlayerActivity
                && VideoSteps.inWindows(R.id.recodStreamData) != null, 10000));
        // today has no recording
        assertEquals(driver.front().getString(R.string.norecord), ShadowToast.getTextOfLatestToast());

        // the day picked in the date dialog is asked for; its first recording plays
        VideoSteps.tap(driver, R.id.recodStreamData);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2026, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(driver.waitFor(() -> "DVR0004 ch1 2026-03-05 08:00:00".equals(
                VideoSteps.picture(driver.find(R.id.videoFrament))), 10000));

        // dragging the time ruler to 20:30 plays the evening recording from there
        ScalePanel ruler = VideoSteps.inWindows(R.id.scalePanel);
        VideoSteps.drag(driver, ruler, -(12 * 3600 + 1800) / 12f);
        assertEquals("DVR0004 ch1 2026-03-05 20:30:00", VideoSteps.picture(driver.find(R.id.videoFrament)));
    }

    @Test
    public void directDeviceAddEditDeleteAndLiveView() throws Exception {
        Cameras.Camera cam = Cameras.add("IPC0005", "ipc", 1);
        VideoSteps.openLogin(driver);
        driver.click(R.id.directAction);
        assertTrue(driver.front() instanceof VideoConnActivity);
        driver.click(R.id.title_more);
        assertTrue(driver.front() instanceof VideoDeviceListActivity);

        // add by hand
        driver.click(R.id.title_more);
        assertTrue(driver.front() instanceof RtspAddDeviceActivity);
        driver.click(R.id.ipcRb);
        driver.type(R.id.rtspName, "Gate");
        driver.type(R.id.rtspPort, "554");
        driver.click(R.id.rtspSave); // no address: refused, nothing saved
        assertEquals(driver.front().getString(R.string.rtspInputError), ShadowToast.getTextOfLatestToast());
        assertTrue(driver.front() instanceof RtspAddDeviceActivity);
        driver.type(R.id.rtspIp, cam.ip);
        driver.type(R.id.rtspPort, "554");
        driver.type(R.id.rtspUser, "admin");
        driver.type(R.id.rtspUserPwd, "admin");
        driver.click(R.id.rtspSave);
        ExpandableListView list = driver.find(R.id.listview);
        assertEquals("Gate", ((TextView) list.getChildAt(0).findViewById(R.id.device_text)).getText().toString());

        // edit: long press, edit, new name
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        driver.settle(300);
        driver.click(R.id.editor_button);
        assertTrue(driver.front() instanceof EditDeviceActivity);
        driver.type(R.id.rtspName, "Gate 2");
        driver.click(R.id.rtspSave);
        assertEquals("Gate 2", ((TextView) list.getChildAt(0).findViewById(R.id.device_text)).getText().toString());

        // pick it and preview: the window plays the camera at that address, even when another
        // window is chosen while it connects
        list.performItemClick(list.getChildAt(0), 0, 0);
        driver.settle(300);
        driver.find(R.id.preview_button).performClick();
        driver.settle(50);
        assertTrue(driver.front() instanceof VideoConnActivity);
        driver.click(R.id.second_screen);
        assertTrue(driver.waitFor(() -> "IPC0005 ch1".equals(VideoSteps.picture(driver.find(R.id.first_screen))), 20000));

        // delete: long press, delete; the list is empty
        driver.click(R.id.title_more);
        list = driver.find(R.id.listview);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        driver.settle(300);
        driver.click(R.id.del_button);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void savedDirectDeviceOpensItsChannel() throws Exception {
        Cameras.Camera cam = Cameras.add("NVR0007", "nvr", 4);
        driver.launch(RTSPFgPage.class); // nothing in the app starts this screen
        driver.click(R.id.rtspAdd);
        assertTrue(driver.front() instanceof RtspAddDeviceActivity);
        driver.click(R.id.nvrRb);
        driver.type(R.id.rtspName, "Hall");
        driver.type(R.id.rtspIp, cam.ip);
        driver.type(R.id.rtspPort, String.valueOf(cam.port));
        driver.type(R.id.rtspUser, "admin");
        driver.type(R.id.rtspUserPwd, "admin");
        driver.click(R.id.channelFour);
        driver.click(R.id.rtspSave);

        // the saved NVR offers its four channels; the third opens at rtsp://user:pwd@ip:port/2
        ExpandableListView list = driver.find(R.id.rtspList);
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        row.findViewById(R.id.third).performClick();
        assertTrue(driver.waitFor(() -> driver.front() instanceof DirectVideoActivity, 10000));
        assertEquals("rtsp://admin:admin@" + cam.ip + ":" + cam.port + "/2",
                driver.front().getIntent().getStringExtra("url"));
        assertTrue(driver.waitFor(() -> "NVR0007 ch3".equals(
                VideoSteps.picture(driver.front().getWindow().getDecorView())), 10000));
    }
}
