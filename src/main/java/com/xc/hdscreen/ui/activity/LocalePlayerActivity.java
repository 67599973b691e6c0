/*
 * Opens a player for the EqupInfo that start() puts in the intent, and finishes at once if none
 * arrives. onCreate marks the device online and titles the screen with its name, then its id, then
 * "LAN". It shows the VR fragment for detail type "IPC_5" and the preview fragment for anything
 * else, both placed in the same container with the device as an argument. It then sends command
 * 2064 with the device id and quoted local credentials. ScreenOrientationUtil runs from onCreate
 * to onDestroy, the title hides in landscape, and a bound event service gets time computation
 * turned on.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.gzch.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.service.SystemEventService;
import com.xc.hdscreen.ui.fragement.SNPreViewFragment;
import com.xc.hdscreen.ui.fragement.SnVrFragment;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ScreenOrientationUtil;

import org.json.JSONObject;

public class LocalePlayerActivity extends BaseActivity {


    private EqupInfo device;
    public static final String SN_LOGIN_DEVICE_KEY = "sn_login_play_device_key";
    public static final String PREVIEW_FRAGMENT_TAG = "preview_fg_tag";
    public static final String VR_FRAGMENT_TAG = "vr_fg_tag";
    private TitleView mTitle;
    private static final String LOCALE_PLAYER_FG = "locale_player_fg";

    public static void start(Context context, EqupInfo info) {
        Intent intent = new Intent(context, LocalePlayerActivity.class);
        intent.putExtra(SN_LOGIN_DEVICE_KEY, info);
        context.startActivity(intent);
    }

    @Override
    public void bindServiceSuccess() {
        SystemEventService service = getSystemEventService();
        if (service != null) {
            service.setTimeCompute(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locale_player);
        ScreenOrientationUtil.getInstance().start(this);
        mTitle = findViewById(R.id.sn_login_title);
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(SN_LOGIN_DEVICE_KEY)) {
            device = (EqupInfo) intent.getSerializableExtra(SN_LOGIN_DEVICE_KEY);
            if (device != null) {
                device.setIfOnLine("1");//默认在线
            }
        }
        // Finishing here skips both the fragment and the 2064 request; onDestroy still stops the
        // orientation helper that was started above.
        if (device == null) {
            finish();
            return;
        }
        // An empty name falls back to the equipment id, and only a null id falls back to "LAN"; an
        // empty id is shown as empty.
        String title = "LAN";
        if (!TextUtils.isEmpty(device.getDeviceName())) {
            title = device.getDeviceName();
        } else {
            title = device.getEqupId();
        }
        if (title == null) {
            title = "LAN";
        }
        mTitle.setTitle(title);
        if ("IPC_5".equals(device.getDeviceDetatilType())) {
            showFg(VR_FRAGMENT_TAG);
        } else {
            showFg(PREVIEW_FRAGMENT_TAG);
        }
        // device_id is inserted between literal quotes, while account and password go through
        // JSONObject.quote, which adds its own quotes and escapes.
        BitdogInterface.getInstance().exec(2064,
                String.format("{\"device_id\":\"%s\",\"account\":%s,\"password\":%s}",
                        device.getEqupId(),
                        JSONObject.quote(device.getLocalUser()),
                        JSONObject.quote(device.getLocalPwd())),
                1);
    }

    /**
     * The device travels as a serializable argument under SN_LOGIN_DEVICE_KEY, so the chosen
     * fragment receives it.
     */
    public void showFg(String fgTag) {
        Bundle args = new Bundle();
        args.putSerializable(SN_LOGIN_DEVICE_KEY, device);
        showFragment(fgTag, args);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mTitle != null) {
                mTitle.setVisibility(View.VISIBLE);
            }
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mTitle != null) {
                mTitle.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean hasFragment() {
        return true;
    }

    @Override
    public void addFragment() {
        super.addFragment();
        addFragment(PREVIEW_FRAGMENT_TAG, SNPreViewFragment.class);
        addFragment(VR_FRAGMENT_TAG, SnVrFragment.class);
    }

    @Override
    public int getFramentLayoutID(String fragmentTag) {
        return R.id.play_view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the start() call in onCreate.
        ScreenOrientationUtil.getInstance().stop();
    }
}
