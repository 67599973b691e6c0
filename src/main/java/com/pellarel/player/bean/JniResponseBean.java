package com.pellarel.player.bean;

import com.gzch.lsplat.work.mode.DeviceNativeInfo;
import com.gzch.lsplat.work.mode.NvrChannelInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device's answer to a request sent through the native player: the response code (0 = success,
 * 402 = wrong device account) and the answer's JSON text (an object; other keys such as "code"
 * are ignored), read as DeviceNativeInfo or NvrChannelInfo (keys listed in those classes).
 */
public class JniResponseBean {

    private int responseCode;
    private String data;

    public JniResponseBean(int responseCode, String data) {
        this.responseCode = responseCode;
        this.data = data;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * The answer as device parameters, or null when it holds none of their keys.
     */
    public DeviceNativeInfo deviceInfo() {
        JSONObject json = dataObject("diskinfo", "enable", "mot_nvr_det_on", "motdata", "smartdata", "stream",
                "tf_card_total_cap", "tf_card_avl_cap", "issmart", "mot_det_on", "push_image", "re_start",
                "support_mot_det_on");
        return json == null ? null : new DeviceNativeInfo(json);
    }

    /**
     * The answer as NVR channel parameters, or null when it holds none of their keys.
     */
    public NvrChannelInfo channelInfo() {
        JSONObject json = dataObject("channel_link_status", "channel_type", "code_type", "enable", "motdata",
                "smartdata", "stream", "motswitch", "smartswitch");
        return json == null ? null : new NvrChannelInfo(json);
    }

    /**
     * The answer as a JSON object if it has at least one of the keys, else null.
     */
    private JSONObject dataObject(String... keys) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            for (String key : keys) {
                if (json.has(key)) {
                    return json;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "JniResponseBean{responseCode=" + responseCode + ", data=" + data + "}";
    }
}
