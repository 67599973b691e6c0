/*
 * Lets the user pick a Wi-Fi network from a scanned list, then hands its SSID and security type to
 * InputWifiPwdActivity. The start mode read from the intent sets the list filter: mode 1 keeps
 * only SSIDs starting with HSIPC or HSNVR, and any other mode keeps only the rest. Scan results
 * arrive through a receiver that is registered in onResume and unregistered in onPause; it refills
 * the shared datas list that the adapter displays. A scan starts from doAction after the location
 * permission check, from pull-to-refresh, or when Wi-Fi is switched on.
 */
package com.xc.hdscreen.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.adapter.WifiChooseAdapter;
import com.xc.hdscreen.ui.views.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动模式
 * 1.只列出设备wifi（HSIPC/HSNVR）
 * 2.列出设备wifi以外的wifi
 */

public class AddDeviceByWifiActivity extends BaseActivity {
    /**
     * These are the values of the "startMode" extra; getIntentData falls back to
     * CONNECT_WIFI_PHONE_MODE when the extra is absent.
     */
    public static final int CONNECT_DEVICE_WIFI_MODE = 1;
    public static final int CONNECT_WIFI_PHONE_MODE = 2;

    private RecyclerView mListView;
    private TextView currentSel;
    private ImageView wifiStrong;
    private SmartRefreshLayout refreshLayout;

    private WifiManager mWifiManager;
    private WifiChooseAdapter adapter;

    private int startMode = -1;
    /**
     * Set in initView from the connected network's saved configuration, and overwritten by isLock
     * whenever a list row is clicked; it holds WPA2-PSK, WPA-PSK, WEP or OPEN.
     */
    private String currWifiType = "";       //当前选择wifi的加密类型
    /**
     * The adapter holds this same list instance, so it is only cleared and refilled in place, each
     * time followed by notifyDataSetChanged.
     */
    private List<ScanResult> datas = new ArrayList<>();
    private BroadcastReceiver mReceiver;

