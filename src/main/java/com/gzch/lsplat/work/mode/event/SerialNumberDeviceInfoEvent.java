/*
 * Holds one answer whose four values are set only by the constructor and read back through
 * getters; with no setters, an event cannot change after it is built.
 */
package com.gzch.lsplat.work.mode.event;

import com.gzch.lsplat.work.mode.EqupInfo;

/**
 * Answer to cmd 2039 sent with from 1: the device looked up by its serial number.
 */
public class SerialNumberDeviceInfoEvent {

    private int cmd;
    private int resultCode;
    private String errMsg;
    private EqupInfo deviceInfo;

    public SerialNumberDeviceInfoEvent(int cmd, int resultCode, String errMsg, EqupInfo deviceInfo) {
        this.cmd = cmd;
        this.resultCode = resultCode;
        this.errMsg = errMsg;
        this.deviceInfo = deviceInfo;
    }

    public int getCmd() {
        return cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * Returns the EqupInfo exactly as it was passed in; unlike the list answers, a null is not
     * replaced here, so a reader checks for null before use.
     */
    public EqupInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public String toString() {
        return "SerialNumberDeviceInfoEvent{cmd=" + cmd + ", resultCode=" + resultCode + ", errMsg=" + errMsg
                + ", deviceInfo=" + deviceInfo + "}";
    }
}
