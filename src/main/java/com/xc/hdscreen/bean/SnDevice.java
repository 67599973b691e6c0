/*
 * Plain holder of one row of DAO's sn_device table: snString is the sn column, deviceOwner is
 * device_owner and password is password.
 */
package com.xc.hdscreen.bean;

/**
 * A serial-number login remembered on the phone: the serial, its user and password.
 */
public class SnDevice {

    private String snString;

    private String deviceOwner;

    /**
     * DAO.addSnDevice and updateSnDevice store it as given, with no change to the text.
     */
    private String password;

    public String getSnString() {
        return snString;
    }

    public void setSnString(String snString) {
        this.snString = snString;
    }

    public String getDeviceOwner() {
        return deviceOwner;
    }

    public void setDeviceOwner(String deviceOwner) {
        this.deviceOwner = deviceOwner;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
