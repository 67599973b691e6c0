package com.pellarel.player.bean;

/**
 * EventBus notice of a change of the login state. getLoginOk(): 0 after logout (not logged in,
 * ignored by the device list), 1 after login, 2 after the play cache was cleared; any value but 0
 * makes the device list drop what it shows.
 */
public class LoginResult {

    private final int loginOk;

    private LoginResult(int loginOk) {
        this.loginOk = loginOk;
    }

    public static LoginResult logout() {
        return new LoginResult(0);
    }

    public static LoginResult login() {
        return new LoginResult(1);
    }

    public static LoginResult clearCache() {
        return new LoginResult(2);
    }

    public int getLoginOk() {
        return loginOk;
    }

    @Override
    public String toString() {
        return "LoginResult{loginOk=" + loginOk + "}";
    }
}
