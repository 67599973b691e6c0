/*
 * Bundles the address and login of a directly added device in a Serializable value that has no
 * setters, so only the package-private constructor sets its fields. toString leaves out the
 * password.
 */
package com.gzch.lsplat.work.mode;

import java.io.Serializable;

/**
 * Connection data of a directly added device (made by EqupInfo.createDirectInfo()). deviceType is
 * "IPC", "DVR" or "NVR".
 */
public class DirectInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored or passed instances readable as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String deviceType;
    private String deviceName;
    private String ip;
    private int port;
    private String user;
    private String password;
    /**
     * EqupInfo.createDirectInfo fills this with the device's channel count (channelSum), not with
     * a single channel.
     */
    private int channelNumber;

    /**
     * The argument order must match the call in EqupInfo.createDirectInfo; user and password are
     * both Strings, so swapping them would not cause a compile error.
     */
    DirectInfo(String deviceType, String deviceName, String ip, int port, String user, String password, int channelNumber) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.ip = ip;
        this.port = port;
        this.user = user;
        this.password = password;
        this.channelNumber = channelNumber;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    @Override
    public String toString() {
        return "DirectInfo{deviceType=" + deviceType + ", deviceName=" + deviceName + ", ip=" + ip
                + ", port=" + port + ", user=" + user + ", channelNumber=" + channelNumber + "}";
    }
}
