package com.xc.hdscreen.cloud;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.EventDetailActivity;
import com.xc.hdscreen.ui.activity.EventGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Arrays;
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
        CloudSteps.openMine(driver);
        driver.click(R.id.msg_set);
        ViewGroup devices = driver.find(R.id.event_device_list);
        assertTrue(driver.waitFor(() -> AppDriver.rowShowing(devices, "Cam " + serial) != null, 20000));
        AppDriver.rowShowing(devices, "Cam " + serial).findViewById(R.id.device_relative).performClick();
        driver.settle(300);
        assertTrue(driver.front() instanceof EventGroupActivity);
        ViewGroup list = driver.find(R.id.event_group_list);
        driver.waitFor(() -> CloudSteps.column(list, R.id.content_text).size() == 3, 20000);
        return list;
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
