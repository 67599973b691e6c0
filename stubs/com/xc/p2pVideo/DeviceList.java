// Stand-in for the native player library's LAN search result (one device of
// NativeMediaPlayer.JniGetDeviceLists()), filled from standin.Cameras.
package com.xc.p2pVideo;

public class DeviceList {

    private final String devName;
    private final String deviceType;
    private final String devIPAddr;
    private final int rtspPort;
    private final int privatePort;
    private final String userName;
    private final String password;
    private final int channelNum;

    /** deviceType "1" IPC, "2" DVR, "3" NVR; channelNum 0 for an IPC. */
    public DeviceList(String devName, String deviceType, String devIPAddr, int rtspPort, int privatePort,
                      String userName, String password, int channelNum) {
        this.devName = devName;
        this.deviceType = deviceType;
        this.devIPAddr = devIPAddr;
        this.rtspPort = rtspPort;
        this.privatePort = privatePort;
        this.userName = userName;
        this.password = password;
        this.channelNum = channelNum;
    }

    public String getDevName() {
        return devName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDevIPAddr() {
        return devIPAddr;
    }

    public int getRtspPort() {
        return rtspPort;
    }

    public int getPrivatePort() {
        return privatePort;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public int getChannelNum() {
        return channelNum;
    }
}
