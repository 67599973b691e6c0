/*
 * Carries one answer to a cloud-recording query: the command, its result code and the recordings.
 * All three are fixed at construction; since two commands share this class, read getCmd() to tell
 * them apart.
 */
package com.gzch.lsplat.work.mode.event;

import com.gzch.lsplat.work.mode.CloudVideoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to cmds 3004 and 3005: cloud recordings. A null list is held as an empty one.
 */
public class CloudVideoEvent {

    private int cmd;
    private int resultCode;
    private List<CloudVideoBean> cloudVideoBeans;

    public CloudVideoEvent(int cmd, int resultCode, List<CloudVideoBean> cloudVideoBeans) {
        this.cmd = cmd;
        this.resultCode = resultCode;
        // With null swapped for a new list, getCloudVideoBeans() can be iterated directly. A
        // non-null list is stored as the same object that was passed in.
        this.cloudVideoBeans = cloudVideoBeans == null ? new ArrayList<>() : cloudVideoBeans;
    }

    public int getCmd() {
        return cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public List<CloudVideoBean> getCloudVideoBeans() {
        return cloudVideoBeans;
    }

    @Override
    public String toString() {
        return "CloudVideoEvent{cmd=" + cmd + ", resultCode=" + resultCode + ", cloudVideoBeans=" + cloudVideoBeans + "}";
    }
}
