/*
 * Holds one demo device read from JSON: three text values read with optString (empty when the key
 * is absent) and vr read with optBoolean.
 */
package com.gzch.lsplat.work.mode;

import org.json.JSONObject;

/**
 * A demo device (cmd 2040).
 * JSON keys: device_type, device_name, num, vr (boolean).
 */
public class DemoInfo {

    private String device_type;
    private String device_name;
    private String num;
    private boolean vr;

    public DemoInfo(JSONObject json) {
        device_type = json.optString("device_type");
        device_name = json.optString("device_name");
        num = json.optString("num");
        // optBoolean accepts true/false or the strings "true"/"false"; a missing key or any other
        // value gives false.
        vr = json.optBoolean("vr");
    }

    public String getDeviceType() {
        return device_type;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getNum() {
        return num;
    }

    public boolean isVr() {
        return vr;
    }

    @Override
    public String toString() {
        return "DemoInfo{device_type=" + device_type + ", device_name=" + device_name + ", num=" + num + ", vr=" + vr + "}";
    }
}
