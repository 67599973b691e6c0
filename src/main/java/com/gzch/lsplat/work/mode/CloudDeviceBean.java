/*
 * Parses one cloud-storage device and its channel list from a JSON object in a single constructor
 * pass, and the nested CloudChannelBean reads each array element the same way. Fields are set only
 * while parsing and have no setters, so afterwards only the list handed out by getCloudChannelList
 * can change.
 */
package com.gzch.lsplat.work.mode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A device with cloud storage (cmd 3003) and its channels.
 * JSON keys: device_id, device_name, device_model (e.g. "IPC_1", "NVR_8"), end_time (seconds, as
 * text), cloud_channel_list (array of CloudChannelBean: channel (text, from 1), channel_name,
 * end_time).
 */
public class CloudDeviceBean {

    private String device_id;
    private String device_name;
    private String device_model;
    private String end_time;
    /**
     * Starts empty, so a device with no cloud_channel_list, or one with only non-object elements,
     * still gives an empty list rather than null.
     */
    private List<CloudChannelBean> cloudChannelList = new ArrayList<>();

    public CloudDeviceBean(JSONObject json) {
        device_id = json.optString("device_id");
        device_name = json.optString("device_name");
        device_model = json.optString("device_model");
        end_time = json.optString("end_time");
        // optJSONArray gives null when the key is missing or holds something other than an array,
        // hence the check.
        JSONArray array = json.optJSONArray("cloud_channel_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Elements that are not objects are skipped, so the list can be shorter than the
                // array; for example [{...}, 5, {...}] gives two channels.
                if (item != null) {
                    cloudChannelList.add(new CloudChannelBean(item));
                }
            }
        }
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDevice_model() {
        return device_model;
    }

    public String getEnd_time() {
        return end_time;
    }

    /**
     * Returns the field itself, not a copy, so a caller that adds or removes channels changes this
     * bean.
     */
    public List<CloudChannelBean> getCloudChannelList() {
        return cloudChannelList;
    }

    @Override
    public String toString() {
        // The channels appear through the list's own toString, which calls
        // CloudChannelBean.toString for each one.
        return "CloudDeviceBean{device_id=" + device_id + ", device_name=" + device_name
                + ", device_model=" + device_model + ", end_time=" + end_time
                + ", cloudChannelList=" + cloudChannelList + "}";
    }

    /**
     * One channel with a cloud service.
     */
    public static class CloudChannelBean {

        private String channel;
        private String channelName;
        private String endTime;

        /**
         * Package-private, so channels are built only while a device is parsed. Missing keys
         * become "", and channel stays text, so comparing channel numbers needs a parse first.
         */
        CloudChannelBean(JSONObject json) {
            channel = json.optString("channel");
            channelName = json.optString("channel_name");
            endTime = json.optString("end_time");
        }

        public String getChannel() {
            return channel;
        }

        public String getChannelName() {
            return channelName;
        }

        public String getEndTime() {
            return endTime;
        }

        @Override
        public String toString() {
            return "CloudChannelBean{channel=" + channel + ", channelName=" + channelName + ", endTime=" + endTime + "}";
        }
    }
}
