package com.gzch.lsplat.work.mode;

import org.json.JSONObject;

/**
 * A device that has alarm messages (cmd 3001).
 * JSON keys (snake_case of the getters): device_id, device_name, last_time (seconds, as text),
 * limit_days (int), pic (image URL).
 */
public class AlarmDeviceInfo {

    private String device_id;
    private String device_name;
    private String last_time;
    private int limit_days;
    private String pic;

    public AlarmDeviceInfo(JSONObject json) {
        device_id = json.optString("device_id");
        device_name = json.optString("device_name");
        last_time = json.optString("last_time");
        limit_days = json.optInt("limit_days");
        pic = json.optString("pic");
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getLast_time() {
        return last_time;
    }

    public int getLimit_days() {
        return limit_days;
    }

    public String getPic() {
        return pic;
    }

    @Override
    public String toString() {
        return "AlarmDeviceInfo{device_id=" + device_id + ", device_name=" + device_name
                + ", last_time=" + last_time + ", limit_days=" + limit_days + ", pic=" + pic + "}";
    }
}
