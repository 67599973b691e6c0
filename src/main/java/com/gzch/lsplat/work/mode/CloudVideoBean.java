/*
 * Holds one cloud recording read from a JSON object. All four values stay text as sent and have
 * only getters, so an instance does not change once built.
 */
package com.gzch.lsplat.work.mode;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One cloud recording (cmds 3004, 3005).
 * JSON keys: create_time (seconds, as text), device_id, video_url, vl_id.
 */
public class CloudVideoBean implements Serializable {

    /**
     * The version id is fixed, so data serialized by another build still reads as long as the
     * field types stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String create_time;
    private String device_id;
    private String video_url;
    private String vl_id;

    /**
     * Missing keys give "" rather than null, and create_time must be parsed to a number before any
     * time arithmetic.
     */
    public CloudVideoBean(JSONObject json) {
        create_time = json.optString("create_time");
        device_id = json.optString("device_id");
        video_url = json.optString("video_url");
        vl_id = json.optString("vl_id");
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getVl_id() {
        return vl_id;
    }

    @Override
    public String toString() {
        return "CloudVideoBean{create_time=" + create_time + ", device_id=" + device_id
                + ", video_url=" + video_url + ", vl_id=" + vl_id + "}";
    }
}