    /**
     * Becomes true once doAction receives code 3; when Wi-Fi turns on, the receiver shows the
     * progress dialog only if this is set.
     */
    private boolean canScan = false;        //定位权限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because the adapter is built with startMode.
        getIntentData();
        setContentView(R.layout.activity_add_device_by_wifi);
        initView();
    }

    private void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.title);
        titleView.setTitle(R.string.wifi_select);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setTitleRightText(R.string.next_step);
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the SSID the header currently shows (the connected network or the last
                // clicked row) together with currWifiType, then closes this screen.
                InputWifiPwdActivity.startInputWifiAvtivity(AddDeviceByWifiActivity.this,
                        currentSel.getText().toString().trim(), currWifiType, 2);
                finish();
            }
        });
        mListView = (RecyclerView) findViewById(R.id.device_recycle_view);
        currentSel = (TextView) findViewById(R.id.currentSelect);
        wifiStrong = (ImageView) findViewById(R.id.wifistrong);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        mListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new WifiChooseAdapter(this, datas, startMode);
        mListView.setAdapter(adapter);

        WifiInfo connInfo = mWifiManager.getConnectionInfo();
        if (connInfo == null) {
            return;
        }
        String SSID;
        try {
            // getSSID returns the name wrapped in double quotes, so the quoted value Home becomes
            // Home; if stripping throws, the catch shows the raw value instead.
            SSID = connInfo.getSSID().substring(1, connInfo.getSSID().length() - 1);
            currentSel.setText(SSID);

        } catch (Exception e) {
            e.printStackTrace();
            if (connInfo.getSSID() != null) {
                currentSel.setText(connInfo.getSSID());
            } else {
                currentSel.setText("");
            }
        }
        setStrongImg(wifiStrong, connInfo.getRssi());

        List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
        if (list == null) {
            return;
        }
        // A saved configuration sets the initial security type only if it matches the connected
        // network on both the quote-stripped SSID and networkId.
        for (WifiConfiguration i : list) {
            String name = i.SSID.replace("\"", "");
            if (connInfo.getSSID().replace("\"", "").equals(name)
                    && connInfo.getNetworkId() == i.networkId) {
                currWifiType = getSecurity(i);
                Log.e("river", "当前网络安全性：" + currWifiType);
            }
        }

        adapter.setOnItemClickListener(new WifiChooseAdapter.wifiChooseListener() {
            @Override
            public void wifiChooose(int position) {
                // Position -1 is ignored; any other index selects that scan result and updates the
                // signal icon, the SSID text and the security type.
                if (position > -1 && datas != null) {
                    ScanResult scanResult = datas.get(position);
                    setStrongImg(wifiStrong, scanResult.level);
                    currentSel.setText(scanResult.SSID);
                    currWifiType = isLock(scanResult.capabilities);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The receiver closes the refresh indicator through finishRefresh once new results
                // arrive.
                mWifiManager.startScan();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is registered on every resume, and onPause unregisters this same field,
        // so the two calls must stay paired.
        mReceiver = new mBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, intentFilter);

        // 判断是否有定位权限
        checkThePermisson(AddDeviceByWifiActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 3, getString(R.string.local_permi));

    }

    @Override
    public void doAction(int resion) {
        super.doAction(resion);
        // Code 3 is the request code passed to checkThePermisson in onResume for the coarse
        // location permission.
        if (resion == 3) {
            canScan = true;
            startScan();
        }
    }

    /**
     * When Wi-Fi is not in the enabled state, the list is emptied and a toast is shown; otherwise
     * the branch below chooses between scanning and reusing results.
     */
    private void startScan() {
        if (WifiManager.WIFI_STATE_ENABLED != mWifiManager.getWifiState()) {
            if (datas != null) {
                datas.clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            Toast.makeText(AddDeviceByWifiActivity.this, R.string.wifi_closed, Toast.LENGTH_SHORT).show();

        } else {
            if (datas != null) {
                // An empty list starts a scan and waits for the broadcast. A filled list is
                // replaced straight from getScanResults(), with the same HSIPC/HSNVR split the
                // receiver applies.
                if (datas.size() == 0) {
                    showProgressDialog();
                    mWifiManager.startScan();
                } else {
                    datas.clear();
                    for (ScanResult r : mWifiManager.getScanResults()) {
                        boolean isDevice = r.SSID.startsWith("HSIPC") || r.SSID.startsWith("HSNVR");
                        // A device SSID is kept only in mode 1 and any other SSID only in other
                        // modes. For example, HSIPC_01 in mode 2 compares true with false and is
                        // dropped, while HomeNet in mode 2 compares false with false and is kept.
                        if (isDevice == (startMode == CONNECT_DEVICE_WIFI_MODE)) {
                            datas.add(r);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume.
        unregisterReceiver(mReceiver);
    }

    public class mBroadcastReceiver extends BroadcastReceiver {

        public mBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent Intent) {
            // The dialog is dismissed on every broadcast, Wi-Fi state changes included, before the
            // action is checked.
            dismissProgressDialog();

            if (Intent == null) {
                return;
            }
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(Intent.getAction())) {
                List<ScanResult> list = mWifiManager.getScanResults();
                // A missing or empty result leaves datas unchanged and reports a failed refresh
                // after 1000 ms.
                if (list == null || list.size() <= 0) {
                    refreshLayout.finishRefresh(1000, false);
                    return;
                }
                refreshLayout.finishRefresh(500, true);
                datas.clear();
                // Applies the same filter as the direct path in startScan.
                if (startMode == CONNECT_DEVICE_WIFI_MODE) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).SSID.startsWith("HSIPC") || list.get(i).SSID.startsWith("HSNVR")) {
                            datas.add(list.get(i));
                        }
                    }
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        if (!list.get(i).SSID.startsWith("HSIPC") && !list.get(i).SSID.startsWith("HSNVR")) {
                            datas.add(list.get(i));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(Intent.getAction())) {
                // A missing state extra defaults to 0, which is not the enabled state, so it falls
                // into the clearing branch.
                if (WifiManager.WIFI_STATE_ENABLED == Intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                    // 已获得定位权限时显示加载框
                    if (canScan) {
                        showProgressDialog();
                    }
                    mWifiManager.startScan();
                } else {
                    datas.clear();
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Maps a saved configuration's key-management flags to a label. WPA_PSK gives WPA-PSK, and
     * WPA_EAP or IEEE8021X gives WPA2-PSK. Otherwise the result is WEP when the first WEP key is
     * set and OPEN when it is not.
     */
    private String getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return "WPA-PSK";
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return "WPA2-PSK";
        }
        return (config.wepKeys[0] != null) ? "WEP" : "OPEN";
    }

    /**
     * Picks the icon from the RSSI in dBm: above -55 is strong, above -85 is medium, and anything
     * else is weak. For example, -60 shows medium, and -85 itself shows weak.
     */
    private void setStrongImg(ImageView img, int level) {
        if (level > -55) {
            img.setImageResource(R.drawable.icon_wifi_power);
        } else if (level > -85) {
            img.setImageResource(R.drawable.icon_wifi_medium);
        } else {
            img.setImageResource(R.drawable.icon_wifi_weak);
        }
    }

    /**
     * WPA2 is tested before WPA because a capabilities string such as
     * [WPA-PSK-TKIP][WPA2-PSK-CCMP] contains both, and it must yield WPA2-PSK.
     */
    private String isLock(String capabilities) {
        if (capabilities.contains("WPA2")) {
            return "WPA2-PSK";
        } else if (capabilities.contains("WPA")) {
            return "WPA-PSK";
        } else if (capabilities.contains("WEP")) {
            return "WEP";
        }
        return "OPEN";
    }

    private void getIntentData() {
        Intent intent = getIntent();
        startMode = intent.getIntExtra("startMode", CONNECT_WIFI_PHONE_MODE);
    }

}
