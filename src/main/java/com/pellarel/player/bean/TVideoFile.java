package com.pellarel.player.bean;

import java.util.Calendar;

/**
 * One recorded segment on a device: its start and end and its recording type.
 */
public class TVideoFile {

    public Calendar startTime;
    public Calendar endTime;
    private int fileType;

    public TVideoFile(Calendar startTime, Calendar endTime, int fileType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.fileType = fileType;
    }

    public int getFileType() {
        return fileType;
    }

    @Override
    public String toString() {
        return "TVideoFile{start=" + (startTime == null ? null : startTime.getTime())
                + ", end=" + (endTime == null ? null : endTime.getTime()) + ", fileType=" + fileType + "}";
    }
}
