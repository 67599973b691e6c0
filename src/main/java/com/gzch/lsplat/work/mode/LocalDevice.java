/*
 * Describes a device found on the LAN and converts it into an EqupInfo, so it can be listed and
 * played like an account device. parse copies five keys using optString/optInt defaults, and
 * Parcelable support writes and reads the same five fields in the same order. item2EqupInfo builds
 * a JSON object with EqupInfo's key names, passes it through EqupInfo.parse, then sets the
 * package-visible localePlayer flag on the result.
 */
package com.gzch.lsplat.work.mode;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device found on the LAN, one element of the "devices" array of
 * NativeMediaPlayer.JniGetLocalDevices().
 * parse(JSONObject) reads: device_id, device_ip, device_port (int), device_type (model, e.g.
 * "IPC_1", "IPC_5", "NVR_8"), channel_sum (int).
 */
public class LocalDevice implements Parcelable {

    private String deviceId;
    private String deviceIp;
    private int devicePort;
    private String deviceType;
    private int channelSum;

    public LocalDevice() {
    }

    /**
     * Returns null only for a null object.
     */
    public static LocalDevice parse(JSONObject json) {
        // Unlike EqupInfo.parse, an object without device_id still yields a LocalDevice, with an
        // empty id; item2EqupInfo then returns null for it.
        if (json == null) {
            return null;
        }
        LocalDevice device = new LocalDevice();
        device.deviceId = json.optString("device_id");
        device.deviceIp = json.optString("device_ip");
        device.devicePort = json.optInt("device_port");
        device.deviceType = json.optString("device_type");
        device.channelSum = json.optInt("channel_sum");
        return device;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public int getDevicePort() {
        return devicePort;
    }

    public String getDEVICE_TYPE() {
        return deviceType;
    }

    /**
     * The device as an online EqupInfo played over the LAN, or null without a device id.
     */
    public EqupInfo item2EqupInfo() {
        // EqupInfo.parse returns null for an empty device_id, and info is dereferenced below, so
        // this check keeps that dereference from failing.
        if (deviceId == null || deviceId.isEmpty()) {
            return null;
        }
        // These keys match what EqupInfo.parse reads. Setting if_on_line to "1" makes isOnLine()
        // true, and device_name is not set, so the result's name is an empty string.
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", deviceId);
            json.put("device_detatil_type", deviceType);
            json.put("channel_sum", channelSum);
            json.put("if_on_line", "1");
            json.put("locale_device_ip", deviceIp);
            json.put("port", devicePort);
        } catch (JSONException e) {
            // A failed put is treated like a missing id, and the caller gets null.
            return null;
        }
        EqupInfo info = EqupInfo.parse(json);
        // EqupInfo has no setter for this package-private field, so it is set directly from within
        // the package.
        info.localePlayer = true;
        return info;
    }

    /**
     * Must read in exactly the order writeToParcel writes (id, ip, port, type, channel sum);
     * changing the order on only one side misaligns the values.
     */
    protected LocalDevice(Parcel in) {
        deviceId = in.readString();
        deviceIp = in.readString();
        devicePort = in.readInt();
        deviceType = in.readString();
        channelSum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceIp);
        dest.writeInt(devicePort);
        dest.writeString(deviceType);
        dest.writeInt(channelSum);
    }

    @Override
    public int describeContents() {
        // 0 because the contents hold no file descriptors.
        return 0;
    }

    /**
     * Android rebuilds parcelled instances through this CREATOR, which calls the Parcel
     * constructor above.
     */
    public static final Creator<LocalDevice> CREATOR = new Creator<LocalDevice>() {
        @Override
        public LocalDevice createFromParcel(Parcel in) {
            return new LocalDevice(in);
        }

        @Override
        public LocalDevice[] newArray(int size) {
            return new LocalDevice[size];
        }
    };

    @Override
    public String toString() {
        return "LocalDevice{deviceId=" + deviceId + ", deviceIp=" + deviceIp + ", devicePort=" + devicePort
                + ", deviceType=" + deviceType + ", channelSum=" + channelSum + "}";
    }
}
