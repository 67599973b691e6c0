package com.xc.hdscreen.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gzch.lsplat.work.mode.EqupInfo;
import com.gzch.lsplat.work.mode.ImageInfo;
import com.xc.hdscreen.ui.activity.AddDeviceByWifiActivity;
import com.xc.hdscreen.ui.activity.ChangePswActivity;
import com.xc.hdscreen.ui.activity.CheckVersionActivity;
import com.xc.hdscreen.ui.activity.CloudDeviceNvrActivity;
import com.xc.hdscreen.ui.activity.CloudVideoActivity;
import com.xc.hdscreen.ui.activity.DemostrationActivity;
import com.xc.hdscreen.ui.activity.DeviceShareMemberActivity;
import com.xc.hdscreen.ui.activity.EventDeviceActivity;
import com.xc.hdscreen.ui.activity.FindPswLastActivity;
import com.xc.hdscreen.ui.activity.ForgetPswActivity;
import com.xc.hdscreen.ui.activity.ImageBrowseActivity;
import com.xc.hdscreen.ui.activity.LoginActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.MineActivity;
import com.xc.hdscreen.ui.activity.QRActivity;
import com.xc.hdscreen.ui.activity.RegisterActivity;
import com.xc.hdscreen.ui.activity.SearchLocalDeviceActivity;
import com.xc.hdscreen.ui.activity.SerialBindDeivceActivity;
import com.xc.hdscreen.ui.activity.ServiceActivity;
import com.xc.hdscreen.ui.activity.SettingActivity;
import com.xc.hdscreen.ui.activity.ShakeActivity;
import com.xc.hdscreen.ui.activity.SuggestionActivity;
import com.xc.hdscreen.ui.activity.UserMessageActivity;
import com.xc.hdscreen.ui.activity.UserMsg_SettingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation helper: each method builds the Intent with the extras its target screen reads and
 * starts it.
 */
public class Action {

    private Action() {
    }

    /**
     * Starts from any Context; outside an Activity the new task flag is required.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startMainActivity(Context context) {
        start(context, new Intent(context, MainActivity.class));
    }

    public static void startLoginActivity(Context context) {
        start(context, new Intent(context, LoginActivity.class));
    }

    public static void startRegisterActivity(Activity activity) {
        activity.startActivity(new Intent(activity, RegisterActivity.class));
    }

    public static void startForgetPswActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ForgetPswActivity.class));
    }

    public static void startFindPswLastActivity(Activity activity, String email) {
        Intent intent = new Intent(activity, FindPswLastActivity.class);
        intent.putExtra("email", email);
        activity.startActivity(intent);
    }

    public static void startChangePswActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ChangePswActivity.class));
    }

    /**
     * The account text is handed on as "email"; MineActivity reads the account from the cache.
     */
    public static void startMineActivity(Context context, CharSequence account) {
        Intent intent = new Intent(context, MineActivity.class);
        intent.putExtra("email", account == null ? "" : account.toString());
        start(context, intent);
    }

    public static void startUserMessageActivity(Activity activity, CharSequence account) {
        Intent intent = new Intent(activity, UserMessageActivity.class);
        intent.putExtra("email", account == null ? "" : account.toString());
        activity.startActivity(intent);
    }

    /**
     * @param type 0 edits the nickname, 1 the real name
     * @param user the current value shown in the edit field
     */
    public static void startUserMsg_SettingActivity(Activity activity, int type, String user) {
        Intent intent = new Intent(activity, UserMsg_SettingActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("user", user);
        activity.startActivity(intent);
    }

    public static void startSettingActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    public static void startSuggestionActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SuggestionActivity.class));
    }

    public static void startCheckVersionActivity(Activity activity) {
        activity.startActivity(new Intent(activity, CheckVersionActivity.class));
    }

    public static void startCloudDeviceNvrActivity(Activity activity) {
        activity.startActivity(new Intent(activity, CloudDeviceNvrActivity.class));
    }

    public static void startEventDeviceActivity(Activity activity) {
        activity.startActivity(new Intent(activity, EventDeviceActivity.class));
    }

    /**
     * CloudVideoActivity reads the channel as an int, so the channel text ("-1" for all
     * channels, or a channel number) is parsed here.
     */
    public static void startCloudVideoActivity(Context context, String deviceId, String channel) {
        Intent intent = new Intent(context, CloudVideoActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("channelID", Integer.parseInt(channel.trim()));
        start(context, intent);
    }

    public static void startDemostrationActivity(Context context, String deviceString, boolean isVR) {
        Intent intent = new Intent(context, DemostrationActivity.class);
        intent.putExtra("deviceString", deviceString);
        intent.putExtra("isVR", isVR);
        start(context, intent);
    }

    public static void startDeviceShareMemberActivity(Activity activity, EqupInfo equpInfo) {
        Intent intent = new Intent(activity, DeviceShareMemberActivity.class);
        intent.putExtra("equpInfo", equpInfo);
        activity.startActivity(intent);
    }

    /**
     * @param channel zero-based channel index
     */
    public static void startServiceActivity(Context context, EqupInfo equpInfo, int channel) {
        Intent intent = new Intent(context, ServiceActivity.class);
        intent.putExtra("equpInfo", equpInfo);
        intent.putExtra("channel_id", channel);
        start(context, intent);
    }

    /**
     * @param position the picture to show first; -2 shows a single picture without counter and
     *                 delete button
     */
    public static void startImageBrowseActivity(Activity activity, ArrayList<String> images, int position) {
        Intent intent = new Intent(activity, ImageBrowseActivity.class);
        intent.putStringArrayListExtra("images", images);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    /**
     * Same as above, with the records behind the pictures so the browser can delete them.
     */
    public static void startImageBrowseActivity(Activity activity, ArrayList<String> images, int position, List<ImageInfo> gridItems) {
        Intent intent = new Intent(activity, ImageBrowseActivity.class);
        intent.putStringArrayListExtra("images", images);
        intent.putExtra("position", position);
        intent.putExtra("gridItems", new ArrayList<>(gridItems));
        activity.startActivity(intent);
    }

    public static void startAddDeviceByWifiActivity(Activity activity, int startMode) {
        Intent intent = new Intent(activity, AddDeviceByWifiActivity.class);
        intent.putExtra("startMode", startMode);
        activity.startActivity(intent);
    }

    public static void startSearchLocalDeviceActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SearchLocalDeviceActivity.class));
    }

    public static void startShakeActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ShakeActivity.class));
    }

    /**
     * @param startMode 478 from the add-device menu
     */
    public static void startQRActivity(Activity activity, int startMode) {
        Intent intent = new Intent(activity, QRActivity.class);
        intent.putExtra("startMode", startMode);
        activity.startActivity(intent);
    }

    /**
     * @param serial    serial number put into the input field
     * @param startMode 1 from the LAN search, 2 from the serial search
     * @param localIp   device address on the LAN ("" when unknown)
     * @param port      device port on the LAN (0 when unknown)
     */
    public static void startSerialBindDeivceActivity(Activity activity, String serial, int startMode, String localIp, int port) {
        Intent intent = new Intent(activity, SerialBindDeivceActivity.class);
        intent.putExtra("defText", serial);
        intent.putExtra("startMode", startMode);
        intent.putExtra("localIp", localIp);
        intent.putExtra("devicePort", port);
        activity.startActivity(intent);
    }
}
