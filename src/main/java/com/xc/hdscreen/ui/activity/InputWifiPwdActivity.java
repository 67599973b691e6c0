/*
 * Asks for the Wi-Fi password of an SSID passed in by startInputWifiAvtivity. Tapping the title's
 * right text trims the input and rejects it if empty. Otherwise it sends command 2053 with the
 * SSID and password, and shows a progress dialog when exec returns 0. The later Result event for
 * 2053 closes the dialog and, on success, passes SSID, password and wifiType to TipsActivity
 * before finishing; on failure it goes to handleError.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.http.WiFiHelper;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class InputWifiPwdActivity extends BaseActivity {

    public static final int APMODE = 1;
    public static final int KEYMODE = 2;
    private EditText inputPwd;
    private TextView showSSID;
    private String ssid = "";
    private String wifiType = "";
    private int startMode = APMODE;
    private WiFiHelper wiFiHelper;
    private boolean isSearch = true;
    private int searchTimes = 0;

    /**
     * Packs the three values under the extra keys that getIntentData reads back.
     */
    public static void startInputWifiAvtivity(Context context, String ssid, String wifiType, int startMode) {
        Intent intent = new Intent(context, InputWifiPwdActivity.class);
        intent.putExtra("ssid", ssid);
        intent.putExtra("wifiType", wifiType);
        intent.putExtra("startMode", startMode);
        System.out.print("wifiType is " + wifiType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is read before initView, so ssid is already set when the tips text is
        // formatted with it.
        getIntentData();
        setContentView(R.layout.activity_input_wifi_pwd);
        initView();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        ssid = intent.getStringExtra("ssid");
        wifiType = intent.getStringExtra("wifiType");
        startMode = intent.getIntExtra("startMode", APMODE);
    }

    private void initView() {
        final TitleView titleView = findViewById(R.id.title);
        titleView.setTitle(R.string.input_psw);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearch = false;
                finish();
            }
        });
        titleView.setRightTextVisibility(View.VISIBLE);
        titleView.setTitleRightText(R.string.add);
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is what gets sent; connectWifi later reads the field again and
                // trims it the same way before passing it on.
                String inputPsw = inputPwd.getText().toString().trim();
                if (checkInputPwd(inputPsw)) {
                    check(inputPsw);
                }
            }
        });
        showSSID = (TextView) findViewById(R.id.showssid);
        inputPwd = (EditText) findViewById(R.id.inputpwd);
        showSSID.setText(String.format(getString(R.string.wifi_psd_tips), ssid));
        wiFiHelper = new WiFiHelper(this);
    }

    private boolean checkInputPwd(String ret) {
        if (TextUtils.isEmpty(ret)) {
            ToastUtils.ToastMessage(this, getString(R.string.input_psw));
            return false;
        }
        return true;
    }

    /**
     * JSONObject.quote supplies the surrounding quotes and escapes quotes and backslashes, so the
     * format string carries no quotes of its own and odd SSIDs or passwords still give valid JSON.
     * A non-zero synchronous result shows no dialog and nothing further happens here.
     */
    private void check(String inputPsw) {
        Result result = BitdogInterface.getInstance().exec(
                2053,
                String.format("{\"account\":%s,\"password\":%s}",
                        JSONObject.quote(ssid),
                        JSONObject.quote(inputPsw)),
                1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * A null event only dismisses the dialog, and results for other commands are ignored. On
     * failure the dialog is not dismissed in this method.
     */
    @Subscribe
    public void connectWifi(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        if (result.getCmd() == 2053) {
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                TipsActivity.startTipsActivity(this, ssid, inputPwd.getText().toString().trim(), wifiType);
                finish();
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }
}
