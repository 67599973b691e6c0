/*
 * Sets up Robolectric's Wi-Fi state for the add-device tests. onWifi grants location, turns Wi-Fi
 * on, reports a connection to home at -50 dBm and fills the scan results, and wifi() returns the
 * WifiManager that the app also gets.
 */
package com.xc.hdscreen.add;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The phone the add-device tests run on: location granted, Wi-Fi on, joined to a network. */
final class AddPhone {

    private AddPhone() {
    }

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** Joined to home; the scan shows the given networks (SSID, capabilities pairs). */
    static void onWifi(String home, String... networks) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wm = wifi();
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(home);
        shadowOf(info).setRssi(-50);
        shadowOf(wm).setConnectionInfo(info);
        List<ScanResult> scan = new ArrayList<>();
        // Arguments are read as SSID and capabilities pairs, and a trailing unpaired value is
        // skipped. With four values, i is 0 and then 2, which gives BSSIDs ending ":00" and ":02",
        // each at -50 dBm on 2412 MHz.
        for (int i = 0; i + 1 < networks.length; i += 2) {
            scan.add(ShadowScanResult.newInstance(networks[i], "00:11:22:33:44:0" + i, networks[i + 1], -50, 2412));
        }
        shadowOf(wm).setScanResults(scan);
    }
}
