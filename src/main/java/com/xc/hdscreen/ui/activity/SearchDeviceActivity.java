/*
 * Searches the local network for devices with command 2055 while an animation plays, then waits
 * for a SearchDeviceResultEvent with that command. On a zero result code it stops the animation,
 * opens the bind screen for the first device found, stops and closes the native WiFi link, and
 * finishes. Other result codes stop the animation and go to handleError.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gzch.lsplat.work.mode.LocalDevice;
import com.gzch.lsplat.work.mode.event.SearchDeviceResultEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SearchDeviceActivity extends BaseActivity {

    /**
     * Overwritten from the Intent in getIntentdata; a missing extra leaves null, not the empty
     * string.
     */
    private String ssid = "";
    private String wifiPwd = "";
    private String wifiType = "";
    private List<LocalDevice> localDevices = new ArrayList<>();
    private ImageView animationIV;
    private AnimationDrawable animationDrawable;

    /**
     * The extra keys here must match the ones read in getIntentdata.
     */
    public static void startSearchActivity(Context context, String mssid, String wifiPwd, String wifiType) {
        Intent intent = new Intent(context, SearchDeviceActivity.class);
        intent.putExtra("ssid", mssid);
        intent.putExtra("pwd", wifiPwd);
        intent.putExtra("wifiType", wifiType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentdata();
        setContentView(R.layout.activity_search_device);
        // initView runs before the search starts, so animationDrawable is set by the time a result
        // event stops it.
        initView();
        startSearchDevice();
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title);
        titleView.setTitle(R.string.device_setting_title);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        animationIV = findViewById(R.id.anmination);
        // The cast requires the layout's image to hold an AnimationDrawable.
        animationDrawable = (AnimationDrawable) animationIV.getDrawable();
        animationDrawable.start();
    }

    /**
     * 获取开始搜索的wifi信息
     */
    private void getIntentdata() {
        Intent intent = getIntent();
        ssid = intent.getStringExtra("ssid");
        wifiPwd = intent.getStringExtra("pwd");
        wifiType = intent.getStringExtra("wifiType");
    }

    /**
     * 开始搜索设备
     */
    private void startSearchDevice() {
        BitdogInterface.getInstance().exec(2055, "", 1);
    }

    /**
     * 局域网扫描结果返回
     */
    @Subscribe
    public void searchDeviceResult(SearchDeviceResultEvent event) {
        if (event == null) {
            animationDrawable.stop();
            return;
        }
        if (event.getCmd() == 2055) {
            if (event.getResultCode() == 0) {
                animationDrawable.stop();
                localDevices = event.getLocalDevices();
                // Any non-empty list opens binding with the first device's id; an empty list skips
                // binding but still stops the link and finishes.
                if (localDevices.size() == 1) {
                    /** 直接跳转到绑定设备界面 **/
                    Action.startSerialBindDeivceActivity(this, localDevices.get(0).getDeviceId(),2,"",0);
                } else if (localDevices.size() > 1) {
                    Action.startSerialBindDeivceActivity(this, localDevices.get(0).getDeviceId(),2,"",0);
                }
                // Runs for every zero result code, whether or not a device was found.
                NativeMediaPlayer.JniWifiLinkSendStop();
                NativeMediaPlayer.JniWifiLinkSendClose();
                finish();
            } else {
                animationDrawable.stop();
                handleError(event.getResultCode(), event.getCmd(), event.getLocalDevices());
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called again even if a result already stopped the animation.
        animationDrawable.stop();
    }
}
