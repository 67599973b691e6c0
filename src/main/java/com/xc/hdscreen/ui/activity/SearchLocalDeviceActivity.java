/*
 * Lists nearby Wi-Fi networks and, once an open network is joined, looks for a local device on it
 * and opens the binding screen for the first device found. Scan results arrive through the inner
 * receiver, which is registered in onResume and unregistered in onPause. Both that receiver and
 * startScan filter the results into datas, which the adapter shows. In APMODE they keep only SSIDs
 * starting with HSIPC or HSNVR; in any other mode they keep only the rest. Tapping an open network
 * runs exec command 2053; a later Result event with that command and result 0 runs command 2055,
 * whose SearchDeviceResultEvent carries the found devices.
 */
package com.xc.hdscreen.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gzch.lsplat.work.mode.LocalDevice;
import com.gzch.lsplat.work.mode.event.SearchDeviceResultEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.http.WiFiHelper;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.adapter.WifiChooseAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class SearchLocalDeviceActivity extends BaseActivity {

    public static final int CONNECT_DEVICE_WIFI_MODE= 1;
    public static final int CONNECT_WIFI_PHONE_MODE = 2;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView localList;

    private WifiManager mWifiManager;
    /**
     * The same list object is handed to the adapter, so it is always cleared and refilled in place
     * and never replaced.
     */
    private List<ScanResult> datas = new ArrayList<>();
    private WifiChooseAdapter adapter;

    private WiFiHelper wiFiHelper;
    public static final int APMODE=1;
    /**
     * Read from the "startMode" extra. Any value other than APMODE selects the filter that drops
     * the device networks.
     */
    private int     startMode = APMODE;//设备ap模式还是普通模式
    private boolean isSearch=true;
    private int     searchTimes=0;
    private List<ScanResult> searchs = new ArrayList<>();

    /**
     * Set only when doAction receives code 3. After that, a Wi-Fi-enabled broadcast also shows the
     * progress dialog while the new scan runs.
     */
    private boolean canScan = false;

    private mBroadcastReceiver mReceiver;

    public static final int SEARCHSUCCESS = 10000;
    public static final int SEARCHFAILURE = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initWedget, because the adapter is built with startMode.
        getIntentData();
        setContentView(R.layout.activity_search_local_device);
        initWedget();
    }

    private void getIntentData() {
        startMode = getIntent().getIntExtra("startMode",APMODE);
    }

    private void initWedget() {
        final TitleView title = findViewById(R.id.title);
        title.setTitle(R.string.search_device);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wiFiHelper = new WiFiHelper(this);
        localList = findViewById(R.id.devicesel);
        localList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new WifiChooseAdapter(this,datas,startMode);
        localList.setAdapter(adapter);
        adapter.setOnItemClickListener(new WifiChooseAdapter.wifiChooseListener() {
            @Override
            public void wifiChooose(int position) {
                // isLock returns "OPEN" only when the capabilities string has no WPA2, WPA or WEP
                // marker.
                String v = isLock(datas.get(position).capabilities);
                if (v.equals("OPEN")) {
                    // The SSID goes through JSONObject.quote, which adds the surrounding quotes
                    // and escapes it, and the password is sent as an empty string. The dialog is
                    // shown only when the immediate exec result is 0; the connection outcome comes
                    // later through connectWifi.
                    Result mResult = BitdogInterface.getInstance()
                            .exec(2053,
                                    String.format("{\"account\":%s,\"password\":\"%s\"}", JSONObject.quote(datas.get(position).SSID), ""),
                                    1);

                    if (mResult.getExecResult() == 0) {
                        showProgressDialog();
                    }

                } else {
                    // A secured network hands its SSID and security label to the password screen,
                    // and this activity closes.
                    InputWifiPwdActivity.startInputWifiAvtivity(SearchLocalDeviceActivity.this, datas.get(position).SSID, isLock(datas.get(position).capabilities), 1);
                    finish();
                }
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The scan result is applied later by the receiver, which also ends the refresh
                // animation; the notify here only redraws the current list.
                mWifiManager.startScan();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * EventBus subscriber. Results for any command other than 2053 are ignored. On success it
     * shows a toast and starts the device search; a failure passes its code, command and payload
     * to handleError.
     */
    @Subscribe
    public void connectWifi(Result result) {
        KLog.getInstance().d("SearchLocalDeviceActivity----connectWifi---result =%s", result).print();
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        int cmd = result.getCmd();
        if (cmd == 2053) {
            if (result.getExecResult() == 0) {
                ToastUtils.ToastMessage(this,getString(R.string.connect_ok));
                searchLocalDevices();
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    private void searchLocalDevices() {
        // The return value is not used. The found devices arrive in the SearchDeviceResultEvent
        // overload below.
        BitdogInterface.getInstance().exec(2055, "", 1);
    }

    /**
     * Handles only command 2055. If the device list is not empty, the first device's id, IP and
     * port open the bind screen and this activity finishes. An empty list only dismisses the
     * dialog, leaving the user on this screen.
     */
    @Subscribe
    public void searchLocalDevices(SearchDeviceResultEvent resultEvent) {
        KLog.getInstance().d("SearchLocalDeviceActivity----searchLocalDevices---resultEvent =%s", resultEvent).print();
        if (resultEvent == null) {
            dismissProgressDialog();
            return;
        }
        int cmd = resultEvent.getCmd();
        if (cmd == 2055) {
            if (resultEvent.getResultCode() == 0) {
                List<LocalDevice> localDevices = resultEvent.getLocalDevices();
                if (localDevices != null && !localDevices.isEmpty()) {
                    //绑定搜索的第一个蜂影机
                    Action.startSerialBindDeivceActivity(SearchLocalDeviceActivity.this, localDevices.get(0).getDeviceId(),1
                            , localDevices.get(0).getDeviceIp(), localDevices.get(0).getDevicePort());
                    this.finish();
                }
                dismissProgressDialog();
            } else {
                handleError(resultEvent.getResultCode(), resultEvent.getCmd(), resultEvent.getLocalDevices());
            }
        }
    }

    /**
     * WPA2 is checked before WPA because "WPA2" contains "WPA". For example,
     * "[WPA2-PSK-CCMP][ESS]" yields "WPA2-PSK", not "WPA-PSK".
     */
    private String isLock(String capabil) {
        String v = "OPEN";
        if (capabil.contains("WPA2")) {
            v = "WPA2-PSK";
        } else if (capabil.contains("WPA")) {
            v = "WPA-PSK";
        } else if (capabil.contains("WEP")) {
            v = "WEP";
        }

        return v;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created on every resume for the scan-result and Wi-Fi-state actions.
        // onPause unregisters this same instance, so the two calls must stay paired.
        mReceiver = new mBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, filter);
        // Request code 3 is the code doAction checks before it enables scanning.
        checkThePermisson(SearchLocalDeviceActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, 3, getString(R.string.local_permi));

    }

    @Override
    public void doAction(int code) {
        super.doAction(code);
        if (code == 3) {
            // Set before startScan, so a later Wi-Fi-enabled broadcast knows scanning is allowed.
            canScan = true;
            startScan();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    /**
     * With Wi-Fi off, the list is cleared. An empty list starts a fresh scan behind a progress
     * dialog, and the receiver fills it. A non-empty list is replaced by the cached scan results,
     * with the same startMode prefix filter the receiver applies.
     */
    private void startScan() {
        if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            if (datas != null) {
                datas.clear();
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            Toast.makeText(this, R.string.wifi_closed, Toast.LENGTH_SHORT).show();

        } else {
            if (datas != null) {
                if (datas.size() == 0) {
                    showProgressDialog();
                    mWifiManager.startScan();
                } else {
                    datas.clear();
                    for (ScanResult result : mWifiManager.getScanResults()) {
                        boolean device = result.SSID.startsWith("HSIPC") || result.SSID.startsWith("HSNVR");
                        // The result is kept when "is a device network" matches "mode is APMODE".
                        // In APMODE, "HSIPC01" gives true == true and is kept. In the other mode,
                        // "HomeNet" gives false == false and is kept.
                        if (device == (startMode == APMODE)) {
                            datas.add(result);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }


    public class mBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for both actions, so the progress dialog also closes on a Wi-Fi state change.
            dismissProgressDialog();
            if (
                //wifi已成功扫描到可用wifi
                    WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {

                List<ScanResult> results = mWifiManager.getScanResults();
                if (results != null && results.size() > 0) {
                    // Ends the pull-to-refresh as successful after 500 ms. An empty result ends it
                    // as failed after 1000 ms and leaves the previous list on screen.
                    refreshLayout.finishRefresh(500, true);
                    datas.clear();

                    if (startMode == APMODE) {

                        for (int i = 0; i < results.size(); i++) {
                            //HSIPC，HSNVR的可以直接过滤出来
                            if (results.get(i).SSID.startsWith("HSIPC") || results.get(i).SSID.startsWith("HSNVR")) {
                                datas.add(results.get(i));
                            }
                        }
                    } else {
                        for (int i = 0; i < results.size(); i++) {
                            //过滤掉设备的wifi
                            if (!results.get(i).SSID.startsWith("HSIPC") && !results.get(i).SSID.startsWith("HSNVR")) {
                                datas.add(results.get(i));
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();

                } else {
                    refreshLayout.finishRefresh(1000, false);
                }

            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing extra falls back to 0, which is not WIFI_STATE_ENABLED, so it empties
                // the list like any other non-enabled state.
                if (WifiManager.WIFI_STATE_ENABLED == intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {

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

}
