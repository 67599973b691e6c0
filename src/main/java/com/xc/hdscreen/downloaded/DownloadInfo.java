package com.xc.hdscreen.downloaded;

/**
 * One cloud-video download tracked by DownloadHelper and posted on EventBus when its state
 * changes.
 */
public class DownloadInfo {

    private String url;
    /** "<device id>&<create time>.mp4" */
    private String fileName;
    /** Folder the file is saved in. */
    private String filePath;
    /** 0 running, 1 finished, 2 failed. */
    private int statusDownload;
    /** Percent done. */
    private int progress;
    /** DownloadManager id. */
    private long downloadId;
    /** Value progress is measured against (100). */
    private int total;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getStatusDownload() {
        return statusDownload;
    }

    public void setStatusDownload(int statusDownload) {
        this.statusDownload = statusDownload;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "DownloadInfo{url=" + url + ", fileName=" + fileName + ", filePath=" + filePath
                + ", statusDownload=" + statusDownload + ", progress=" + progress + "/" + total
                + ", downloadId=" + downloadId + "}";
    }
}
