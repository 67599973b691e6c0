package com.pellarel.player;

import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.player.bean.JniResponseBean;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player SDK's link to the platform (relay) server and, through it or over the LAN, to the
 * devices. Every call runs on a background thread and answers through its listener.
 */
public class PlatformManager {

    private static final String TAG = "PlatformManager";
    private static PlatformManager instance;

    public interface LoginPlatformListener {
        void loginSuccess();

        void loginError();
    }

    public interface DeviceSettingListener {
        /** The device answered the request with code 0. */
        void success(JniResponseBean jniResult);

        /** -1 when the device cannot be reached, otherwise the device's code (402 wrong account). */
        void error(int code);
    }

    private PlatformManager() {
    }

    public static synchronized PlatformManager getInstance() {
        if (instance == null) {
            instance = new PlatformManager();
        }
        return instance;
    }

    /**
     * Logs in to the platform server kept in PlayerClient (address, ports) with the current user
     * name; an anonymous login (empty name) is allowed.
     */
    public void checkLoginPlatform(final LoginPlatformListener listener) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int ret = NativeMediaPlayer.JniPlatformLogin(PlayerClient.reginPlatform, PlayerClient.platformPort,
                        PlayerClient.platformNoSslPort, PlayerClient.getInstance().getUserName());
                KLog.getInstance().d("platform login %s:%d/%d = %d", PlayerClient.reginPlatform,
                        PlayerClient.platformPort, PlayerClient.platformNoSslPort, ret).tag(TAG).print();
                if (listener == null) {
                    return;
                }
                if (ret == 0) {
                    listener.loginSuccess();
                } else {
                    listener.loginError();
                }
            }
        }, 1);
    }

    /** Sends a device request through the platform. */
    public void deviceSettingRequest(String deviceId, String jsonRequest, DeviceSettingListener listener) {
        deviceSettingRequest(false, deviceId, jsonRequest, listener);
    }

    /**
     * Sends a device request; local true goes straight to the device at the request's
     * dev_local_ip/dev_local_port (LAN or the device's own access point).
     */
    public void deviceSettingRequest(boolean local, String deviceId, String jsonRequest, DeviceSettingListener listener) {
        request(deviceId, jsonRequest, local, listener);
    }

    /** Checks that the device answers the request (a stream probe) with the given account. */
    public void testDeviceStatus(String deviceId, String jsonRequest, boolean isLocal, DeviceSettingListener listener) {
        request(deviceId, jsonRequest, isLocal, listener);
    }

    private void request(final String deviceId, final String jsonRequest, final boolean local,
                         final DeviceSettingListener listener) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String answer = NativeMediaPlayer.JniDeviceRequest(deviceId, jsonRequest, local);
                KLog.getInstance().d("device %s request -> %s", deviceId, answer).tag(TAG).print();
                int code;
                try {
                    code = new JSONObject(answer).optInt("code", -1);
                } catch (JSONException | NullPointerException e) {
                    code = -1;
                }
                if (listener == null) {
                    return;
                }
                if (code == 0) {
                    listener.success(new JniResponseBean(code, answer));
                } else {
                    listener.error(code);
                }
            }
        }, 1);
    }
}
