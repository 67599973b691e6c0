package com.gzch.lsplat.work.mode.event;

/**
 * Answer to the payment commands 3007, 3010 and 3011: on success the new end time of the service
 * (seconds, as text) and whether the device now uses cloud storage ("1").
 */
public class PayResultEvent {

    private int cmd;
    private int resultCode;
    private String errMsg;
    private String mTimeInfo;
    private String mUseCloud;

    public PayResultEvent(int cmd, int resultCode, String errMsg, String mTimeInfo, String mUseCloud) {
        this.cmd = cmd;
        this.resultCode = resultCode;
        this.errMsg = errMsg;
        this.mTimeInfo = mTimeInfo;
        this.mUseCloud = mUseCloud;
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

    public String getmTimeInfo() {
        return mTimeInfo;
    }

    public String getmUseCloud() {
        return mUseCloud;
    }

    @Override
    public String toString() {
        return "PayResultEvent{cmd=" + cmd + ", resultCode=" + resultCode + ", errMsg=" + errMsg
                + ", mTimeInfo=" + mTimeInfo + ", mUseCloud=" + mUseCloud + "}";
    }
}
