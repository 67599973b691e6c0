/*
 * Carries one answer to the cloud-device query: the command, its result code and the device list.
 * All three are fixed at construction, and the class exposes them only through getters.
 */
package com.gzch.lsplat.work.mode.event;

import com.gzch.lsplat.work.mode.CloudDeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to cmd 3003: the devices with cloud storage. A null list is held as an empty one.
 */
public class CloudDeviceEvent {

    private int cmd;
    private int resultCode;
    private List<CloudDeviceBean> cloudDeviceBeans;

    public CloudDeviceEvent(int cmd, int resultCode, List<CloudDeviceBean> cloudDeviceBeans) {
        this.cmd = cmd;
        this.resultCode = resultCode;
        // Replacing null with a new list lets callers loop over getCloudDeviceBeans() without
        // checking for null. Any other list is kept as the very object the caller passed.
        this.cloudDeviceBeans = cloudDeviceBeans == null ? new ArrayList<>() : cloudDeviceBeans;
    }

    public int getCmd() {
        return cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public List<CloudDeviceBean> getCloudDeviceBeans() {
        return cloudDeviceBeans;
    }

    @Override
    public String toString() {
        return "CloudDeviceEvent{cmd=" + cmd + ", resultCode=" + resultCode + ", cloudDeviceBeans=" + cloudDeviceBeans + "}";
    }
}
