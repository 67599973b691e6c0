/*
 * Holds one answer that is fixed once built: the constructor stores the command, its result code
 * and the record list, and the getters only read them back, since no field has a setter.
 */
package com.gzch.lsplat.work.mode.event;

import com.gzch.lsplat.work.mode.SerialLoginRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to cmd 2058: the serial-number login history. A null list is held as an empty one.
 */
public class SerialLoginRecordEvent {

    private int cmd;
    private int resultCode;
    private List<SerialLoginRecord> records;

    public SerialLoginRecordEvent(int cmd, int resultCode, List<SerialLoginRecord> records) {
        this.cmd = cmd;
        this.resultCode = resultCode;
        this.records = records == null ? new ArrayList<>() : records;
    }

    public int getCmd() {
        return cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * Returns the very list the constructor kept, not a copy, so any change made through it shows
     * in this event.
     */
    public List<SerialLoginRecord> getRecords() {
        return records;
    }

    @Override
    public String toString() {
        return "SerialLoginRecordEvent{cmd=" + cmd + ", resultCode=" + resultCode + ", records=" + records + "}";
    }
}
