package com.xc.hdscreen.bean;

/**
 * A snapshot or recording thumbnail kept in the local database (see DAO). time is the
 * file base name, "<kind>_<yyyy-MM-dd>!<HH,mm,ss>": the picture is /p2p/image/<time>.jpeg and a
 * recording's video /p2p/video/<time>.mp4. tag is "img" for a snapshot, anything else for a
 * recording; dName and dId name the device it was taken from.
 */
public class ImageInfo {

    private String time;

    private String tag;

    private String dName;

    private String dId;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getdName() {
        return dName;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }

    public String getdId() {
        return dId;
    }

    public void setdId(String dId) {
        this.dId = dId;
    }
}
