/*
 * Robolectric tests that store day-and-time records in a camera's "records" param. Each test opens
 * playback, through the main screen's playback entry or through serial-number login, and checks
 * the segments the time bar draws. The segments are read by reflection from ScalableTimebarView's
 * private list and compared as "startMs-endMs" strings. The expected values come from the same
 * days and times, parsed in the default time zone. Days are counted back from today, so the tests
 * fix no calendar date.
 */
package com.xc.hdscreen.play;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.SNPlayActivity;
import com.xc.hdscreen.widget.scaletimebar.RecordDataExistTimeSegment;
import com.xc.hdscreen.widget.scaletimebar.ScalableTimebarView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import standin.Cameras;

import static org.junit.Assert.assertTrue;

/** Playback: the records of the picked day on the time bar. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Tag of the playback fragment on the main screen; SN_TAG is the playback fragment of the
     * serial-number play screen, passed to times(driver, tag) there.
     */
    private static final String TAG = "mainac_playback_manager_fg";
    private static final String SN_TAG = "play_back_fg_tag";
    private final AppDriver driver = new AppDriver();

    static {
        AppDriver.server();
    }

    @Test
    public void pickedDayShowsThatDaysRecordsOnTheTimeBar() throws Exception {
        Calendar today = Calendar.getInstance();
        // Cloned so that moving before back leaves today unchanged.
        Calendar before = (Calendar) today.clone();
        before.add(Calendar.DATE, -3);
        Cameras.Camera cam = Cameras.add("PB1IPC", "ipc", 1);
        // One record today and two on the earlier day; the types 0 and 1 are passed on, but the
        // segments compared below hold only times.
        cam.params.put("records", new JSONArray()
                .put(record(today, "08:00:00", "09:00:00", 0))
                .put(record(before, "14:00:00", "15:30:00", 1))
                .put(record(before, "22:10:00", "22:20:00", 0)));
        PlaySteps.loggedInWith(driver, "back1@example.com", cam);
        PlaySteps.playDefaultGroup(driver, R.id.playback, R.id.back_screen_layout);
        // At first the bar shows only today's records: exactly one segment, 08:00 to 09:00.
        assertTrue(driver.waitFor(() -> times(driver).equals(List.of(at(today, "08:00:00") + "-" + at(today, "09:00:00"))), 5000));

        PlaySteps.inFragment(driver, TAG, R.id.title_right_img).performClick();
        pick(before);
        // List equality checks order, so the bar must hold the two segments on that day in time
        // order, 14:00 before 22:10.
        List<String> expected = List.of(at(before, "14:00:00") + "-" + at(before, "15:30:00"),
                at(before, "22:10:00") + "-" + at(before, "22:20:00"));
        assertTrue(driver.waitFor(() -> times(driver).equals(expected), 5000));

        // a day without records empties the bar
        before.add(Calendar.DATE, -1);
        // before is now four days back, a day with no records.
        PlaySteps.inFragment(driver, TAG, R.id.title_right_img).performClick();
        pick(before);
        // The empty list is the receiver, so a null from times, when the bar is not found, counts
        // as not equal yet instead of throwing.
        assertTrue(driver.waitFor(() -> List.of().equals(times(driver)), 5000));
    }

    @Test
    public void serialNumberPlaybackShowsThePickedDaysRecords() throws Exception {
        Calendar today = Calendar.getInstance();
        Calendar before = (Calendar) today.clone();
        before.add(Calendar.DATE, -2);
        // Only two records: 06:00 to 06:30 today and 10:00 to 11:00 two days back.
        Cameras.Camera cam = Cameras.add("PB2NVR", "nvr", 2);
        cam.params.put("records", new JSONArray()
                .put(record(today, "06:00:00", "06:30:00", 0))
                .put(record(before, "10:00:00", "11:00:00", 1)));
        driver.startFresh();
        driver.click(R.id.serial_login);
        driver.type(R.id.snInput, "PB2NVR");
        driver.type(R.id.deviceUser, "admin");
        driver.type(R.id.devicepassWord, "admin");
        driver.click(R.id.snLoginAction);
        assertTrue(driver.waitFor(() -> driver.front() instanceof SNPlayActivity, 5000));
        // The icon is looked up inside the sn_login_title bar, so this screen's title_right_img is
        // the one that gets clicked.
        View switchIcon = driver.find(R.id.sn_login_title).findViewById(R.id.title_right_img);
        // Waits until the live view plays before switching, the same sign SerialLoginTest uses.
        assertTrue(driver.waitFor(() -> driver.front().getString(R.string.close_all)
                .equals(PlaySteps.text(driver, R.id.close_all_prew)), 5000));
        // The first click switches to playback, which shows today's records without a picker.
        switchIcon.performClick();
        assertTrue(driver.waitFor(() -> times(driver, SN_TAG).equals(
                List.of(at(today, "06:00:00") + "-" + at(today, "06:30:00"))), 5000));

        // Clicked again, the icon opens the date picker that pick drives.
        switchIcon.performClick();
        pick(before);
        assertTrue(driver.waitFor(() -> times(driver, SN_TAG).equals(
                List.of(at(before, "10:00:00") + "-" + at(before, "11:00:00"))), 5000));
    }

    /** The date picker shown last: the day set and confirmed. */
    private void pick(Calendar day) {
        // Lets the click show its dialog first; getLatestDialog must then be a DatePickerDialog,
        // or the cast throws.
        driver.settle(300);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so the value is passed unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle(300);
    }

    /**
     * Dates are formatted with Locale.US so the digits stay ASCII whatever the default locale;
     * start, end and type are stored as given.
     */
    private static JSONObject record(Calendar day, String start, String end, int type) throws Exception {
        return new JSONObject().put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()))
                .put("start", start).put("end", end).put("type", type);
    }

    /**
     * The time of day is parsed in the default time zone, e.g. 08:00:00 gives that day's midnight
     * plus 28,800,000 ms on a day without a clock change.
     */
    private static long at(Calendar day, String hms) throws Exception {
        String d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(d + " " + hms).getTime();
    }

    /** The record segments the time bar draws, as start-end in ms. */
    static List<String> times(AppDriver driver) throws Exception {
        // Uses the main screen's playback fragment.
        return times(driver, TAG);
    }

    @SuppressWarnings("unchecked")
    static List<String> times(AppDriver driver, String tag) throws Exception {
        // inFragment gives null when the fragment or its view is missing, and so does this method.
        ScalableTimebarView bar = PlaySteps.inFragment(driver, tag, R.id.scalePanel);
        if (bar == null) {
            return null;
        }
        // Looked up by name at run time, so renaming the field makes this throw
        // NoSuchFieldException.
        Field f = ScalableTimebarView.class.getDeclaredField("recordDataExistTimeClipsList");
        f.setAccessible(true);
        List<String> list = new ArrayList<>();
        // Each segment is turned into a string, so later changes to the bar's list do not change
        // the returned list.
        for (RecordDataExistTimeSegment s : (List<RecordDataExistTimeSegment>) f.get(bar)) {
            list.add(s.getStartTimeInMillisecond() + "-" + s.getEndTimeInMillisecond());
        }
        return list;
    }
}
