/*
 * Holds the two frame-rate ints of a stream; optInt gives 0 for a missing key, so a stream without
 * them reads 0 and 0.
 */
package com.gzch.lsplat.work.mode;

import org.json.JSONObject;

/**
 * Frame rate of a stream. JSON keys: now_rate, totle_rate (ints).
 */
public class FrameRate {

    private int now_rate;
    private int totle_rate;

    /**
     * Package-private; DeviceStream creates one only when its frame_rate value is an object.
     */
    FrameRate(JSONObject json) {
        now_rate = json.optInt("now_rate");
        totle_rate = json.optInt("totle_rate");
    }

    public int getNow_rate() {
        return now_rate;
    }

    public int getTotle_rate() {
        return totle_rate;
    }

    @Override
    public String toString() {
        return "FrameRate{now_rate=" + now_rate + ", totle_rate=" + totle_rate + "}";
    }
}
