package com.gzch.lsplat.work.mode.event;

import java.util.List;

/**
 * Answer to cmd 2056: the ids of the devices that joined the Wi-Fi (built by DeviceWorker).
 */
public class WifiSettingResultEvent {

    private int cmd;
    private int resultCode;
    private List<String> deviceIds;

    public WifiSettingResultEvent() {
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(List<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    @Override
    public String toString() {
        return "WifiSettingResultEvent{cmd=" + cmd + ", resultCode=" + resultCode + ", deviceIds=" + deviceIds + "}";
    }
}
