/*
 * Shows the reset-device tip page and, on Next, submits the Wi-Fi name and password received from
 * the caller as command 2056 through BitdogInterface. startTipsActivity packs the SSID, password
 * and type as extras, and onCreate reads them before inflating the layout. The reply arrives as a
 * WifiSettingResultEvent in checkTheWifi. On success it clears all local devices through the
 * native player, opens SearchDeviceActivity with the same three values and closes this page.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.gzch.lsplat.work.mode.event.WifiSettingResultEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 重设--提示页
 */
public class TipsActivity extends BaseActivity {
    private Button nextStep;
    /**
     * These empty defaults are replaced in getIntentdata. getStringExtra returns null for a
     * missing extra, which escapeJson then writes as the text null.
     */
    private String ssid = "";
    private String wifiPwd = "";
    private String wifiType = "";

    public static void startTipsActivity(Context context, String wifi, String wifiPwd, String wifiType) {
        Intent intent = new Intent(context, TipsActivity.class);
        intent.putExtra("wifi", wifi);
        intent.putExtra("wifiPwd", wifiPwd);
        intent.putExtra("wifiType", wifiType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentdata();
        setContentView(R.layout.activity_tips);
        initWedget();
    }

    private void getIntentdata() {
        Intent intent = this.getIntent();
        ssid = intent.getStringExtra("wifi");
        wifiPwd = intent.getStringExtra("wifiPwd");
        wifiType = intent.getStringExtra("wifiType");
    }

    private void initWedget() {
        TitleView title = (TitleView) findViewById(R.id.title);
        title.setTitle(R.string.reset_device);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        nextStep = (Button) findViewById(R.id.nextSearch);
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check(ssid, wifiPwd);
            }
        });
    }

    private void check(String userName, String userPwd) {
        String checkWifiJson = String.format("{\"account\":\"%s\",\"password\":\"%s\"}",
                escapeJson(userName), escapeJson(userPwd));
        // Result 0 means the command was accepted; the progress dialog stays up until checkTheWifi
        // receives the reply.
        Result result = BitdogInterface.getInstance().exec(2056, checkWifiJson, 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    // 转义 JSON 字符串中的特殊字符，null 仍输出为 "null"
    private static String escapeJson(String value) {
        // Keeps only the escaped content between the two quotes that JSONObject.quote adds, so the
        // value can sit inside the quoted placeholders.
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    @Subscribe
    public void checkTheWifi(WifiSettingResultEvent event) {
        if (event == null) {
            dismissProgressDialog();
            return;
        }
        // Only replies for command 2056 are handled. A non-zero code goes to handleError together
        // with the device ids.
        if (event.getCmd() == 2056) {
            if (event.getResultCode() == 0) {
                dismissProgressDialog();
                NativeMediaPlayer.JniDeleteAllLocalDevices();
                SearchDeviceActivity.startSearchActivity(this, ssid, wifiPwd, wifiType);
                this.finish();
            } else {
                handleError(event.getResultCode(), event.getCmd(), event.getDeviceIds());
            }
        }
    }
}
