package com.xc.hdscreen.bean;

/**
 * A directly connected (RTSP / private protocol) device saved on the phone. deviceType is
 * "1" (IPC), "2" (DVR) or "3" (NVR); url is the rtsp:// address built when it is opened, ending in
 * "/<channel>" for recorders.
 */
public class RtspDeviceInfo {

    private String uuid;

    private String deviceType;

    private String deviceName;

    private String url;

    private String deviceIp;

    private int devicePort;

    private String userName;

    private String userPwd;

    private int deviceChannels;

    /** The channel picked in a device list, -1 for none; not stored. */
    public int playChannel;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public int getDevicePort() {
        return devicePort;
    }

    public void setDevicePort(int devicePort) {
        this.devicePort = devicePort;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public int getDeviceChannels() {
        return deviceChannels;
    }

    public void setDeviceChannels(int deviceChannels) {
        this.deviceChannels = deviceChannels;
    }
}
