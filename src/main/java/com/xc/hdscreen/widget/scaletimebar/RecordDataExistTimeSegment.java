package com.xc.hdscreen.widget.scaletimebar;

/**
 * One recorded span on the time bar, in epoch milliseconds, with the record's file type.
 */
public class RecordDataExistTimeSegment {

    private final long startTimeInMillisecond;
    private final long endTimeInMillisecond;
    private final int fileType;

    public RecordDataExistTimeSegment(long startTimeInMillisecond, long endTimeInMillisecond, int fileType) {
        this.startTimeInMillisecond = startTimeInMillisecond;
        this.endTimeInMillisecond = endTimeInMillisecond;
        this.fileType = fileType;
    }

    public long getStartTimeInMillisecond() {
        return startTimeInMillisecond;
    }

    public long getEndTimeInMillisecond() {
        return endTimeInMillisecond;
    }

    public int getFileType() {
        return fileType;
    }
}
