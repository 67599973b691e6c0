/*
 * Answers the commands that work from local state: the SQLite tables of login records,
 * serial-number records, direct devices and LAN device accounts, the media folders, and the Wi-Fi
 * manager. It also makes two platform calls through callData. Unlike WebDeviceWork, worked does
 * not parse the request up front; each handler that needs jsonInfo parses it itself and refuses
 * what it cannot use with CODE_BAD_PARAMS. Results go back through answer with the caller's from,
 * while the login history, serial history and local tree also post their event on EventBus when
 * from is 1. directGroup is public so the logged-in device tree can merge the same direct devices
 * that localDeviceTree shows while logged out.
 */
package com.gzch.lsplat.work;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.gzch.lsplat.work.db.SQLiteHelper;
import com.gzch.lsplat.work.file.FileManager;
import com.gzch.lsplat.work.mode.EqupInfo;
import com.gzch.lsplat.work.mode.Group;
import com.gzch.lsplat.work.mode.ImageInfo;
import com.gzch.lsplat.work.mode.LoginRecord;
import com.gzch.lsplat.work.mode.SerialLoginRecord;
import com.gzch.lsplat.work.mode.event.DataKey;
import com.gzch.lsplat.work.mode.event.GroupList;
import com.gzch.lsplat.work.mode.event.LoginHistoryEvent;
import com.gzch.lsplat.work.mode.event.SerialLoginRecordEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.hdscreen.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Worker for the commands that need no account: the login histories, local pictures and videos,
 * directly added (IP) devices and the logged-out device list, joining a Wi-Fi network, saved
 * accounts of LAN devices, and the two platform look-ups made before login (user server address,
 * agreement page).
 */
public class Work extends PlatformWork {

    private static final String TAG = "Work";

    /**
     * Command numbers of this worker. Each needs an entry in CMDS and a case in worked, or worked
     * returns null for it.
     */
    private static final int cmdLoginHistory = 2028;
    private static final int cmdAddDirect = 2047;
    private static final int cmdEditDirect = 2048;
    private static final int cmdDeleteDirect = 2049;
    private static final int cmdLocalDeviceTree = 2052;
    private static final int cmdConnectWifi = 2053;
    private static final int cmdSerialHistory = 2058;
    private static final int cmdDeleteSerialHistory = 2059;
    private static final int cmdScanMedia = 2060;
    private static final int cmdDeleteMedia = 2061;
    private static final int cmdUserServer = 2062;
    private static final int cmdDeleteLoginHistory = 2063;
    private static final int cmdLanDeviceLogin = 2064;
    private static final int cmdLanDeviceAccount = 2065;
    private static final int cmdAgreement = 2072;

    private static final int[] CMDS = {cmdLoginHistory, cmdAddDirect, cmdEditDirect, cmdDeleteDirect,
            cmdLocalDeviceTree, cmdConnectWifi, cmdSerialHistory, cmdDeleteSerialHistory, cmdScanMedia,
            cmdDeleteMedia, cmdUserServer, cmdDeleteLoginHistory, cmdLanDeviceLogin, cmdLanDeviceAccount,
            cmdAgreement};

    public Work() {
        super(CMDS);
    }

    /** Id of the group that holds the directly added devices in the device lists. */
    public static final String DIRECT_GROUP_ID = "-2";

    /** Key prefix of the device lists kept with BitdogInterface.putData. */
    public static final String GROUP_DATA_KEY = "group_device_data_work";

    // Wi-Fi is off (the other codes are PlatformWork's)
    private static final int CODE_WIFI_OFF = 10006;

    /** Local media: pictures are <device>_<time ms>_<play mode>.jpeg, videos the same with .mp4. */
    private static final String PICTURE_EXT = ".jpeg";
    private static final String VIDEO_EXT = ".mp4";

