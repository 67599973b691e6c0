package com.gzch.lsplat.work.mode.event;

import com.gzch.lsplat.work.mode.DemoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to cmd 2040: the demo devices. A null list is held as an empty one.
 */
public class DemoDeviceList {

    private int cmd;
    private int resultCode;
    private String errMsg;
    private List<DemoInfo> demoInfos;

    public DemoDeviceList(int cmd, int resultCode, String errMsg, List<DemoInfo> demoInfos) {
        this.cmd = cmd;
        this.resultCode = resultCode;
        this.errMsg = errMsg;
        this.demoInfos = demoInfos == null ? new ArrayList<>() : demoInfos;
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

    public List<DemoInfo> getDemoInfos() {
        return demoInfos;
    }

    @Override
    public String toString() {
        return "DemoDeviceList{cmd=" + cmd + ", resultCode=" + resultCode + ", errMsg=" + errMsg + ", demoInfos=" + demoInfos + "}";
    }
}
