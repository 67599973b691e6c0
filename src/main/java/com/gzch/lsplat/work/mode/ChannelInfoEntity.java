/*
 * Holds one NVR channel's settings. It is filled either through the setters after the empty
 * constructor, or in one step from a JSON object by code in this package.
 */
package com.gzch.lsplat.work.mode;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One channel of an NVR (an element of EqupInfo.getInfoEntitys()). Serializable because it travels
 * inside EqupInfo.
 * JSON keys: channel (int, from 1), channel_name, device_id, order_num (int), replay_data_rate
 * (int), replay_video_type (int).
 */
public class ChannelInfoEntity implements Serializable {

    /**
     * The version id is fixed. When data serialized by an older build is read, a field added since
     * then is left at its default, while changing a field's type makes reading that data fail.
     */
    private static final long serialVersionUID = 1L;

    private int channel;
    private String channel_name;
    private String device_id;
    private int order_num;
    private int replay_data_rate;
    private int replay_video_type;

    /**
     * Leaves the int fields at 0 and the strings null, unlike the JSON constructor, which gives ""
     * for a missing string key.
     */
    public ChannelInfoEntity() {
    }

    /**
     * Package-private, so only code in this package builds channels from JSON. A missing or
     * non-numeric int key yields 0 and a missing string key yields "", so the constructor never
     * throws on partial input.
     */
    ChannelInfoEntity(JSONObject json) {
        channel = json.optInt("channel");
        channel_name = json.optString("channel_name");
        device_id = json.optString("device_id");
        order_num = json.optInt("order_num");
        replay_data_rate = json.optInt("replay_data_rate");
        replay_video_type = json.optInt("replay_video_type");
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public int getReplay_data_rate() {
        return replay_data_rate;
    }

    /**
     * Package-private, unlike the setters for channel, name, device and order, so only code in
     * this package changes the replay settings.
     */
    void setReplay_data_rate(int replay_data_rate) {
        this.replay_data_rate = replay_data_rate;
    }

    public int getReplay_video_type() {
        return replay_video_type;
    }

    /**
     * Same package-only access as the data-rate setter.
     */
    void setReplay_video_type(int replay_video_type) {
        this.replay_video_type = replay_video_type;
    }

    @Override
    public String toString() {
        return "ChannelInfoEntity{channel=" + channel + ", channel_name=" + channel_name
                + ", device_id=" + device_id + ", order_num=" + order_num
                + ", replay_data_rate=" + replay_data_rate + ", replay_video_type=" + replay_video_type + "}";
    }
}
