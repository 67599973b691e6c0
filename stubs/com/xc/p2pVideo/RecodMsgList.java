// Stand-in for the native player library's record list entry (one element of
// NativeMediaPlayer.JniGetRecodMsg(win)): one recorded segment of a day, month 1-based.
package com.xc.p2pVideo;

public class RecodMsgList {

    private final int year, mounth, startDay, startHoure, startMinute, startSec;
    private final int endDay, endHoure, endMinu, endSec;

    public RecodMsgList(int year, int mounth, int startDay, int startHoure, int startMinute, int startSec,
                        int endDay, int endHoure, int endMinu, int endSec) {
        this.year = year;
        this.mounth = mounth;
        this.startDay = startDay;
        this.startHoure = startHoure;
        this.startMinute = startMinute;
        this.startSec = startSec;
        this.endDay = endDay;
        this.endHoure = endHoure;
        this.endMinu = endMinu;
        this.endSec = endSec;
    }

    public int getYear() {
        return year;
    }

    public int getMounth() {
        return mounth;
    }

    public int getStartDay() {
        return startDay;
    }

    public int getStartHoure() {
        return startHoure;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getStartSec() {
        return startSec;
    }

    public int getEndDay() {
        return endDay;
    }

    public int getEndHoure() {
        return endHoure;
    }

    public int getEndMinu() {
        return endMinu;
    }

    public int getEndSec() {
        return endSec;
    }
}
