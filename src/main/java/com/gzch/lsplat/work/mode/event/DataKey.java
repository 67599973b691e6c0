package com.gzch.lsplat.work.mode.event;

/**
 * Answer to the device-list commands 2014, 2015, 2016 and 2052: the key under which the list
 * (a GroupList) was stored with BitdogInterface.putData, "group_device_data_work" + cmd.
 */
public class DataKey {

    private int cmd;
    private int resultCode;
    private String KEY;
    private String errMsg;

    public DataKey(int cmd, int resultCode, String KEY, String errMsg) {
        this.cmd = cmd;
        this.resultCode = resultCode;
        this.KEY = KEY;
        this.errMsg = errMsg;
    }

    public int getCmd() {
        return cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getKEY() {
        return KEY;
    }

    public String getErrMsg() {
        return errMsg;
    }

    @Override
    public String toString() {
        return "DataKey{cmd=" + cmd + ", resultCode=" + resultCode + ", KEY=" + KEY + ", errMsg=" + errMsg + "}";
    }
}
