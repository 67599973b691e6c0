package com.pellarel.player;

/**
 * Client state of the player SDK: the platform (relay) server address and ports used for device
 * traffic, and the account logged in on it. DeviceWorker fills the address on 1003 and clears the
 * login on logout; PlatformManager reads it when it logs in to the platform.
 */
public class PlayerClient {

    /** Platform server address; empty until 1003 or the user server (2062) gives one. */
    public static String reginPlatform = "";
    /** SSL port of the platform server, 0 when not known. */
    public static int platformPort = 0;
    /** Plain (no SSL) port of the platform server, 0 when not known. */
    public static int platformNoSslPort = 0;

    private static PlayerClient instance;

    private boolean login = false;
    private String userName = "";

    private PlayerClient() {
    }

    public static synchronized PlayerClient getInstance() {
        if (instance == null) {
            instance = new PlayerClient();
        }
        return instance;
    }

    public synchronized void setLogin(boolean login) {
        this.login = login;
    }

    public synchronized boolean isLogin() {
        return login;
    }

    public synchronized void setUserName(String userName) {
        this.userName = userName == null ? "" : userName;
    }

    public synchronized String getUserName() {
        return userName;
    }
}
