/*
 * Lets the user pick a Wi-Fi network from the phone's scan results and sends its name and password
 * to the device through BitdogInterface, together with the device identity and login received as
 * intent extras. onResume registers a receiver for scan and Wi-Fi state broadcasts and calls
 * checkThePermisson for coarse location with code 3. Once doAction(3) arrives, scanning starts,
 * and non-empty scan results rebuild the list. Tapping the title's right text runs submit, which
 * sends command 2057. Its reply reaches apwifiset on the event bus, which then sends 2053, and a
 * successful 2053 opens AddDeviceSettingActivity and closes this screen.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.http.WiFiHelper;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.adapter.WifiChooseAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 填写wifi信息并且设置到设备中
 */
public class SelectWifiActivity extends BaseActivity {

    /**
     * 连接硬件设备本身发出的wifi
     */
    public static final int CONNECT_DEVICE_WIFI_MODE = 1;
    /**
     * 连接手机自身的wifi
     */
    public static final int CONNECT_WIFI_PHONE_MODE = 2;

    /**
     * Compared with CONNECT_DEVICE_WIFI_MODE to decide which SSIDs are listed. Any value other
     * than 1, including the default -1, lists only networks whose names do not start with "HSIPC"
     * or "HSNVR".
     */
    private int startMode = -1;
    private RecyclerView wifiList;
    private WifiManager mWifiManager;
    private List<ScanResult> data = new ArrayList<>();
    /**
     * Rows shown by the adapter. The list is cleared and refilled in place, each time followed by
     * notifyDataSetChanged, and row clicks index into it by position, so the field must keep
     * pointing at this same list.
     */
    private List<ScanResult> datas = new ArrayList<>();
    private WifiChooseAdapter adapter;
    private mBroadcastReceiver mReceiver;
    private EditText selectWifi;
    private String selectSSID = "";
    /**
     * Security label from isLock for the tapped network. It stays "" until a row is tapped, and
     * because "" is not "OPEN", submit then demands a password.
     */
    private String selectWifiType = "";
    private EditText selectPwd;
    private LinearLayout selecdpwdLin;
    /**
     * This field and the device id, port and login below are filled by getIntentData and sent in
     * the 2057 payload. A missing string extra leaves null, which jsonString sends as the quoted
     * text null.
     */
    private String device_local_ip = "";
    /**
     * 手机连接硬件wifi，wifi的名称/密码
     */
    private String wifiname, wifiPwd;
    private String deviceId = "";
    private int device_local_port = 0;
    private String accountStr = "";
    private String passwordStr = "";
    private WiFiHelper wiFiHelper;
    private SmartRefreshLayout refreshLayout;
    private boolean isScanSelf = false;
    /**
     * Set by doAction(3). Until then, a Wi-Fi-enabled broadcast still starts a scan but shows no
     * progress dialog.
     */
    private boolean canScan = false;
    private String verify;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_select_wifi);
        initWedget();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        device_local_ip = intent.getStringExtra("localIp");
        deviceId = intent.getStringExtra("deviceId");
        device_local_port = intent.getIntExtra("localPort", 0);
        accountStr = intent.getStringExtra("device_username");
        passwordStr = intent.getStringExtra("device_password");
        verify=intent.getStringExtra("verify");
    }

    private void initWedget() {
        TitleView titleView = findViewById(R.id.title);
        titleView.setTitle(R.string.wifi_select);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleView.setRightTextVisibility(View.VISIBLE);
        titleView.setTitleRightText(R.string.next_step);
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        wifiList = findViewById(R.id.wifi_recycle_view);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        selectWifi = findViewById(R.id.rooterwifiSelect);
        selectPwd = findViewById(R.id.rooterpwdinput);
        // The SSID field is disabled, so its text comes only from a row tap, which also sets
        // selectWifiType; submit relies on the two matching.
        selectWifi.setEnabled(false);
        selecdpwdLin = findViewById(R.id.selecdpwdLin);

        wiFiHelper = new WiFiHelper(SelectWifiActivity.this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SelectWifiActivity.this, RecyclerView.VERTICAL, false);
        wifiList.setLayoutManager(linearLayoutManager);

        adapter = new WifiChooseAdapter(this, datas, 2);
        wifiList.setAdapter(adapter);
        // A tap records the SSID and its security label. A row with an empty SSID changes the
        // fields nothing more, so the previously shown name stays. The password row is hidden only
        // for "OPEN".
        adapter.setOnItemClickListener(new WifiChooseAdapter.wifiChooseListener() {
            @Override
            public void wifiChooose(int position) {
                selectSSID = datas.get(position).SSID;
                selectWifiType = isLock(datas.get(position).capabilities);
                if (!TextUtils.isEmpty(selectSSID)) {
                    selectWifi.setText(selectSSID);
                    if (selectWifiType.equals("OPEN")) {
                        selecdpwdLin.setVisibility(View.GONE);
                        findViewById(R.id.line).setVisibility(View.GONE);
                    } else {
                        selecdpwdLin.setVisibility(View.VISIBLE);
                        findViewById(R.id.line).setVisibility(View.GONE);
                    }
                }
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh only starts a new scan. The spinner is ended by the receiver when
        // SCAN_RESULTS_AVAILABLE_ACTION arrives, and the immediate notify just redraws the current
        // rows.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mWifiManager.startScan();
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Maps a ScanResult capabilities string to a label. WPA2 is tested before WPA because any text
     * containing "WPA2" also contains "WPA". For example, "[WPA2-PSK-CCMP][ESS]" gives "WPA2-PSK",
     * "[WEP][ESS]" gives "WEP" and "[ESS]" gives "OPEN".
     */
    private String isLock(String string) {
        String nSecurity;
        if (string.contains("WPA2")) {
            nSecurity = "WPA2-PSK";
        } else if (string.contains("WPA")) {
            nSecurity = "WPA-PSK";
        } else if (string.contains("WEP")) {
            nSecurity = "WEP";
        } else {
            nSecurity = "OPEN";
        }
        return nSecurity;
    }

    /**
     * Validates the form, then sends command 2057 with the chosen network and the device details.
     * An immediate exec result of 0 shows the progress dialog while apwifiset waits for the reply;
     * any other value does nothing further and shows no message.
     */
    private void submit() {
        // Stored in fields because apwifiset reuses them for the follow-up 2053 command.
        wifiname = selectWifi.getText().toString().trim();
        wifiPwd = selectPwd.getText().toString().trim();
        if (TextUtils.isEmpty(wifiname)) {
            ToastUtils.ToastMessage(SelectWifiActivity.this, getString(R.string.please_select));
            return;
        }
        // Open networks may be submitted with an empty password. Any other label, including ""
        // when no row was tapped, requires one.
        if (!selectWifiType.equals("OPEN") && TextUtils.isEmpty(wifiPwd)) {
            ToastUtils.ToastMessage(SelectWifiActivity.this, getString(R.string.input_wifi_pwd));
            return;
        }
        // Every string passes through jsonString, so quotes or backslashes cannot break the JSON;
        // for example, the password ab"c is sent as "ab\"c". The port is inserted as a bare
        // number.
        Result result = BitdogInterface.getInstance().exec(2057, String.format("{\"account\":%s,\"password\":%s,\"device_id\":%s,\"ip\":%s,\"port\":%d,\"dev_user\":%s,\"dev_pwd\":%s}",
                jsonString(wifiname), jsonString(wifiPwd), jsonString(deviceId), jsonString(device_local_ip), device_local_port, jsonString(accountStr), jsonString(passwordStr)), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * String.valueOf turns null into the text null before JSONObject.quote adds quotes and
     * escapes. So null is sent as the string "null", never as JSON null, and abc becomes "abc".
     */
    private static String jsonString(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * EventBus delivers every posted Result here, so only cmd 2057 and 2053 are acted on, and a
     * null Result just closes the dialog. A successful 2057 chains 2053 with the same Wi-Fi name
     * and password. A successful 2053 forwards the device id, login and verify code to
     * AddDeviceSettingActivity and finishes. Either failure goes to handleError, and only the 2053
     * branch dismisses the dialog first.
     */
    @Subscribe
    public void apwifiset(Result result) {
        KLog.getInstance().d("SelectWifiActivity----apwifiset---result =%s",result).print();
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        if (result.getCmd() == 2057) {
            if (result.getExecResult() == 0) {
                showProgressDialog();
                // The reply to this command comes back through this same method under cmd 2053.
                BitdogInterface.getInstance().exec(2053, String.format("{\"account\":%s,\"password\":%s}", jsonString(wifiname), jsonString(wifiPwd)), 1);
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
        if (result.getCmd() == 2053) {
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                Intent intent = new Intent(SelectWifiActivity.this, AddDeviceSettingActivity.class);
                intent.putExtra("deviceid", deviceId);
                intent.putExtra("device_username", accountStr);
                intent.putExtra("device_password", passwordStr);
                intent.putExtra("verify", verify);
                startActivity(intent);
                finish();
            } else {
                dismissProgressDialog();
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    /**
     * A new receiver is registered on each resume and unregistered in onPause, so the two calls
     * must stay paired. The permission check passes request code 3, the value doAction reacts to.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mReceiver = new mBroadcastReceiver();
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mfilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, mfilter);
        checkThePermisson(SelectWifiActivity.this, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION}, 3, getString(R.string.local_permi));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must match the registerReceiver in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver);
    }

    /**
     * With Wi-Fi on and the list empty, it starts a scan under a progress dialog, and the receiver
     * fills the list later. With a non-empty list, it rebuilds the rows at once from the last
     * cached results. With Wi-Fi off, it empties the list and shows a toast.
     */
    private void startScan() {
        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            if (datas != null) {
                if (datas.size() == 0) {
                    showProgressDialog();
                    mWifiManager.startScan();
                } else {
                    datas.clear();
                    for (ScanResult scanResult : mWifiManager.getScanResults()) {
                        // A network is kept when being a device SSID matches being in device mode.
                        // In mode 1 only "HSIPC"/"HSNVR" names pass; otherwise only the others do,
                        // the same rule the receiver applies.
                        boolean deviceSsid = scanResult.SSID.startsWith("HSIPC") || scanResult.SSID.startsWith("HSNVR");
                        if (deviceSsid == (startMode == CONNECT_DEVICE_WIFI_MODE)) {
                            datas.add(scanResult);
                        }
                    }
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        } else {
            if (datas != null) {
                datas.clear();
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
            Toast.makeText(SelectWifiActivity.this, R.string.wifi_closed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Type 3 is the code passed to checkThePermisson in onResume. It enables the dialog for later
     * Wi-Fi-on scans and loads the list.
     */
    @Override
    public void doAction(int type) {
        super.doAction(type);
        if (type == 3) {
            canScan = true;
            startScan();
        }
    }

    public class mBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast closes the progress dialog opened by startScan or by a Wi-Fi-on
            // scan.
            dismissProgressDialog();
            if (intent != null) {
                if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                    List<ScanResult> scanResults = mWifiManager.getScanResults();
                    // Null or empty results end the refresh as failed after 1000 ms and leave the
                    // old rows. Otherwise the refresh ends as successful after 500 ms and the rows
                    // are rebuilt.
                    if (scanResults == null || scanResults.size() <= 0) {
                        refreshLayout.finishRefresh(1000,false);
                        return;
                    } else {
                        refreshLayout.finishRefresh(500, true );
                    }
                    datas.clear();
                    if (startMode == CONNECT_DEVICE_WIFI_MODE) {
                        for (int i = 0; i < scanResults.size(); i++) {
                            if (scanResults.get(i).SSID.startsWith("HSIPC") || scanResults.get(i).SSID.startsWith("HSNVR")) {
                                datas.add(scanResults.get(i));
                            }
                        }
                    } else {
                        for (int i = 0; i < scanResults.size(); i++) {
                            if (!scanResults.get(i).SSID.startsWith("HSIPC") && !scanResults.get(i).SSID.startsWith("HSNVR")) {
                                datas.add(scanResults.get(i));
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    // A missing extra defaults to 0, which is WIFI_STATE_DISABLING, so it falls
                    // into the else branch and clears the list.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    // Turning Wi-Fi on always starts a scan, but the dialog appears only after
                    // canScan has been set.
                    if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
                        if(canScan) {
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
}
