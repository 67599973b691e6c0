/*
 * Holds the port and the two capacities of one disk, read with optInt/optLong, which give 0 for a
 * missing key.
 */
package com.gzch.lsplat.work.mode;

import org.json.JSONObject;

/**
 * One disk of an NVR. JSON keys: disk_port (int), disk_total_cap, disk_avl_cap (MB, long).
 */
public class Diskinfo {

    private int diskPort;
    /**
     * optLong keeps values beyond int range; a zero total from a missing key must be handled
     * before dividing by it.
     */
    private long diskTotalCap;
    private long diskAvlCap;

    /**
     * Package-private; DeviceNativeInfo creates one for each object in its diskinfo array.
     */
    Diskinfo(JSONObject json) {
        diskPort = json.optInt("disk_port");
        diskTotalCap = json.optLong("disk_total_cap");
        diskAvlCap = json.optLong("disk_avl_cap");
    }

    public int getDiskPort() {
        return diskPort;
    }

    public long getDiskTotalCap() {
        return diskTotalCap;
    }

    public long getDiskAvlCap() {
        return diskAvlCap;
    }

    @Override
    public String toString() {
        return "Diskinfo{diskPort=" + diskPort + ", diskTotalCap=" + diskTotalCap + ", diskAvlCap=" + diskAvlCap + "}";
    }
}
