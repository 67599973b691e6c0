/*
 * Turns a device's parameter answer into typed values in a single pass of the constructor. Arrays
 * of objects are mapped element by element into Diskinfo, Motdata, Smartdata and DeviceStream
 * lists; the last three go through static package-level read helpers that other classes of the
 * package can call on the same JSON. The nested enable object becomes a StreamEnable, and scalars
 * use optInt/optBoolean, so an absent key reads as 0 or false. Setters for enable, motdata, stream
 * and motDetOn let callers replace those values after parsing.
 */
package com.gzch.lsplat.work.mode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters read from a device (answer to cmd_get_param / cmd_set_param, cmds 1001/1002), built
 * from the device's JSON answer. Keys (snake_case of the getters):
 * diskinfo (array of Diskinfo), enable (StreamEnable), mot_nvr_det_on (array of booleans, one per
 * NVR channel), motdata (array of Motdata, 7 entries, index 0 = Sunday), smartdata
 * (array of Smartdata, same), stream (array of DeviceStream), tf_card_total_cap, tf_card_avl_cap
 * (GB, int), issmart, mot_det_on, push_image, re_start, support_mot_det_on (booleans).
 * A list or object whose key is absent stays null; the screens test for null.
 */
public class DeviceNativeInfo {

    private List<Diskinfo> diskinfo;
    private StreamEnable enable;
    private List<Boolean> motNVRDetOn;
    private List<Motdata> motdata;
    private List<Smartdata> smartdata;
    private List<DeviceStream> stream;
    private int tfCardTotalCap;
    private int tfCardAvlCap;
    private boolean issmart;
    private boolean motDetOn;
    private boolean pushImage;
    private boolean reStart;
    private boolean supportMotDetOn;

    public DeviceNativeInfo(JSONObject json) {
        // The list is created only when the key holds an array; an empty array gives an empty
        // list, while an absent key or a value of another type leaves it null.
        JSONArray array = json.optJSONArray("diskinfo");
        if (array != null) {
            diskinfo = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for an element that is not an object, and such an
                // element is dropped, so later entries shift down: [{..}, 5, {..}] yields two
                // Diskinfo entries.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    diskinfo.add(new Diskinfo(item));
                }
            }
        }
        JSONObject en = json.optJSONObject("enable");
        if (en != null) {
            enable = new StreamEnable(en);
        }
        // Unlike the object lists, every element is kept, because optBoolean turns a non-boolean
        // entry into false, so list index i always matches JSON index i.
        array = json.optJSONArray("mot_nvr_det_on");
        if (array != null) {
            motNVRDetOn = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                motNVRDetOn.add(array.optBoolean(i));
            }
        }
        motdata = readMotdata(json);
        smartdata = readSmartdata(json);
        stream = readStream(json);
        // optInt parses a numeric string such as "32" and gives 0 when the key is absent or not a
        // number.
        tfCardTotalCap = json.optInt("tf_card_total_cap");
        tfCardAvlCap = json.optInt("tf_card_avl_cap");
        issmart = json.optBoolean("issmart");
        motDetOn = json.optBoolean("mot_det_on");
        pushImage = json.optBoolean("push_image");
        reStart = json.optBoolean("re_start");
        supportMotDetOn = json.optBoolean("support_mot_det_on");
    }

    /**
     * Returns null rather than an empty list when the key is absent, following the same null rule
     * as the constructor. Elements that are not objects are skipped, so a week array with a bad
     * entry yields fewer than 7 items.
     */
    static List<Motdata> readMotdata(JSONObject json) {
        JSONArray array = json.optJSONArray("motdata");
        if (array == null) {
            return null;
        }
        List<Motdata> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(new Motdata(item));
            }
        }
        return list;
    }

    /**
     * Same pattern as readMotdata, for the smartdata key.
     */
    static List<Smartdata> readSmartdata(JSONObject json) {
        JSONArray array = json.optJSONArray("smartdata");
        if (array == null) {
            return null;
        }
        List<Smartdata> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(new Smartdata(item));
            }
        }
        return list;
    }

    /**
     * Same pattern, for the stream key; each kept object becomes one DeviceStream.
     */
    static List<DeviceStream> readStream(JSONObject json) {
        JSONArray array = json.optJSONArray("stream");
        if (array == null) {
            return null;
        }
        List<DeviceStream> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(new DeviceStream(item));
            }
        }
        return list;
    }

    public List<Diskinfo> getDiskinfo() {
        return diskinfo;
    }

    public StreamEnable getEnable() {
        return enable;
    }

    public void setEnable(StreamEnable enable) {
        this.enable = enable;
    }

    public List<Boolean> getMotNVRDetOn() {
        return motNVRDetOn;
    }

    public List<Motdata> getMotdata() {
        return motdata;
    }

    /**
     * The list passed in is stored as is, without a copy, so later changes made by the caller show
     * through getMotdata.
     */
    public void setMotdata(List<Motdata> motdata) {
        this.motdata = motdata;
    }

    public List<Smartdata> getSmartdata() {
        return smartdata;
    }

    public List<DeviceStream> getStream() {
        return stream;
    }

    public void setStream(List<DeviceStream> stream) {
        this.stream = stream;
    }

    public int getTfCardTotalCap() {
        return tfCardTotalCap;
    }

    public int getTfCardAvlCap() {
        return tfCardAvlCap;
    }

    public boolean isIssmart() {
        return issmart;
    }

    public boolean isMotDetOn() {
        return motDetOn;
    }

    public void setMotDetOn(boolean motDetOn) {
        this.motDetOn = motDetOn;
    }

    public boolean isPushImage() {
        return pushImage;
    }

    public boolean isReStart() {
        return reStart;
    }

    public boolean isSupportMotDetOn() {
        return supportMotDetOn;
    }

    /**
     * Lists and nested objects print through their own toString.
     */
    @Override
    public String toString() {
        return "DeviceNativeInfo{motDetOn=" + motDetOn + ", supportMotDetOn=" + supportMotDetOn
                + ", pushImage=" + pushImage + ", reStart=" + reStart + ", issmart=" + issmart
                + ", motNVRDetOn=" + motNVRDetOn + ", tfCardTotalCap=" + tfCardTotalCap
                + ", tfCardAvlCap=" + tfCardAvlCap + ", stream=" + stream + ", enable=" + enable
                + ", motdata=" + motdata + ", smartdata=" + smartdata + ", diskinfo=" + diskinfo + "}";
    }
}
