package com.gzch.lsplat.work;

import com.xc.hdscreen.R;

/**
 * Maps the result codes the SDK produces to a message the screens show. 0 means no message of
 * its own: the screen then shows the text that came with the error, if any (e.g. the platform's
 * "msg").
 */
public class HandleErrorCode {

    private static final HandleErrorCode INSTANCE = new HandleErrorCode();

    private HandleErrorCode() {
    }

    public static HandleErrorCode getInstance() {
        return INSTANCE;
    }

    /** A string resource id for code err of command cmd, or 0. */
    public int error(int err, int cmd) {
        switch (err) {
            case -1:        // the request to the device failed
            case 442:       // the device dropped the session
                return R.string.deviceConnFailed;
            case 401:
            case 402:       // wrong local account of the device
                return R.string.device_account_password_error;
            case 2001:      // no device with this serial number
                return R.string.notexist;
            case 10001:     // generic failure
                return R.string.operateFaile;
            case 10004:     // bad or missing parameters
                return R.string.inputError;
            case 10006:     // Wi-Fi is off
                return R.string.wifi_closed;
            case 10009:     // serial-number login refused
                return R.string.sn_login_error;
            case 10012:     // platform login failed
                return R.string.loginFailed;
            case 10013:     // no network, or the server cannot be reached
                return R.string.netunvilable;
            case 10015:     // device offline
                return R.string.device_unline;
            case 10016:     // the device answered 402
                return R.string.error_device;
            case 20002:     // command not available to direct callers
                return R.string.system_error;
            case 20003:     // nothing found
                if (cmd == 2055 || cmd == 2056) {
                    return R.string.findnodevice;
                }
                return R.string.notheInfo;
            case 30001:
                return R.string.client_sharesdk;
            case 30002:
                return R.string.authorized_failed;
            case 30003:
                return R.string.authorized_cancel;
            case 30004:
                return R.string.payment_cancle;
            case 30005:
                return R.string.pay_failure;
            default:
                // 0, 30006 (the message comes with the event) and platform codes
                return 0;
        }
    }
}
