package com.xc.hdscreen.cloud;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.EventDetailActivity;
import com.xc.hdscreen.ui.activity.EventGroupActivity;
import com.xc.hdscreen.ui.adapter.EventGroupAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import standin.DeviceRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Alarm messages: the devices that have some, a device's messages, one message, deleting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AlarmTest {

    private static final long HOUR = 3600L * 1000L;

    private final AppDriver driver = new AppDriver();

    static {
        AppDriver.server();
    }

    private String text(int id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    /** Seeds three messages (infrared, smoke, app push, latest first); Mine, messages, the device's list. */
    private ViewGroup openMessages(String serial, long now) {
        DeviceRoutes d = CloudSteps.seed(serial);
        d.addAlarm(CloudSteps.ACCOUNT, serial, "2", now - HOUR);
        d.addAlarm(CloudSteps.ACCOUNT, serial, "3", now - 2 * HOUR);
        d.addAlarm(CloudSteps.ACCOUNT, serial, "1", now - 3 * HOUR);
        ViewGroup list = openList(serial);
        driver.waitFor(() -> CloudSteps.column(list, R.id.content_text).size() == 3, 20000);
        return list;
    }

    /** Mine, messages, the device's list. */
    private RecyclerView openList(String serial) {
        CloudSteps.openMine(driver);
        driver.click(R.id.msg_set);
        ViewGroup devices = driver.find(R.id.event_device_list);
        assertTrue(driver.waitFor(() -> AppDriver.rowShowing(devices, "Cam " + serial) != null, 20000));
        AppDriver.rowShowing(devices, "Cam " + serial).findViewById(R.id.device_relative).performClick();
        driver.settle(300);
        assertTrue(driver.front() instanceof EventGroupActivity);
        return driver.find(R.id.event_group_list);
    }

    private String[] types() {
        return new String[]{driver.front().getString(R.string.infrared_alarm),
                driver.front().getString(R.string.smoke_alarm), driver.front().getString(R.string.app_push_msg)};
    }

    @Test
    public void messagesAreListedByDeviceAndOneOpens() {
        long now = System.currentTimeMillis();
        ViewGroup list = openMessages("SNA1001", now);
        String[] t = types();
        assertEquals(Arrays.asList(t), CloudSteps.column(list, R.id.content_text));

        AppDriver.rowShowing(list, t[1]).findViewById(R.id.group_content).performClick();
        driver.settle(300);
        assertTrue(driver.front() instanceof EventDetailActivity);
        assertEquals("Cam SNA1001", text(R.id.name));
        assertEquals(t[1], text(R.id.content_str));
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(now - 2 * HOUR)), text(R.id.time));
    }

    /** The day headers and the messages the list holds. */
    private static int[] headersAndMessages(RecyclerView list) {
        int[] n = new int[2];
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            n[list.getAdapter().getItemViewType(i) == EventGroupAdapter.ITEM_TIME ? 0 : 1]++;
        }
        return n;
    }

    @Test
    public void loadingMoreAddsTheNextPageUnderTheSameDay() {
        DeviceRoutes d = CloudSteps.seed("SNA1004");
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_MONTH, -1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        // 25 messages ten minutes apart on one day: a page of 20, then 5
        for (int i = 0; i < 25; i++) {
            d.addAlarm(CloudSteps.ACCOUNT, "SNA1004", "2", noon.getTimeInMillis() - i * HOUR / 6);
        }
        RecyclerView list = openList("SNA1004");
        assertTrue(driver.waitFor(() -> Arrays.equals(new int[]{1, 20}, headersAndMessages(list)), 20000));

        // at the end of the list, a finger pulls it up and lets go
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        driver.settle(300);
        pull(true);
        assertTrue(driver.waitFor(() -> Arrays.equals(new int[]{1, 25}, headersAndMessages(list)), 20000));
    }

    @Test
    public void anEmptyListPulledUpStillRefreshesWhenPulledDown() {
        long now = System.currentTimeMillis();
        DeviceRoutes d = CloudSteps.seed("SNA1005");
        CloudSteps.openMine(driver);
        // the device's list as the messages page opens it, while the device has no message
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), EventGroupActivity.class)
                .putExtra("device_id", "SNA1005"));
        RecyclerView list = driver.find(R.id.event_group_list);
        String[] t = types();
        assertTrue(driver.waitFor(() -> !driver.find(R.id.title_right_img).isShown(), 20000));

        // a message comes: the empty list pulled up shows it, then pulled down shows the next one too
        d.addAlarm(CloudSteps.ACCOUNT, "SNA1005", "2", now - HOUR);
        pull(true);
        assertTrue(driver.waitFor(() -> CloudSteps.column(list, R.id.content_text).equals(Arrays.asList(t[0])), 20000));
        d.addAlarm(CloudSteps.ACCOUNT, "SNA1005", "3", now);
        pull(false);
        assertTrue(driver.waitFor(() -> CloudSteps.column(list, R.id.content_text).equals(Arrays.asList(t[1], t[0])), 20000));
    }

    /** A finger pulls the list up (or down) and lets go. */
    private void pull(boolean up) {
        View pull = driver.find(R.id.refreshLayout);
        float x = pull.getWidth() / 2f;
        float y = pull.getHeight() * (up ? 0.8f : 0.2f);
        int dy = up ? -60 : 60;
        long down = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y + i * dy, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x, y + 10 * dy, 0));
    }

    @Test
    public void chosenMessagesAndASwipedOneAreDeleted() {
        ViewGroup list = openMessages("SNA1002", System.currentTimeMillis());
        String[] t = types();
        // edit, choose infrared and app push, delete (the delete bar shows once editing)
        assertTrue(!driver.find(R.id.image_bottom_ll).isShown());
        driver.click(R.id.title_right_img);
        AppDriver.rowShowing(list, t[0]).findViewById(R.id.choose_img).performClick();
        AppDriver.rowShowing(list, t[2]).findViewById(R.id.choose_img).performClick();
        driver.click(R.id.delete_btn);
        assertTrue(driver.waitFor(() -> CloudSteps.column(list, R.id.content_text).equals(Arrays.asList(t[1])), 20000));

        // the left message's delete button, confirmed
        AppDriver.rowShowing(list, t[1]).findViewById(R.id.del_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // none is left: the list is empty, and so is the device list opened again
        assertTrue(driver.waitFor(() -> driver.find(R.id.no_img_and_video).isShown(), 20000));
        assertEquals(0, CloudSteps.column(list, R.id.content_text).size());
        driver.back();
        driver.back();
        driver.click(R.id.msg_set);
        ViewGroup devices = driver.find(R.id.event_device_list);
        // (other tests' devices of the account may be listed)
        assertTrue(driver.waitFor(() -> devices.getChildCount() > 0 || driver.find(R.id.no_img_and_video).isShown(), 20000));
        assertEquals(null, AppDriver.rowShowing(devices, "Cam SNA1002"));
    }

    @Test
    public void aPushedMessageOpensByItsId() {
        DeviceRoutes d = CloudSteps.seed("SNA1003");
        int am = d.addAlarm(CloudSteps.ACCOUNT, "SNA1003", "3", System.currentTimeMillis());
        CloudSteps.openMine(driver);
        // as the push notification does: the message page with the message's id
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("am_id", String.valueOf(am)));
        assertTrue(driver.waitFor(() -> "Cam SNA1003".equals(text(R.id.name)), 20000));
        assertEquals(driver.front().getString(R.string.smoke_alarm), text(R.id.content_str));
    }
}
