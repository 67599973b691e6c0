package com.xc.hdscreen.stickyheadergridview;

/**
 * One cell of the local picture / recording grid: the picture file, the day it was taken
 * (yyyy-MM-dd, the section key), its tag ("img" for a snapshot), the device name, the time of day
 * (HH:mm:ss) and the number of its day section.
 */
public class GridItem {

    private String path;

    private String time;

    private String tag;

    private String dName;

    private String detailTime;

    private int section;

    public GridItem(String path, String time, String tag, String dName, String detailTime) {
        this.path = path;
        this.time = time;
        this.tag = tag;
        this.dName = dName;
        this.detailTime = detailTime;
    }

    public String getPath() {
        return path;
    }

    public String getTime() {
        return time;
    }

    public String getTag() {
        return tag;
    }

    public String getdName() {
        return dName;
    }

    public String getDetailTime() {
        return detailTime;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }
}
