/*
 * Turns each device command into a platform call. worked parses the JSON request once and answers
 * bad params when it does not parse. It then routes the command either to platform, with a body
 * picked from the request, or to a helper that reads the reply itself. The helpers call request,
 * take the code and message from the reply, and build the event object for the screen. They post
 * that object on EventBus only when from is 1 and return it as the Result's obj either way. The
 * device-tree commands instead leave their list with BitdogInterface.putData, hand out only its
 * key, and can merge in the directly added devices that Work keeps.
 */
package com.gzch.lsplat.work;

import android.text.TextUtils;
import android.util.Base64;

import com.gzch.lsplat.work.db.SQLiteHelper;
import com.gzch.lsplat.work.mode.DemoInfo;
import com.gzch.lsplat.work.mode.EqupInfo;
import com.gzch.lsplat.work.mode.Group;
import com.gzch.lsplat.work.mode.Member;
import com.gzch.lsplat.work.mode.event.DataKey;
import com.gzch.lsplat.work.mode.event.DemoDeviceList;
import com.gzch.lsplat.work.mode.event.GroupList;
import com.gzch.lsplat.work.mode.event.MemberList;
import com.gzch.lsplat.work.mode.event.SerialNumberDeviceInfoEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Worker for the account's devices on the platform: the device tree and groups, binding, naming
 * and moving devices, sorting, sharing (members, share codes), favourites, the serial-number
 * look-up, the demo list and unbind applications.
 */
public class WebDeviceWork extends PlatformWork {

    private static final String TAG = "WebDeviceWork";

    /**
     * Command numbers of this worker. 2014, 2015 and 2016 share one handler but keep separate
     * cached lists, since the cache key ends with the command number.
     */
    private static final int cmdGroupList = 2013;
    private static final int cmdDeviceTree = 2014;
    private static final int cmdDeviceTreeVr = 2015;
    private static final int cmdDeviceTreePreview = 2016;
    private static final int cmdRenameGroup = 2018;
    private static final int cmdDeleteGroup = 2019;
    private static final int cmdAddGroup = 2020;
    private static final int cmdRenameDevice = 2030;
    private static final int cmdUnbindDevice = 2031;
    private static final int cmdMoveDevice = 2032;
    private static final int cmdShareMembers = 2033;
    private static final int cmdBindDevice = 2034;
    private static final int cmdDeviceToGroup = 2035;
    private static final int cmdAcceptShare = 2037;
    private static final int cmdRemoveMembers = 2038;
    private static final int cmdDeviceInfo = 2039;
    private static final int cmdDemoList = 2040;
    private static final int cmdSortGroup = 2043;
    private static final int cmdSortDevice = 2044;
    private static final int cmdSortChannel = 2045;
    private static final int cmdRenameChannel = 2046;
    private static final int cmdNeedVerify = 2051;
    private static final int cmdRenameFavorite = 2066;
    private static final int cmdDeleteFavorite = 2067;
    private static final int cmdShareToken = 3014;
    private static final int cmdAddShare = 3015;
    private static final int cmdUnbindApply = 4002;

    /**
     * Handed to PlatformWork's constructor. A command listed here but missing from the switch in
     * worked falls through to the null return.
     */
    private static final int[] CMDS = {cmdGroupList, cmdDeviceTree, cmdDeviceTreeVr, cmdDeviceTreePreview,
            cmdRenameGroup, cmdDeleteGroup, cmdAddGroup, cmdRenameDevice, cmdUnbindDevice, cmdMoveDevice,
            cmdShareMembers, cmdBindDevice, cmdDeviceToGroup, cmdAcceptShare, cmdRemoveMembers, cmdDeviceInfo,
            cmdDemoList, cmdSortGroup, cmdSortDevice, cmdSortChannel, cmdRenameChannel, cmdNeedVerify,
            cmdRenameFavorite, cmdDeleteFavorite, cmdShareToken, cmdAddShare, cmdUnbindApply};

    public WebDeviceWork() {
        super(CMDS);
    }

