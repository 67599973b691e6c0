package com.gzch.lsplat.work;


import com.gzch.lsplat.work.mode.AlarmDeviceInfo;
import com.gzch.lsplat.work.mode.CloudDeviceBean;
import com.gzch.lsplat.work.mode.CloudVideoBean;
import com.gzch.lsplat.work.mode.EventMsg;
import com.gzch.lsplat.work.mode.event.AlarmDeviceList;
import com.gzch.lsplat.work.mode.event.CloudDeviceEvent;
import com.gzch.lsplat.work.mode.event.CloudVideoEvent;
import com.gzch.lsplat.work.mode.event.EventMsgEvent;
import com.gzch.lsplat.work.mode.event.JpushSingleEventMsg;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Worker for one device's details on the platform: its local account, replay settings, alarm
 * messages and cloud recordings.
 */
public class WebDeviceDetailWork extends PlatformWork {

    private static final String TAG = "WebDeviceDetailWork";

    private static final int cmdLocalAccount = 2036;
    private static final int cmdAlarmDevices = 3001;
    private static final int cmdCloudDevices = 3003;
    private static final int cmdCloudVideos = 3004;
    private static final int cmdCloudVideosByTime = 3005;
    private static final int cmdDeleteAlarms = 3008;
    private static final int cmdAlarm = 4005;
    private static final int cmdAlarmPage = 4006;
    private static final int cmdReplayDataRate = 4007;
    private static final int cmdReplayVideoType = 4008;

    private static final int[] CMDS = {cmdLocalAccount, cmdAlarmDevices, cmdCloudDevices, cmdCloudVideos,
            cmdCloudVideosByTime, cmdDeleteAlarms, cmdAlarm, cmdAlarmPage, cmdReplayDataRate, cmdReplayVideoType};

    public WebDeviceDetailWork() {
        super(CMDS);
    }

    /** sort type of the day-header rows of the alarm message list */
    private static final int SORT_DAY_HEADER = 976;

    @Override
    public Result worked(int cmd, String jsonInfo, int from) {
        KLog.getInstance().d("WebDeviceDetailWork cmd = %d", cmd).tag(TAG).print();
        JSONObject js = parse(jsonInfo);
        if (js == null) {
            return answer(Result.getFastResult(CODE_BAD_PARAMS, cmd), from);
        }
        try {
            switch (cmd) {
                case cmdLocalAccount:
                    return platform(cmd, "device/local_account", pick(js, "device_id", "local_user", "local_pwd"), from);
                case cmdReplayDataRate:
                    return platform(cmd, "device/replay", replayBody(js, "data_rate"), from);
                case cmdReplayVideoType:
                    return platform(cmd, "device/replay", replayBody(js, "video_type"), from);
                case cmdDeleteAlarms:
                    return platform(cmd, "alarm/delete", pick(js, "am_ids"), from);
                case cmdAlarmDevices:
                    return alarmDevices(cmd, from);
                case cmdAlarm:
                    return alarm(cmd, js, from);
                case cmdAlarmPage:
                    return alarmPage(cmd, js, from);
                case cmdCloudDevices:
                    return cloudDevices(cmd, from);
                case cmdCloudVideos:
                    return cloudVideos(cmd, pick(js, "device_id", "vl_id", "channel"), from);
                case cmdCloudVideosByTime:
                    // without a time (the date did not parse) the search starts at the beginning
                    return cloudVideos(cmd, pick(js, "device_id", "channel").put("time", js.optString("time", "0")), from);
            }
        } catch (JSONException e) {
            return answer(Result.getFastResult(CODE_BAD_PARAMS, cmd), from);
        }
        return null;
    }

    /** The screens send device_id as a number here; the platform keeps serials as text. */
    private static JSONObject replayBody(JSONObject js, String valueKey) throws JSONException {
        JSONObject body = pick(js, "channel", valueKey);
        body.put("device_id", String.valueOf(js.opt("device_id")));
        return body;
    }

    /** The "data" array of a successful reply, or null. */
    private static JSONArray dataArray(JSONObject reply) {
        return code(reply) == 0 ? reply.optJSONArray("data") : null;
    }

    private Result alarmDevices(int cmd, int from) {
        JSONObject reply = request("alarm/devices", new JSONObject());
        List<AlarmDeviceInfo> devices = new ArrayList<>();
        JSONArray array = dataArray(reply);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                devices.add(new AlarmDeviceInfo(item));
            }
        }
        AlarmDeviceList list = new AlarmDeviceList(cmd, code(reply), devices);
        if (from == 1) {
            EventBus.getDefault().post(list);
        }
        return Result.getFastResult(code(reply), cmd).setObj(list);
    }

    private Result alarm(int cmd, JSONObject js, int from) throws JSONException {
        JSONObject body = new JSONObject().put("am_id", js.optString("am_id"));
        JSONObject reply = request("alarm/get", body);
        int code = code(reply);
        JSONObject data = code == 0 ? reply.optJSONObject("data") : null;
        JpushSingleEventMsg event = new JpushSingleEventMsg(cmd, code, msg(reply),
                data == null ? null : new EventMsg(data));
        if (from == 1) {
            EventBus.getDefault().post(event);
        }
        return Result.getFastResult(code, cmd).setObj(event);
    }

    /**
     * One page of a device's messages, latest first; a day-header row (sort type 976, carrying
     * the time of the message below it) goes before the first message of each day.
     */
    private Result alarmPage(int cmd, JSONObject js, int from) throws JSONException {
        JSONObject reply = request("alarm/list", pick(js, "device_id", "am_id"));
        List<EventMsg> msgs = new ArrayList<>();
        JSONArray array = dataArray(reply);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String lastDay = null;
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String time = item.optString("create_time");
            String thisDay = null;
            try {
                thisDay = day.format(new Date(Long.parseLong(time)));
            } catch (NumberFormatException e) {
                KLog.getInstance().e("bad create_time %s", time).tag(TAG).print();
            }
            if (thisDay != null && !thisDay.equals(lastDay)) {
                JSONObject header = new JSONObject();
                header.put("sort_type", SORT_DAY_HEADER);
                header.put("create_time", time);
                msgs.add(new EventMsg(header));
                lastDay = thisDay;
            }
            msgs.add(new EventMsg(item));
        }
        EventMsgEvent event = new EventMsgEvent(cmd, code(reply), msgs);
        if (from == 1) {
            EventBus.getDefault().post(event);
        }
        return Result.getFastResult(code(reply), cmd).setObj(event);
    }

    private Result cloudDevices(int cmd, int from) {
        JSONObject reply = request("cloud/devices", new JSONObject());
        List<CloudDeviceBean> devices = new ArrayList<>();
        JSONArray array = dataArray(reply);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                devices.add(new CloudDeviceBean(item));
            }
        }
        CloudDeviceEvent event = new CloudDeviceEvent(cmd, code(reply), devices);
        if (from == 1) {
            EventBus.getDefault().post(event);
        }
        return Result.getFastResult(code(reply), cmd).setObj(event);
    }

    /** 3004 pages by the vl_id cursor ("0" = first page); 3005 lists from "time" (seconds). */
    private Result cloudVideos(int cmd, JSONObject body, int from) {
        JSONObject reply = request("cloud/videos", body);
        List<CloudVideoBean> videos = new ArrayList<>();
        JSONArray array = dataArray(reply);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                videos.add(new CloudVideoBean(item));
            }
        }
        CloudVideoEvent event = new CloudVideoEvent(cmd, code(reply), videos);
        if (from == 1) {
            EventBus.getDefault().post(event);
        }
        return Result.getFastResult(code(reply), cmd).setObj(event);
    }
}
