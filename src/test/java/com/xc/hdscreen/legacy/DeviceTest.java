/*
 * These Robolectric tests cover generation B's device screens, through LegacySteps and the
 * WebServer from AppDriver.web(). They cover the grouped home list, adding a device by serial
 * number, refusing unknown or already bound serials, renaming, moving and unbinding a device, and
 * group management. Each test puts accounts, devices, groups or known cameras on the server, logs
 * in and drives the screens. It then checks two things: the home list, read as one line of text by
 * homeList, and the server's records of owner, name and group.
 */
package com.xc.hdscreen.legacy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.AddDeviceEditActivity;
import com.xc.hdscreen.ui.CaptureActivity;
import com.xc.hdscreen.ui.ChooseGroupActivity;
import com.xc.hdscreen.ui.DeviceDetailsActivity;
import com.xc.hdscreen.ui.GroupManagerActivity;
import com.xc.hdscreen.ui.NumberAddDeviceActivity;
import com.xc.hdscreen.ui.PotalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Cameras;
import standin.WebServer;

import static com.xc.hdscreen.legacy.LegacySteps.reach;
import static com.xc.hdscreen.legacy.LegacySteps.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Generation B's device list, adding by serial number, device pages and groups. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    static {
        AppDriver.web();
    }

    private final AppDriver driver = new AppDriver();
    private final WebServer web = AppDriver.web();

    /** The group headers and device names the home list shows, in order, groups expanded. */
    private String homeList() {
        // This helper expands every group and lays the list out again, so the child rows exist as
        // views. It then reads the rows in order. A row with a group_name becomes "[name]", and a
        // row with an equpDName adds " name". For example, the default group holding Porch, then
        // Outside holding Garage and Shed, then an empty Attic, gives "[default] Porch [Outside]
        // Garage Shed [Attic]", where "default" is the default group's name. Only views the list
        // has attached are read.
        ExpandableListView list = driver.find(R.id.dev_listview);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
        LegacySteps.layOut(list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView group = list.getChildAt(i).findViewById(R.id.group_name);
            TextView device = list.getChildAt(i).findViewById(R.id.equpDName);
            if (group != null) {
                // Only the first header has no space in front of it.
                sb.append(sb.length() == 0 ? "" : " ").append('[').append(group.getText()).append(']');
            } else if (device != null) {
                sb.append(' ').append(device.getText());
            }
        }
        return sb.toString();
    }

    @Test
    public void theHomeListShowsTheDevicesByGroup() {
        web.addAccount("list@example.com", "pw12345");
        // A null group puts the device in the default group, as the expected list below shows.
        web.addDevice("list@example.com", "4000000000001", "Porch", null);
        web.addDevice("list@example.com", "4000000000002", "Garage", "Outside");
        web.addDevice("list@example.com", "4000000000003", "Shed", "Outside");
        // Attic holds no device, so only its header appears, at the end.
        web.addGroup("list@example.com", "Attic");
        LegacySteps.login(driver, "list@example.com", "pw12345");
        // Shed is the last device, so this waits until the list has fully loaded before the exact
        // comparison.
        assertTrue(driver.waitFor(() -> homeList().contains("Shed"), 20000));
        assertEquals("[" + WebServer.DEFAULT_GROUP + "] Porch [Outside] Garage Shed [Attic]", homeList());
    }

    /** Settings tab, add, "enter serial number", the serial typed. */
    private void typeSerial(String serial) {
        // This helper opens tab 1, taps the add button, chooses the serial number entry on the
        // capture screen, and types the serial there.
        LegacySteps.tab(driver, 1);
        driver.click(R.id.addEqupment);
        reach(driver, CaptureActivity.class);
        LegacySteps.tapText(driver, string(R.string.serinput));
        reach(driver, NumberAddDeviceActivity.class);
        driver.type(R.id.number_add_device_edit, serial);
    }

    @Test
    public void aDeviceAddedBySerialNumberJoinsTheChosenGroup() {
        web.addAccount("add@example.com", "pw12345");
        web.addGroup("add@example.com", "Outside");
        // The serial is made known to the platform without an owner, so it can be bound.
        Cameras.add("4100000000009", "ipc", 1);
        LegacySteps.login(driver, "add@example.com", "pw12345");
        typeSerial("4100000000009");
        reach(driver, AddDeviceEditActivity.class);
        // the group list has loaded once the default group shows
        TextView defaultGroup = driver.find(R.id.group_default);
        // getText gives a CharSequence, which contentEquals compares with the group's name.
        assertTrue(driver.waitFor(() -> WebServer.DEFAULT_GROUP.contentEquals(defaultGroup.getText()), 20000));
        driver.type(R.id.device_remark, "Shed");
        driver.click(R.id.device_group_manager);
        reach(driver, ChooseGroupActivity.class);
        LegacySteps.tapText(driver, "Outside");
        // Choosing Outside and confirming with the title button sends the add, which returns to
        // the home screen.
        driver.click(R.id.title_right);
        reach(driver, PotalActivity.class);

        // The server records the new owner, the typed remark as the name, and the chosen group.
        assertEquals("add@example.com", web.owner("4100000000009"));
        assertEquals("Shed", web.deviceName("4100000000009"));
        assertEquals("Outside", web.groupName("4100000000009"));
        LegacySteps.tab(driver, 0);
        // The new device must be listed last, under Outside.
        assertTrue(driver.waitFor(() -> homeList().endsWith("[Outside] Shed"), 20000));
    }

    @Test
    public void aSerialThatIsUnknownOrBoundIsRefused() {
        web.addAccount("other@example.com", "pw12345");
        web.addDevice("other@example.com", "4200000000001", "Theirs", null);
        web.addAccount("refused@example.com", "pw12345");
        LegacySteps.login(driver, "refused@example.com", "pw12345");
        typeSerial("4299999999999");
        // No button is tapped: the notexist toast is awaited right after the serial is typed.
        assertTrue(driver.waitFor(() -> string(R.string.notexist).equals(ShadowToast.getTextOfLatestToast()), 20000));
        // Typing a serial that another account owns into the same field brings up devicehasbind
        // instead.
        driver.type(R.id.number_add_device_edit, "4200000000001");
        assertTrue(driver.waitFor(() -> string(R.string.devicehasbind).equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(driver.front() instanceof NumberAddDeviceActivity);
        // Neither refused serial changed owner.
        assertNull(web.owner("4299999999999"));
        assertEquals("other@example.com", web.owner("4200000000001"));
    }

    /** Settings tab, the device's row, its details page. */
    private void openDetails(String name) {
        // This helper opens tab 1 and the device's row in the equps list, which leads to its
        // details page.
        LegacySteps.tab(driver, 1);
        LegacySteps.tapRow(driver, R.id.equps, name);
        reach(driver, DeviceDetailsActivity.class);
    }

    @Test
    public void aDeviceIsRenamedMovedAndUnbound() {
        web.addAccount("dev@example.com", "pw12345");
        web.addDevice("dev@example.com", "4300000000001", "Porch", null);
        web.addDevice("dev@example.com", "4300000000002", "Garage", "Outside");
        LegacySteps.login(driver, "dev@example.com", "pw12345");

        openDetails("Garage");
        driver.click(R.id.detailNameRow);
        driver.type(R.id.deviceNameChange, "Barn");
        driver.click(R.id.deviceNameSave);
        // Saving the name returns to the home screen, and the server holds the new name.
        reach(driver, PotalActivity.class);
        assertEquals("Barn", web.deviceName("4300000000002"));

        openDetails("Barn");
        driver.click(R.id.add_group);
        reach(driver, ChooseGroupActivity.class);
        LegacySteps.tapText(driver, WebServer.DEFAULT_GROUP);
        driver.click(R.id.title_right);
        reach(driver, DeviceDetailsActivity.class);
        // The details page shows the default group once the move is applied.
        assertTrue(driver.waitFor(() -> LegacySteps.shows(driver, WebServer.DEFAULT_GROUP), 20000));
        assertEquals(WebServer.DEFAULT_GROUP, web.groupName("4300000000002"));

        driver.click(R.id.deleteDevice);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        reach(driver, PotalActivity.class);
        assertNull(web.owner("4300000000002"));
        LegacySteps.tab(driver, 0);
        // Outside stays on the list as an empty header once Barn is gone.
        assertTrue(driver.waitFor(() -> homeList().equals("[" + WebServer.DEFAULT_GROUP + "] Porch [Outside]"), 20000));
    }

    /** Home tab, a long press on the list, "group manager". */
    private ListView openGroupManager() {
        ExpandableListView list = driver.find(R.id.dev_listview);
        // The list must have loaded its default group header before a row can be long-pressed.
        assertTrue(driver.waitFor(() -> homeList().startsWith("[" + WebServer.DEFAULT_GROUP), 20000));
        View row = AppDriver.withText(list, WebServer.DEFAULT_GROUP);
        // withText may find a view nested inside the row, so this climbs up to the list's direct
        // child; getPositionForView needs that child.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // The long-click listener is called directly with the row's position; the id argument is
        // 0.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        driver.settle(300);
        // The long press opens a dialog, and its group_manager entry leads to the group manager
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.group_manager).performClick();
        reach(driver, GroupManagerActivity.class);
        return driver.find(R.id.listview);
    }

    @Test
    public void groupsAreCreatedRenamedAndDeleted() {
        web.addAccount("grp@example.com", "pw12345");
        web.addDevice("grp@example.com", "4400000000001", "Porch", "Outside");
        LegacySteps.login(driver, "grp@example.com", "pw12345");
        ListView groups = openGroupManager();

        driver.click(R.id.add_new_group);
        // The new group's name is typed into the dialog that the add button opens.
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.dialog_edt)).setText("Attic");
        add.findViewById(R.id.yes_button).performClick();
        // The group list must show Attic once the server has made it.
        assertTrue(driver.waitFor(() -> LegacySteps.rowWith(groups, "Attic") != null, 20000));

        EditText outside = LegacySteps.rowWith(groups, "Outside").findViewById(R.id.group_name);
        // A group is renamed by editing its row's name field and saving with the title button.
        LegacySteps.typeInto(outside, "Yard");
        driver.click(R.id.title_right);
        assertTrue(driver.waitFor(() -> web.groups("grp@example.com").contains("Yard"), 20000));

        // The first delete tap shows the row's delete_text, and the settle lets it appear. A tap
        // on that text opens the confirm dialog.
        LegacySteps.rowWith(groups, "Attic").findViewById(R.id.delete).performClick();
        driver.settle(300);
        LegacySteps.rowWith(groups, "Attic").findViewById(R.id.delete_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_bt).performClick();
        // Two groups remain: the default group and the renamed Yard.
        assertTrue(driver.waitFor(() -> web.groups("grp@example.com").size() == 2, 20000));
        assertEquals(Arrays.asList(WebServer.DEFAULT_GROUP, "Yard"), web.groups("grp@example.com"));
        // The device in the renamed group now shows under Yard.
        assertEquals("Yard", web.groupName("4400000000001"));
    }

    @Test
    public void anEmptiedGroupNameIsAskedForAndNotSaved() {
        web.addAccount("empty@example.com", "pw12345");
        web.addDevice("empty@example.com", "4700000000001", "Porch", "Outside");
        LegacySteps.login(driver, "empty@example.com", "pw12345");
        ListView groups = openGroupManager();

        // the name is deleted letter by letter
        EditText outside = LegacySteps.rowWith(groups, "Outside").findViewById(R.id.group_name);
        outside.requestFocus();
        // n runs from 6 down to 0, so the last setText leaves the field empty.
        for (int n = "Outside".length() - 1; n >= 0; n--) {
            outside.setText("Outside".substring(0, n));
        }
        driver.click(R.id.title_right);
        // This is asserted without waiting, so the toast must already have shown when the save was
        // tapped.
        assertTrue(ShadowToast.showedToast(string(R.string.group_name_is_empty)));
        driver.settle(1000);
        // The server still has the old name for the group.
        assertEquals(Arrays.asList(WebServer.DEFAULT_GROUP, "Outside"), web.groups("empty@example.com"));
    }

    @Test
    public void theDefaultGroupCannotBeDeleted() {
        web.addAccount("keep@example.com", "pw12345");
        web.addDevice("keep@example.com", "4500000000001", "Porch", null);
        LegacySteps.login(driver, "keep@example.com", "pw12345");
        ListView groups = openGroupManager();
        // Tapping delete on the default group only shows the default_group_delete toast.
        LegacySteps.rowWith(groups, WebServer.DEFAULT_GROUP).findViewById(R.id.delete).performClick();
        driver.settle(300);
        assertEquals(string(R.string.default_group_delete), ShadowToast.getTextOfLatestToast());
        // Its delete_text stays GONE, so there is nothing to confirm.
        assertEquals(View.GONE, LegacySteps.rowWith(groups, WebServer.DEFAULT_GROUP)
                .findViewById(R.id.delete_text).getVisibility());
    }
}
