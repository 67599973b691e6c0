/*
 * Hosts DeviceManagerFragment under a title bar and passes along a resource type and a device list
 * supplied by the caller. start packs both into the intent, initView reads them back, and showFg
 * repackages them into a bundle for the fragment shown in play_view. The fragment tag used in
 * showFg must match the one registered in addFragment.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.gzch.lsplat.work.mode.EqupInfo;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.fragement.DeviceManagerFragment;
import com.xc.hdscreen.ui.views.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddDevicePlayActivity extends BaseActivity {
    //资源播放类型
    public static final int TYPE_PRE_VIEW = 1;
    /**
     * These are the values of the resource_type extra, forwarded to the fragment as startMode;
     * TYPE_COMMON is kept when the extra is missing.
     */
    public static final int TYPE_PLAY_BACK = 2;
    public static final int TYPE_DIRECT = 3;
    public static final int TYPE_VR = 4;
    public static final int TYPE_SN = 5;
    public static final int TYPE_SN_VR = 6;
    public static final int TYPE_COMMON = 10;

    public static final String CHOOSE_DEVICE_KEY = "choose_device_list_key";

    private TitleView titleView;

    private int startMode = TYPE_COMMON;
    private List<EqupInfo> playings;

    public static void start(Fragment fragment, int resourceType, List<EqupInfo> playings, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), AddDevicePlayActivity.class);
        intent.putExtra("resource_type", resourceType);
        // The list is cast to ArrayList so the extra is stored as a Serializable. The result comes
        // back to the calling fragment's onActivityResult under requestCode.
        intent.putExtra("playings", (ArrayList) playings);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_play);

        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("resource_type")) {
                startMode = intent.getIntExtra("resource_type", TYPE_COMMON);
            }
            // Without this extra, playings stays null and the fragment receives null under
            // "playings".
            if (intent.hasExtra("playings")) {
                playings = (List<EqupInfo>) intent.getSerializableExtra("playings");
            }
        }

        titleView = (TitleView) findViewById(R.id.add_device_title);
        titleView.setTitle(getString(R.string.dev_manager));
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        showFg("mainac_device_manager_fg");
    }

    public void showFg(String des) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("playings", (Serializable) playings);
        bundle.putInt("startMode", startMode);
        showFragment(des, bundle);
    }

    @Override
    public void addFragment() {
        super.addFragment();
        addFragment("mainac_device_manager_fg", DeviceManagerFragment.class);
    }

    @Override
    public int getFramentLayoutID(String tag) {
        return R.id.play_view;
    }

    @Override
    public boolean hasFragment() {
        return true;
    }
}