    @Override
    public Result worked(int cmd, String jsonInfo, int from) {
        KLog.getInstance().d("WebDeviceWork cmd = %d", cmd).tag(TAG).print();
        // The request is parsed before the switch, so even 2013 and 2040, which send nothing from
        // the request, are refused with bad params when jsonInfo does not parse.
        JSONObject js = parse(jsonInfo);
        if (js == null) {
            return badParams(cmd, from);
        }
        // The catch turns a JSONException from any body put or from a helper that declares one
        // into a bad-params answer.
        try {
            switch (cmd) {
                case cmdGroupList:
                    return groupList(cmd, from);
                case cmdDeviceTree:
                case cmdDeviceTreeVr:
                case cmdDeviceTreePreview:
                    return deviceTree(cmd, js, from);
                case cmdRenameGroup:
                    return platform(cmd, "device/group/rename", pick(js, "cate_id", "cate_name"), from);
                case cmdDeleteGroup:
                    return platform(cmd, "device/group/delete", pick(js, "cate_id"), from);
                case cmdAddGroup:
                    // the screen sends "cat_name"
                    return platform(cmd, "device/group/add", new JSONObject().put("cate_name", js.optString("cat_name")), from);
                case cmdRenameDevice:
                    return platform(cmd, "device/rename", pick(js, "device_id", "device_name"), from);
                case cmdUnbindDevice:
                    return platform(cmd, "device/unbind", pick(js, "device_id"), from);
                // 2032 and 2035 both call device/move; 2035 also sends device_name.
                case cmdMoveDevice:
                    return platform(cmd, "device/move", pick(js, "device_id", "cate_id"), from);
                case cmdDeviceToGroup:
                    return platform(cmd, "device/move", pick(js, "device_id", "cate_id", "device_name"), from);
                case cmdShareMembers:
                    return shareMembers(cmd, js, from);
                case cmdBindDevice:
                    return platform(cmd, "device/bind", pick(js, "device_id", "local_user", "local_pwd", "verify"), from);
                case cmdAcceptShare:
                    return platform(cmd, "device/share/accept", pick(js, "token", "device_name"), from);
                case cmdRemoveMembers:
                    return platform(cmd, "device/share/remove", pick(js, "device_id", "user_ids"), from);
                case cmdDeviceInfo:
                    return deviceInfo(cmd, js, from);
                case cmdDemoList:
                    return demoList(cmd, from);
                case cmdSortGroup:
                    return platform(cmd, "device/group/sort", pick(js, "cate_id", "new_order"), from);
                case cmdSortDevice:
                    return platform(cmd, "device/sort", pick(js, "device_id", "cate_id", "order_num"), from);
                case cmdSortChannel:
                    return platform(cmd, "device/channel/sort", pick(js, "device_id", "channel", "order_num"), from);
                case cmdRenameChannel:
                    return platform(cmd, "device/channel/rename", pick(js, "device_id", "channel", "channel_name"), from);
                case cmdNeedVerify:
                    return platform(cmd, "device/need_verify", pick(js, "device_id"), from);
                case cmdRenameFavorite:
                    return platform(cmd, "device/favorite/rename", pick(js, "device_id", "channel_id", "name"), from);
                case cmdDeleteFavorite:
                    return platform(cmd, "device/favorite/delete", pick(js, "device_id", "channel_id"), from);
                case cmdShareToken:
                    return platform(cmd, "device/share/token", pick(js, "device_id"), from);
                case cmdAddShare:
                    return platform(cmd, "device/share/add", pick(js, "device_id", "local_user", "local_pwd"), from);
                // unbindApply is run with from fixed at 2, and its Result is then delivered
                // through answerOnMain with the caller's own from.
                case cmdUnbindApply:
                    // its screen toasts and closes in the handler
                    return answerOnMain(unbindApply(cmd, js, 2), from);
            }
        } catch (JSONException e) {
            return badParams(cmd, from);
        }
        // Reached only for a command that is in CMDS but has no case above.
        return null;
    }

    /**
     * Answers CODE_BAD_PARAMS through answer, with the caller's from.
     */
    private static Result badParams(int cmd, int from) {
        return answer(Result.getFastResult(CODE_BAD_PARAMS, cmd), from);
    }

