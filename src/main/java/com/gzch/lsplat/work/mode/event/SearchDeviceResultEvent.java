package com.gzch.lsplat.work.mode.event;

import com.gzch.lsplat.work.mode.LocalDevice;

import java.util.List;

/**
 * Answer to cmd 2055: the devices found on the LAN (built by DeviceWorker).
 */
public class SearchDeviceResultEvent {

    private int cmd;
    private int resultCode;
    private List<LocalDevice> localDevices;

    public SearchDeviceResultEvent() {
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

    public List<LocalDevice> getLocalDevices() {
        return localDevices;
    }

    public void setLocalDevices(List<LocalDevice> localDevices) {
        this.localDevices = localDevices;
    }

    @Override
    public String toString() {
        return "SearchDeviceResultEvent{cmd=" + cmd + ", resultCode=" + resultCode + ", localDevices=" + localDevices + "}";
    }
}