    @Override
    public Result worked(int cmd, String jsonInfo, int from) {
        KLog.getInstance().d("Work cmd = %d", cmd).tag(TAG).print();
        // There is no parse here: 2028, 2052 and 2060 read no request at all, so a bad jsonInfo
        // does not stop them.
        switch (cmd) {
            case cmdLoginHistory:
                return loginHistory(cmd, from);
            case cmdDeleteLoginHistory:
                return deleteLoginHistory(cmd, jsonInfo, from);
            case cmdSerialHistory:
                return serialHistory(cmd, from);
            case cmdDeleteSerialHistory:
                return deleteSerialHistory(cmd, jsonInfo, from);
            case cmdAddDirect:
            case cmdEditDirect:
            case cmdDeleteDirect:
                return directDevice(cmd, jsonInfo, from);
            case cmdLocalDeviceTree:
                return localDeviceTree(cmd, from);
            case cmdConnectWifi:
                return connectWifi(cmd, jsonInfo, from);
            case cmdScanMedia:
                return scanMedia(cmd, from);
            case cmdDeleteMedia:
                return deleteMedia(cmd, jsonInfo, from);
            case cmdLanDeviceLogin:
                return lanDeviceLogin(cmd, jsonInfo, from);
            case cmdLanDeviceAccount:
                return lanDeviceAccount(cmd, jsonInfo, from);
            case cmdUserServer:
                // The server address needs no body, and callData's Result is answered unchanged.
                return answer(callData(cmd, "server/address", new JSONObject()), from);
            case cmdAgreement:
                return agreement(cmd, jsonInfo, from);
        }
        return null;
    }

    /**
     * Prefers the helper BitdogInterface holds and falls back to the SQLiteHelper singleton.
     */
    private static SQLiteHelper db() {
        SQLiteHelper helper = BitdogInterface.getInstance().getSQLiteHelper();
        return helper != null ? helper : SQLiteHelper.getInstance();
    }

    // ---- login histories ----

    private Result loginHistory(int cmd, int from) {
        List<LoginRecord> records = new ArrayList<>();
        // Each row becomes a LoginRecord of account, password and login type; missing columns read
        // as empty strings.
        for (JSONObject row : db().queryLoginRecords()) {
            records.add(new LoginRecord(row.optString("account"), row.optString("password"),
                    row.optString("login_type")));
        }
        // The event carries no command number and code 0 whatever the table holds; an empty table
        // gives an empty list.
        LoginHistoryEvent event = new LoginHistoryEvent(0, records);
        if (from == 1) {
            EventBus.getDefault().post(event);
        }
        return Result.getFastResult(0, cmd).setObj(event);
    }

    private Result deleteLoginHistory(int cmd, String jsonInfo, int from) {
        JSONObject js = parse(jsonInfo);
        if (js == null || TextUtils.isEmpty(js.optString("account"))) {
            return answer(Result.getFastResult(CODE_BAD_PARAMS, cmd), from);
        }
        // Rows are matched by account alone. CODE_NOTHING tells the caller no row was deleted.
        boolean deleted = db().deleteLoginRecord(js.optString("account"));
        return answer(Result.getFastResult(deleted ? 0 : CODE_NOTHING, cmd), from);
    }

    private Result serialHistory(int cmd, int from) {
        List<SerialLoginRecord> records = new ArrayList<>();
        for (JSONObject row : db().querySerialLoginRecords()) {
            records.add(new SerialLoginRecord(row.optString("account"), row.optString("password"),
                    row.optString("device_id")));
        }
        // Unlike the login history event, this one carries the command number.
        SerialLoginRecordEvent event = new SerialLoginRecordEvent(cmd, 0, records);
        if (from == 1) {
            EventBus.getDefault().post(event);
        }
        return Result.getFastResult(0, cmd).setObj(event);
    }

    private Result deleteSerialHistory(int cmd, String jsonInfo, int from) {
        JSONObject js = parse(jsonInfo);
        if (js == null || TextUtils.isEmpty(js.optString("device_id"))) {
            return answer(Result.getFastResult(CODE_BAD_PARAMS, cmd), from);
        }
        boolean deleted = db().deleteSerialLoginRecord(js.optString("device_id"));
        return answer(Result.getFastResult(deleted ? 0 : CODE_NOTHING, cmd), from);
    }