    /**
     * A null array gives an empty list. Entries that are not JSON objects are skipped, so the list
     * can be shorter than the array.
     */
    private static List<Group> groups(JSONArray array) {
        List<Group> groups = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                groups.add(new Group(item));
            }
        }
        return groups;
    }

    private Result groupList(int cmd, int from) {
        JSONObject reply = request("device/group/list", new JSONObject());
        int code = code(reply);
        // The groups are read only on code 0. On failure the GroupList carries the code and
        // message with a null list, not an empty one.
        GroupList list = new GroupList(cmd, code, msg(reply), code == 0 ? groups(reply.optJSONArray("data")) : null);
        if (from == 1) {
            EventBus.getDefault().post(list);
        }
        return Result.getFastResult(code, cmd).setObj(list);
    }

    /**
     * The groups with their devices. On success the list is kept under
     * "group_device_data_work" + cmd and announced with a DataKey; a failure keeps the last list.
     * The direct devices join as their own group unless need_direct is "0".
     */
    private Result deviceTree(int cmd, JSONObject js, int from) {
        // One cache slot per command: for example 2015 stores under "group_device_data_work2015",
        // so the VR and preview trees do not overwrite the plain one.
        String key = Work.GROUP_DATA_KEY + cmd;
        JSONObject reply = request("device/tree", new JSONObject());
        int code = code(reply);
        if (code == 0) {
            List<Group> groups = groups(reply.optJSONArray("data"));
            // A missing need_direct reads as an empty string, which is not "0", so the direct
            // group is added by default.
            if (!"0".equals(js.optString("need_direct"))) {
                Group direct = Work.directGroup();
                // directGroup returns null when no direct device is saved, and the tree is then
                // stored as the platform sent it. The index min(1, size) puts the direct group at
                // 0 of an empty tree and at 1 otherwise: three groups become first group, direct
                // group, then the other two.
                if (direct != null) {
                    // after the platform's first group (the favourites)
                    groups.add(Math.min(1, groups.size()), new Group(Work.DIRECT_GROUP_ID, direct.getGroupName(),
                            direct.getGroupPosition(), direct.getDevices()));
                }
            }
            // The stored GroupList always has code 0 and a null message; the reply's own code and
            // message travel in the DataKey instead.
            BitdogInterface.getInstance().putData(key, new GroupList(cmd, 0, null, groups));
        }
        // The DataKey is built on both paths and always names the key, so a listener has to check
        // its code to tell a fresh list from an older one.
        DataKey dataKey = new DataKey(cmd, code, key, msg(reply));
        if (from == 1) {
            EventBus.getDefault().post(dataKey);
        }
        return Result.getFastResult(code, cmd).setObj(dataKey);
    }

    /**
     * Members and bought channels are read from the reply's data object only on code 0.
     */
    private Result shareMembers(int cmd, JSONObject js, int from) throws JSONException {
        JSONObject reply = request("device/share/members", pick(js, "device_id"));
        int code = code(reply);
        List<Member> members = new ArrayList<>();
        List<Integer> bought = new ArrayList<>();
        JSONObject data = code == 0 ? reply.optJSONObject("data") : null;
        if (data != null) {
            JSONArray array = data.optJSONArray("members");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    members.add(new Member(item));
                }
            }
            JSONArray channels = data.optJSONArray("channels_were_bought");
            for (int i = 0; channels != null && i < channels.length(); i++) {
                // Entries that are not numbers become 0 through optInt.
                bought.add(channels.optInt(i));
            }
        }
        // ChannelInfo is null when there is no data object (a failure or a reply without data). It
        // holds an empty list when data has no channels_were_bought, so screens can tell the two
        // apart.
        MemberList list = new MemberList(cmd, code, msg(reply), members,
                data == null ? null : new MemberList.ChannelInfo(bought));
        if (from == 1) {
            EventBus.getDefault().post(list);
        }
        return Result.getFastResult(code, cmd).setObj(list);
    }

    /**
     * The device with this serial number. A direct caller (from 2, the serial check of 2054) gets
     * the reply itself, whose "data" is the device; from 1 posts a SerialNumberDeviceInfoEvent.
     * A save of 0 with an account is the serial-number login: its record is kept for 2058.
     */
    private Result deviceInfo(int cmd, JSONObject js, int from) throws JSONException {
        String deviceId = js.optString("device_id");
        // An empty or missing device_id is refused before any request. For from 1 the refusal
        // still arrives as an event, with a null message and no device.
        if (TextUtils.isEmpty(deviceId)) {
            return from == 1 ? postDeviceInfo(cmd, CODE_BAD_PARAMS, null, null) : Result.getFastResult(CODE_BAD_PARAMS, cmd);
        }
        // save defaults to 0 and is always sent, even when the request leaves it out.
        int save = js.optInt("save", 0);
        JSONObject body = pick(js, "device_id", "account", "password").put("save", save);
        JSONObject reply = request("device/info", body);
        int code = code(reply);
        EqupInfo info = code == 0 ? EqupInfo.parse(reply.optJSONObject("data")) : null;
        // The record is written only after a successful reply that parsed into a device, with save
        // 0 and a non-empty account. The password is stored as given, an empty one included.
        if (info != null && save == 0 && !TextUtils.isEmpty(js.optString("account"))) {
            // Uses the helper BitdogInterface holds and falls back to the SQLiteHelper singleton;
            // with neither, no record is written.
            SQLiteHelper db = BitdogInterface.getInstance().getSQLiteHelper();
            if (db == null) {
                db = SQLiteHelper.getInstance();
            }
            if (db != null) {
                db.saveSerialLoginRecord(deviceId, js.optString("account"), js.optString("password"));
            }
        }
        if (from == 1) {
            return postDeviceInfo(cmd, code, msg(reply), info);
        }
        // Success gives the whole reply JSONObject as obj and failure the reply's message String,
        // so a direct caller must check the code before casting.
        return Result.getFastResult(code, cmd).setObj(code == 0 ? reply : msg(reply));
    }

    /**
     * Posts on every call, so it is called only for from 1. The Result's obj is the device, which
     * is null when the look-up failed.
     */
    private static Result postDeviceInfo(int cmd, int code, String errMsg, EqupInfo info) {
        EventBus.getDefault().post(new SerialNumberDeviceInfoEvent(cmd, code, errMsg, info));
        return Result.getFastResult(code, cmd).setObj(info);
    }

    private Result demoList(int cmd, int from) {
        JSONObject reply = request("device/demo/list", new JSONObject());
        int code = code(reply);
        List<DemoInfo> demos = new ArrayList<>();
        // On failure the list stays empty rather than null, unlike groupList.
        JSONArray array = code == 0 ? reply.optJSONArray("data") : null;
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                demos.add(new DemoInfo(item));
            }
        }
        DemoDeviceList list = new DemoDeviceList(cmd, code, msg(reply), demos);
        if (from == 1) {
            EventBus.getDefault().post(list);
        }
        return Result.getFastResult(code, cmd).setObj(list);
    }

    /** Sends the application with the picture the user took (pic is its path) as base64. */
    private Result unbindApply(int cmd, JSONObject js, int from) throws JSONException {
        JSONObject body = pick(js, "device_id", "email", "pic");
        String pic = js.optString("pic");
        File file = new File(pic);
        // An empty path is refused before any reading, and so is a path that is not a regular
        // file, such as a directory or a missing file.
        if (TextUtils.isEmpty(pic) || !file.isFile()) {
            return badParams(cmd, from);
        }
        // The whole file comes back as one byte array before it is encoded.
        byte[] bytes = readFile(file);
        if (bytes == null) {
            KLog.getInstance().e("cannot read %s", pic).tag(TAG).print();
            return badParams(cmd, from);
        }
        body.put("pic_name", file.getName());
        // NO_WRAP keeps the base64 text on one line, without the line breaks that Base64.DEFAULT
        // inserts every 76 characters.
        body.put("pic_data", Base64.encodeToString(bytes, Base64.NO_WRAP));
        return platform(cmd, "device/unbind/apply", body, from);
    }
}
