package com.gzch.lsplat.work.mode;

/**
 * One entry of the login history (cmd 2028). loginType is "account_login", "wechat_login",
 * "facebook_login", "google_login" or "twitter_login".
 */
public class LoginRecord {

    private String account;
    private String password;
    private String loginType;

    public LoginRecord(String account, String password, String loginType) {
        this.account = account;
        this.password = password;
        this.loginType = loginType;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getLoginType() {
        return loginType;
    }

    @Override
    public String toString() {
        return "LoginRecord{account=" + account + ", loginType=" + loginType + "}";
    }
}
