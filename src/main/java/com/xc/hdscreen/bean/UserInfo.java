/*
 * Plain holder of account fields, all kept as text, with getters and setters that store values
 * unchanged. Unlike EqupInfo it is not Serializable, so it cannot be put in an Intent extra as it
 * is.
 */
package com.xc.hdscreen.bean;

/**
 * The account data of the older screens, as the getuserinfo answer gives it.
 */
public class UserInfo {

    /**
     * Only the text is held; nothing here loads the picture.
     */
    private String userIconPath;

    private String subName;

    private String email;

    private String phoneNumber;

    private String realName;

    /**
     * Text, like EqupInfo's ifBind, so its values are compared as strings.
     */
    private String ifBind;

    /**
     * Kept whole as one string; nothing here splits it into parts.
     */
    private String lastLoginInfo;

    public String getUserIconPath() {
        return userIconPath;
    }

    public void setUserIconPath(String userIconPath) {
        this.userIconPath = userIconPath;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIfBind() {
        return ifBind;
    }

    public void setIfBind(String ifBind) {
        this.ifBind = ifBind;
    }

    public String getLastLoginInfo() {
        return lastLoginInfo;
    }

    public void setLastLoginInfo(String lastLoginInfo) {
        this.lastLoginInfo = lastLoginInfo;
    }
}