    // ---- direct (IP) devices ----

    /**
     * 2047 adds the device under "ip:port", 2048 replaces the one saved as old_url (its id becomes
     * the new "ip:port"), 2049 deletes the one at ip:port.
     */
    private Result directDevice(int cmd, String jsonInfo, int from) {
        JSONObject js = parse(jsonInfo);
        if (js == null) {
            return answer(Result.getFastResult(CODE_BAD_PARAMS, cmd), from);
        }
        // Both are trimmed before the id is built: ip " cam " and port "80 " give "cam:80".
        String ip = js.optString("ip").trim();
        String port = js.optString("port").trim();
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
            return answer(Result.getFastResult(CODE_BAD_PARAMS, cmd), from);
        }
        String deviceId = ip + ":" + port;
        String type = js.optString("deviceType");
        String name = js.optString("deviceName");
        String user = js.optString("user");
        String password = js.optString("password");
        String channels = js.optString("channelNumber");
        boolean done;
        String msg;
        if (cmd == cmdAddDirect) {
            // Only adding honours a deviceId from the request; edit and delete always use ip:port.
            if (!TextUtils.isEmpty(js.optString("deviceId"))) {
                deviceId = js.optString("deviceId");
            }
            done = db().addDirectDevice(deviceId, type, name, ip, port, user, password, channels);
            msg = "device " + deviceId + " is already added";
        } else if (cmd == cmdEditDirect) {
            String old = js.optString("old_url");
            if (TextUtils.isEmpty(old)) {
                return answer(Result.getFastResult(CODE_BAD_PARAMS, cmd), from);
            }
            // The old row is found by old_url and takes the new ip:port as its id, so a later
            // delete must use the new address.
            done = db().updateDirectDevice(old, deviceId, type, name, ip, port, user, password, channels);
            msg = "device " + old + " cannot be changed to " + deviceId;
        } else {
            done = db().deleteDirectDevice(deviceId);
            msg = "device " + deviceId + " is not saved";
        }
        // Failure answers CODE_FAIL with a readable reason as obj; success has no obj.
        return answer(done ? Result.getFastResult(0, cmd) : Result.getFastResult(CODE_FAIL, cmd).setObj(msg), from);
    }

    /** Name of the direct group, as the device tree shows it. */
    private static String directGroupName() {
        return BitdogInterface.getInstance().getApplicationContext().getString(R.string.direct_devices);
    }

    /** A saved direct device as an EqupInfo of the direct group. */
    private static EqupInfo directDeviceInfo(JSONObject row) {
        // Builds a JSON device object and reads it with EqupInfo.parse, the same parser deviceInfo
        // uses on platform replies.
        try {
            String id = row.optString("deviceId");
            String type = row.optString("deviceType");
            // The defaults are one channel and port 0 when the saved text is empty or not a
            // number.
            int channels = 1;
            try {
                channels = Integer.parseInt(row.optString("channelNumber").trim());
            } catch (NumberFormatException e) {
                // keeps one channel
            }
            int port = 0;
            try {
                port = Integer.parseInt(row.optString("port").trim());
            } catch (NumberFormatException e) {
                // keeps 0
            }
            JSONObject js = new JSONObject();
            js.put("device_id", id);
            js.put("device_name", row.optString("deviceName"));
            js.put("cate_id", DIRECT_GROUP_ID);
            js.put("cate_name", directGroupName());
            js.put("device_detatil_type", type);
            js.put("device_detatil_type_name", type);
            js.put("channel_sum", channels);
            // A saved device is always marked online, and its connect server is its own id
            // (ip:port, or the id given on adding).
            js.put("if_on_line", "1");
            js.put("local_user", row.optString("user"));
            js.put("local_pwd", row.optString("password"));
            js.put("device_connect_server", id);
            js.put("direct", true);
            js.put("locale_device_ip", row.optString("ip"));
            js.put("port", port);
            // Every type but "IPC" gets a channel list numbered from 1, each channel named by its
            // number and ordered the same way. channelNumber "4" gives channels 1 to 4, and a
            // count of 0 or less gives an empty list.
            if (!"IPC".equals(type)) {
                JSONArray list = new JSONArray();
                for (int i = 1; i <= channels; i++) {
                    JSONObject ch = new JSONObject();
                    ch.put("channel", i);
                    ch.put("channel_name", String.valueOf(i));
                    ch.put("device_id", id);
                    ch.put("order_num", i);
                    list.put(ch);
                }
                js.put("info_entitys", list);
            }
            return EqupInfo.parse(js);
        } catch (JSONException e) {
            // A failed put gives null, and directGroup then leaves that device out.
            return null;
        }
    }

    /**
     * The group of the directly added devices, in the order they were added, or null when none
     * is saved. Also used for the logged-in lists that ask for need_direct.
     */
    public static Group directGroup() {
        List<EqupInfo> devices = new ArrayList<>();
        for (JSONObject row : db().queryDirectDevices()) {
            EqupInfo info = directDeviceInfo(row);
            if (info != null) {
                devices.add(info);
            }
        }
        if (devices.isEmpty()) {
            return null;
        }
        // The group position is the text "0".
        return new Group(DIRECT_GROUP_ID, directGroupName(), "0", devices);
    }

    /**
     * The device tree while logged out: the direct devices. The list is kept under
     * "group_device_data_work2052" and announced with a DataKey; 20003 when nothing is saved.
     */
    private Result localDeviceTree(int cmd, int from) {
        String key = GROUP_DATA_KEY + cmd;
        Group group = directGroup();
        List<Group> groups = new ArrayList<>();
        if (group != null) {
            groups.add(group);
        }
        // The list is stored even when empty, so one left under this key by an earlier call is
        // replaced.
        BitdogInterface.getInstance().putData(key, new GroupList(cmd, 0, null, groups));
        // The Result's code is the DataKey's: 0 with a group, CODE_NOTHING without.
        DataKey dataKey = new DataKey(cmd, groups.isEmpty() ? CODE_NOTHING : 0, key, null);
        if (from == 1) {
            EventBus.getDefault().post(dataKey);
        }
        return Result.getFastResult(dataKey.getResultCode(), cmd).setObj(dataKey);
    }

    // ---- Wi-Fi ----

    /** Joins the network "account" (the SSID) with "password"; an empty password means open. */
    private Result connectWifi(int cmd, String jsonInfo, int from) {
        JSONObject js = parse(jsonInfo);
        if (js == null || TextUtils.isEmpty(js.optString("account"))) {
            return answer(Result.getFastResult(CODE_BAD_PARAMS, cmd), from);
        }
        Context context = BitdogInterface.getInstance().getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A missing manager, or any state other than enabled (including enabling), answers
        // CODE_WIFI_OFF.
        if (wifiManager == null || wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            return answer(Result.getFastResult(CODE_WIFI_OFF, cmd), from);
        }
        // WifiConfiguration takes a text SSID and passphrase inside double quotes, so both are
        // wrapped here; the known networks are compared in the same quoted form.
        String ssid = "\"" + js.optString("account") + "\"";
        String password = js.optString("password");
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        if (TextUtils.isEmpty(password)) {
            // An empty password configures an open network; any other password is set up as
            // WPA-PSK.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int netId = -1;
        // A network saved under the same SSID is updated in place. If none is found, or
        // updateNetwork returns -1, a new entry is added.
        List<WifiConfiguration> known = wifiManager.getConfiguredNetworks();
        if (known != null) {
            for (WifiConfiguration c : known) {
                if (ssid.equals(c.SSID)) {
                    config.networkId = c.networkId;
                    netId = wifiManager.updateNetwork(config);
                    break;
                }
            }
        }
        if (netId == -1) {
            netId = wifiManager.addNetwork(config);
        }
        // enableNetwork with true disables the other saved networks so the device joins this one,
        // and reconnect runs only when that succeeded. Code 0 means the request was accepted, not
        // that the link is up.
        boolean joined = netId != -1 && wifiManager.enableNetwork(netId, true);
        if (joined) {
            wifiManager.reconnect();
        }
        return answer(Result.getFastResult(joined ? 0 : CODE_FAIL, cmd), from);
    }

    // ---- local media ----

    /** Pictures and videos of the media folders, newest first (a List<ImageInfo> obj). */
    private Result scanMedia(int cmd, int from) {
        List<ImageInfo> list = new ArrayList<>();
        // Both folders come from getMediaVideoDir, one with the picture constant and one with the
        // video constant. Tag 1 marks pictures and tag 2 videos.
        addMedia(list, FileManager.getMediaVideoDir(FileManager.MEDIA_PICTURE), 1, PICTURE_EXT);
        addMedia(list, FileManager.getMediaVideoDir(FileManager.MEDIA_VIDEO), 2, VIDEO_EXT);
        // Comparing o2 to o1 gives a descending order by time. Equal times keep the folder order,
        // since Collections.sort is stable.
        Collections.sort(list, new Comparator<ImageInfo>() {
            @Override
            public int compare(ImageInfo o1, ImageInfo o2) {
                return Long.compare(o2.getTime(), o1.getTime());
            }
        });
        return answer(Result.getFastResult(0, cmd).setObj(list), from);
    }

    /**
     * A file named <device>_<time ms>_<play mode><ext> gives those values; any other name gives
     * the file's date, the name itself and play mode 0. A video's picture is the .jpg of the same
     * name beside it, else the video itself.
     */
    private static void addMedia(List<ImageInfo> list, String dir, int tag, String ext) {
        List<File> files = FileManager.getLinkedFiles(dir);
        // A null file list adds nothing.
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            // The extension test ignores case, so "A.JPEG" counts, but a ".jpg" file is not taken
            // as a picture.
            if (!name.toLowerCase().endsWith(ext)) {
                continue;
            }
            String base = name.substring(0, name.length() - ext.length());
            String device = base;
            long time = f.lastModified();
            int playMode = 0;
            String[] parts = base.split("_");
            // Only the last two parts are read, so a device name with underscores survives.
            // "A_B_5_1" gives time 5 and play mode 1, and the device is cut by length: 7 minus 1
            // minus 1 minus 2 underscores leaves "A_B".
            if (parts.length >= 3) {
                try {
                    long t = Long.parseLong(parts[parts.length - 2]);
                    int m = Integer.parseInt(parts[parts.length - 1]);
                    // Assigned only after both numbers parse, so a half-matching name keeps all of
                    // the file's own values.
                    time = t;
                    playMode = m;
                    device = base.substring(0, base.length() - parts[parts.length - 1].length()
                            - parts[parts.length - 2].length() - 2);
                } catch (NumberFormatException e) {
                    // not our naming: keep the file's values
                }
            }
            String imgPath = f.getAbsolutePath();
            String mp4Path = "";
            // For a video the picture is the same base name with .jpeg, falling back to the video
            // file itself; pictures keep an empty mp4Path.
            if (tag == 2) {
                mp4Path = f.getAbsolutePath();
                File thumb = new File(f.getParentFile(), base + PICTURE_EXT);
                if (!thumb.isFile()) {
                    thumb = f;
                }
                imgPath = thumb.getAbsolutePath();
            }
            list.add(new ImageInfo(tag, f.getParent(), name, imgPath, mp4Path, time, device, playMode));
        }
    }

    /** Deletes one {path, file_name, playMode} object or an array of them (a video with its picture). */
    private Result deleteMedia(int cmd, String jsonInfo, int from) {
        JSONArray items = new JSONArray();
        // A null request becomes an empty string, which fails to parse as an object and is
        // answered as bad params.
        String text = jsonInfo == null ? "" : jsonInfo.trim();
        try {
            // A leading '[' selects the array form; anything else must be a single object.
            if (text.startsWith("[")) {
                items = new JSONArray(text);
            } else {
                items.put(new JSONObject(text));
            }
        } catch (JSONException e) {
            return answer(Result.getFastResult(CODE_BAD_PARAMS, cmd), from);
        }
        boolean allDeleted = true;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // An item without file_name counts as a failure, but the rest are still deleted.
            if (item == null || TextUtils.isEmpty(item.optString("file_name"))) {
                allDeleted = false;
                continue;
            }
            File f = new File(item.optString("path"), item.optString("file_name"));
            // A file that is already gone counts as deleted; only a failed delete of an existing
            // file makes the answer CODE_FAIL. playMode is not read.
            if (f.exists() && !f.delete()) {
                allDeleted = false;
            }
            String name = f.getName();
            // Deleting a video also removes the .jpeg of the same base name, and that delete's
            // outcome does not change the answer.
            if (name.toLowerCase().endsWith(VIDEO_EXT)) {
                File thumb = new File(f.getParentFile(), name.substring(0, name.length() - VIDEO_EXT.length()) + PICTURE_EXT);
                if (thumb.exists()) {
                    thumb.delete();
                }
            }
        }
        // An empty array deletes nothing and answers 0.
        return answer(Result.getFastResult(allDeleted ? 0 : CODE_FAIL, cmd), from);
    }

    // ---- LAN device accounts ----

    /** Keeps the local user and password used to log in to a LAN device. */
    private Result lanDeviceLogin(int cmd, String jsonInfo, int from) {
        JSONObject js = parse(jsonInfo);
        if (js == null || TextUtils.isEmpty(js.optString("device_id"))) {
            return answer(Result.getFastResult(CODE_BAD_PARAMS, cmd), from);
        }
        // Account and password may be empty, and the answer is 0 whatever the save returns.
        db().saveDeviceAccount(js.optString("device_id"), js.optString("account"), js.optString("password"));
        return answer(Result.getFastResult(0, cmd), from);
    }

    /** The user name kept for a LAN device (a String obj), 20003 when none is kept. */
    private Result lanDeviceAccount(int cmd, String jsonInfo, int from) {
        JSONObject js = parse(jsonInfo);
        if (js == null || TextUtils.isEmpty(js.optString("device_id"))) {
            return answer(Result.getFastResult(CODE_BAD_PARAMS, cmd), from);
        }
        JSONObject row = db().queryDeviceAccount(js.optString("device_id"));
        if (row == null) {
            return answer(Result.getFastResult(CODE_NOTHING, cmd), from);
        }
        // Only the account is handed back, not the stored password.
        return answer(Result.getFastResult(0, cmd).setObj(row.optString("account")), from);
    }

    // ---- platform look-ups ----

    /** The page address (a String obj) of agreement agree_type (0 cloud storage, 1, 2). */
    private Result agreement(int cmd, String jsonInfo, int from) {
        JSONObject js = parse(jsonInfo);
        // has() tests only that the key is present. optInt then turns a numeric string into its
        // number and anything non-numeric into 0.
        if (js == null || !js.has("agree_type")) {
            return answer(Result.getFastResult(CODE_BAD_PARAMS, cmd), from);
        }
        JSONObject body = new JSONObject();
        try {
            // The catch is there because put declares JSONException.
            body.put("agree_type", js.optInt("agree_type"));
        } catch (JSONException e) {
            return answer(Result.getFastResult(CODE_BAD_PARAMS, cmd), from);
        }
        Result r = callData(cmd, "agreement/url", body);
        // A successful Result with a JSONObject obj is rebuilt with just the url string, empty if
        // the reply has none. Every other Result, failures included, is answered as callData
        // returned it.
        if (r.getExecResult() == 0 && r.getObj() instanceof JSONObject) {
            r = Result.getFastResult(0, cmd).setObj(((JSONObject) r.getObj()).optString("url"));
        }
        return answer(r, from);
    }
}
