/*
 * Holds one stream's settings parsed from JSON: an optional FrameRate, two ints and the list of
 * resolution texts. now_resolution is kept as a raw number and nothing here checks it against the
 * list, so callers must bound it by getResolution().size().
 */
package com.gzch.lsplat.work.mode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One video stream of a device or channel.
 * JSON keys: frame_rate (object, see FrameRate), now_resolution (index into resolution), quality
 * (int), resolution (array of text, e.g. "1920*1080").
 */
public class DeviceStream {

    private FrameRate frame_rate;
    private int now_resolution;
    private int quality;
    /**
     * Initialised at declaration so the list is never null; an absent key leaves it empty.
     */
    private List<String> resolution = new ArrayList<>();

    /**
     * Package-private, so only classes of this package, such as DeviceNativeInfo.readStream,
     * create streams.
     */
    DeviceStream(JSONObject json) {
        JSONObject rate = json.optJSONObject("frame_rate");
        if (rate != null) {
            frame_rate = new FrameRate(rate);
        }
        // Example: with resolution ["1920*1080", "1280*720"] and now_resolution 1, the current
        // setting is "1280*720".
        now_resolution = json.optInt("now_resolution");
        quality = json.optInt("quality");
        JSONArray array = json.optJSONArray("resolution");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Every element is kept as text, so list positions stay aligned with the
                // now_resolution index.
                resolution.add(array.optString(i));
            }
        }
    }

    /**
     * Null when frame_rate is absent or is not an object.
     */
    public FrameRate getFrame_rate() {
        return frame_rate;
    }

    public int getNow_resolution() {
        return now_resolution;
    }

    public int getQuality() {
        return quality;
    }

    public List<String> getResolution() {
        return resolution;
    }

    @Override
    public String toString() {
        return "DeviceStream{frame_rate=" + frame_rate + ", now_resolution=" + now_resolution
                + ", quality=" + quality + ", resolution=" + resolution + "}";
    }
}
