/*
 * Plain holder of one device record. Every field is a String with a getter and a setter that store
 * and return the value as given, with no parsing, checks or defaults. Being Serializable, the
 * whole object, and lists of it, can go into an Intent as one extra and be read back on the other
 * screen.
 */
package com.xc.hdscreen.bean;

import java.io.Serializable;

/**
 * A device of the account, as the device list answer (GetDrviceInfo) gives it. Every
 * value is kept as text: equoModle holds the model number (the channel count for recorders) and
 * ifOnLine is "1" when the device is online. Serializable, so lists of it travel in Intents.
 */
public class EqupInfo implements Serializable {

    /**
     * Fixed, so Java does not compute an id from the class layout, and serialized copies read back
     * as long as this value matches.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Text, so online state is tested by comparing with "1", not as a boolean; it is null until
     * setIfOnLine is called.
     */
    private String ifOnLine;

    /**
     * The group the device sits in, the same id and name values a CateItem carries.
     */
    private String cateId;

    private String cateName;

    /**
     * Kept as text, so a caller that needs the channel count must parse it itself and handle a
     * value that is not a number.
     */
    private String equoModle;

    private String equpId;

    private String deviceName;

    private String deviceConnectServer;

    private String sysVersion;

    private String checkStr;

    private String deviceType;

    private String ifBind;

    private String version;

    public String getIfOnLine() {
        return ifOnLine;
    }

    public void setIfOnLine(String ifOnLine) {
        this.ifOnLine = ifOnLine;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getEquoModle() {
        return equoModle;
    }

    public void setEquoModle(String equoModle) {
        this.equoModle = equoModle;
    }

    public String getEqupId() {
        return equpId;
    }

    public void setEqupId(String equpId) {
        this.equpId = equpId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceConnectServer() {
        return deviceConnectServer;
    }

    public void setDeviceConnectServer(String deviceConnectServer) {
        this.deviceConnectServer = deviceConnectServer;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public String getCheckStr() {
        return checkStr;
    }

    public void setCheckStr(String checkStr) {
        this.checkStr = checkStr;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getIfBind() {
        return ifBind;
    }

    public void setIfBind(String ifBind) {
        this.ifBind = ifBind;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
