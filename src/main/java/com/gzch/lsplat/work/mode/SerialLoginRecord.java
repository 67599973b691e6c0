/*
 * Holds one remembered serial-number login as three strings that are set in the constructor and
 * never changed.
 */
package com.gzch.lsplat.work.mode;

/**
 * One entry of the serial-number login history (cmd 2058).
 */
public class SerialLoginRecord {

    private String account;
    private String password;
    private String deviceId;

    public SerialLoginRecord(String account, String password, String deviceId) {
        this.account = account;
        this.password = password;
        this.deviceId = deviceId;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Only the device id and the account are printed; the password is left out of the text.
     */
    @Override
    public String toString() {
        return "SerialLoginRecord{deviceId=" + deviceId + ", account=" + account + "}";
    }
}
