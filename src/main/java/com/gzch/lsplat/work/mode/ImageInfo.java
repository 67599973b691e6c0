package com.gzch.lsplat.work.mode;

import java.io.Serializable;

/**
 * A local picture (tag 1) or video (tag 2) in the app's media folders.
 * path is the folder, fileName the file in it, imgPath the picture (or the video's thumbnail),
 * mp4Path the video file, time the capture time in ms, dName the device name and playMode the
 * play mode the file was taken in.
 */
public class ImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int tag;
    private String path;
    private String fileName;
    private String imgPath;
    private String mp4Path;
    private long time;
    private String dName;
    private int playMode;

    public ImageInfo(int tag, String path, String fileName, String imgPath, String mp4Path, long time, String dName, int playMode) {
        this.tag = tag;
        this.path = path;
        this.fileName = fileName;
        this.imgPath = imgPath;
        this.mp4Path = mp4Path;
        this.time = time;
        this.dName = dName;
        this.playMode = playMode;
    }

    public int getTag() {
        return tag;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getMp4Path() {
        return mp4Path;
    }

    public long getTime() {
        return time;
    }

    public String getdName() {
        return dName;
    }

    public int getPlayMode() {
        return playMode;
    }

    @Override
    public String toString() {
        return "ImageInfo{tag=" + tag + ", path=" + path + ", fileName=" + fileName + ", imgPath=" + imgPath
                + ", mp4Path=" + mp4Path + ", time=" + time + ", dName=" + dName + ", playMode=" + playMode + "}";
    }
}
