package com.pellarel.lsapc.lsacore.sapi.http;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Access to the phone's Wi-Fi service for the Wi-Fi set-up screens.
 */
public class WiFiHelper {

    private final Context context;
    private final WifiManager wifiManager;

    public WiFiHelper(Context context) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }
}
