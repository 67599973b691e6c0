/*
 * Carries one answer to the alarm-device query: the command, its result code and the device list.
 * All three are fixed at construction and have getters only.
 */
package com.gzch.lsplat.work.mode.event;

import com.gzch.lsplat.work.mode.AlarmDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to cmd 3001: the devices that have alarm messages. A null list is held as an empty one.
 */
public class AlarmDeviceList {

    private int cmd;
    private int resultCode;
    private List<AlarmDeviceInfo> alarmDeviceLists;

    public AlarmDeviceList(int cmd, int resultCode, List<AlarmDeviceInfo> alarmDeviceLists) {
        this.cmd = cmd;
        this.resultCode = resultCode;
        // Because null is replaced here, readers can iterate getAlarmDeviceLists() without a null
        // check. A non-null list is stored as the same object that was passed in.
        this.alarmDeviceLists = alarmDeviceLists == null ? new ArrayList<>() : alarmDeviceLists;
    }

    public int getCmd() {
        return cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public List<AlarmDeviceInfo> getAlarmDeviceLists() {
        return alarmDeviceLists;
    }

    @Override
    public String toString() {
        return "AlarmDeviceList{cmd=" + cmd + ", resultCode=" + resultCode + ", alarmDeviceLists=" + alarmDeviceLists + "}";
    }
}
