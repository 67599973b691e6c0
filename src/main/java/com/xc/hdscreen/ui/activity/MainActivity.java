/*
 * Hosts the main screen: a DrawerLayout whose drawer drags the content view along as it slides,
 * and a set of tagged fragments that addFragment registers and showFragment switches between,
 * closing the drawer each time. Startup is gated. Until the stored agreement value is set,
 * onCreate opens FirstAgreeActivity. Otherwise onCreate requests storage permission, and if the
 * agreement screen was opened instead, the first onResume makes that request. init runs once
 * permission is granted, whether it is reached from the request callback,
 * onRequestPermissionsResult or doAction, and the isInit flag makes it do its work only once. A
 * back press exits only when it comes within two seconds of the previous one.
 */
package com.xc.hdscreen.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.gzch.lsplat.work.file.FileManager;
import com.gzch.lsplat.work.mode.VersionBean;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.helper.StartPageHandle;
import com.xc.hdscreen.service.SystemEventService;
import com.xc.hdscreen.ui.fragement.DemoFragment;
import com.xc.hdscreen.ui.fragement.DeviceManagerFragment;
import com.xc.hdscreen.ui.fragement.MainMenuFragment;
import com.xc.hdscreen.ui.fragement.PanoramicVRFragment;
import com.xc.hdscreen.ui.fragement.PlaybackFragment;
import com.xc.hdscreen.ui.fragement.PrewVideoFragment;
import com.xc.hdscreen.ui.fragement.SnLoginFragment;
import com.xc.hdscreen.utils.GlideCacheUtil;
import com.xc.hdscreen.utils.MyPermissionUtils;
import com.xc.hdscreen.utils.TimeUtils;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.pop.AppSettingPopup;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends BaseActivity {

    private static final String MAIN_MENU_FRAGMENT_TAG = "fragment_mainmenufg";

    /**
     * Time of the last back press that showed the exit hint, taken from System.currentTimeMillis;
     * onBackPressed reads and resets it.
     */
    private long exist = 0;

    public static final String SNLOGIN_FRAGMENT_TAG = "mainac_snlofin_manager_fg";

    public static final String DATA_FRAGMENT_TAG = "mainac_data_manager_fg";

    public static final String DEVICE_MANAGER_FRAGMENT_TAG = "mainac_device_manager_fg";
    public static final String DIRECT_FRAGMENT_TAG = "mainac_direct_manager_fg";
    public static final String PLAYBACK_FRAGMENT_TAG = "mainac_playback_manager_fg";
    public static final String DEMO_FRAGMENT_TAG = "mainac_demo_manager_fg";

    public static final String VR_FRAGMENT_TAG = "mainac_vr_manager_fg";

    public static final String IMAGE_FRAGMENT_TAG = "mainac_image_manager_fg";
    public static final String PREW_VIDEO_FRAGMENT_TAG="mainac_prewvideo_fg";
    private VersionBean versionInfo;

    public static final String ACTION = "com.pellarel.brodcast";

    public static final String OrginAction = "com.pellarel.orign";

    private DrawerLayout drawerLayout;
    private AppSettingPopup pop;

    private BaseFragment mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0);
        setFragmentSwitchMode(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        StartPageHandle.getInstance().destroy();
        mContent=new MainMenuFragment();

        StringCache.getInstance().queryCache("checkVersion", "").equals(getCurrData());

        drawerLayout = findViewById(R.id.drawerlayout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                int mMenuWidth = drawerView.getWidth();
                // 每次滑动偏移距离
                int offset = (int) (mMenuWidth * slideOffset);
                // Shifts the first child, the content, by the drawer's visible width. For example,
                // a 300 px drawer at slideOffset 0.5 moves the content 150 px, and at 0 the
                // content is back in place.
                MainActivity.this.drawerLayout.getChildAt(0).setTranslationX(offset);
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // The open and close events reach the current content fragment only when it is a
                // BaseFragment; any other fragment, or none, gets nothing.
                Fragment fragment = getContentFragment();
                if (fragment != null && fragment instanceof BaseFragment){
                    ((BaseFragment) fragment).onDrawerOpened();
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                Fragment fragment = getContentFragment();
                if (fragment != null && fragment instanceof BaseFragment){
                    ((BaseFragment) fragment).onDrawerClosed();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // Without the stored agreement value, the agreement screen opens and no permission request
        // is made here; isFirstEnter stays true, so the onResume that follows makes the request.
        if (!"agree_start_sure".equals(StringCache.getInstance().queryCache("key_agree_start_app", ""))) {
            Intent intent = new Intent(this, FirstAgreeActivity.class);
            startActivity(intent);
        } else {
            // Request code 112 is the one onRequestPermissionsResult checks; the success callback
            // runs init directly.
            if(isFirstEnter){
                MyPermissionUtils.checkAndRequestMorePermissions(this, permissions, 112, new MyPermissionUtils.PermissionRequestSuccessCallBack() {
                    @Override
                    public void onHasPermission() {
                        init();
                    }
                });
            }
            // Cleared here so that the onResume following onCreate does not request a second time.
            isFirstEnter = false;
        }
    }

    /**
     * Field initialisers run before onCreate, so this is true on entry even though it is declared
     * below its first use.
     */
    private boolean isFirstEnter = true;

    @Override
    protected void onResume() {
        super.onResume();
        if(isFirstEnter){
            MyPermissionUtils.checkAndRequestMorePermissions(this, permissions, 112, new MyPermissionUtils.PermissionRequestSuccessCallBack() {
                @Override
                public void onHasPermission() {
                    init();
                }
            });
        }
        isFirstEnter = false;
    }

    @Override
    public void showFragment(String tag) {
        // The fragment switch happens only once StartPageHandle reports complete, but the drawer
        // is closed either way.
        if (StartPageHandle.getInstance().isComplete()){
            super.showFragment(tag);
        }
        if (drawerLayout != null){
            drawerLayout.closeDrawer(Gravity.START, true);
        }
    }

    @Override
    public void bindServiceSuccess() {
        // If no service is returned, nothing happens; otherwise time computing is switched on.
        SystemEventService service = getSystemEventService();
        if (service != null){
            service.setTimeCompute(true);
        }
    }

    public void openMenu() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    public int getFramentLayoutID(String fragmentTag) {
        // The main menu tag maps to 0 rather than a container id; every other tag goes into
        // fg_content.
        if(MAIN_MENU_FRAGMENT_TAG.equals(fragmentTag))
            return 0;
        return R.id.fg_content;
    }

    @Override
    public void addFragment() {
        // Base registrations run first, then each tag here is bound to its fragment class for
        // showFragment to use.
        super.addFragment();
        addFragment(MAIN_MENU_FRAGMENT_TAG, MainMenuFragment.class);
        addFragment(PREW_VIDEO_FRAGMENT_TAG, PrewVideoFragment.class);
        addFragment(DEVICE_MANAGER_FRAGMENT_TAG, DeviceManagerFragment.class);
        addFragment(DEMO_FRAGMENT_TAG, DemoFragment.class);
        addFragment(PLAYBACK_FRAGMENT_TAG, PlaybackFragment.class);
        addFragment(VR_FRAGMENT_TAG, PanoramicVRFragment.class);
        addFragment(SNLOGIN_FRAGMENT_TAG, SnLoginFragment.class);
    }


    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change closes the drawer 500 ms later, animated.
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawer(Gravity.START, true);
            }
        }, 500);
        // Portrait unlocks the drawer and landscape locks it closed; any other orientation leaves
        // the lock mode as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }



    @SuppressLint("SimpleDateFormat")
    private String getCurrData(){

        // Pattern yyyy-MM-dd in the default locale and time zone, giving a day-level string that
        // is also printed to standard output.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        String data=format.format(new Date(System.currentTimeMillis()));

        System.out.println("current data is "+data);
        return data;
    }

    @Override
    public void onBackPressed() {
        // Because exist starts at 0, the first press always shows the hint. A second press within
        // 2000 ms exits, while a later one shows the hint again and restarts the window.
        if ((System.currentTimeMillis() - exist) > 2000) {
            ToastUtils.ToastMessage(this, getString(R.string.twopress));
            exist = System.currentTimeMillis();
        } else {
            exitApp();
        }
    }

    private boolean isInit = false;

    private void init() {
        // init can be reached from the permission callback, from onRequestPermissionsResult and
        // from doAction; this flag makes every call after the first return at once.
        if (isInit)
            return;
        isInit = true;

        FileManager.initDir();

        // A missing value reads as "0" and parses to 0, so the first launch never clears the
        // cache; a stored value that is not a number makes Long.parseLong throw
        // NumberFormatException.
        long lsatStartTime = Long.parseLong(StringCache.getInstance().queryCache("last_start_time", "0"));

        // 24*60*60*1000 = 86,400,000, one day in milliseconds. For example, a start 90,000,000
        // after the stored one clears the image cache, while one 80,000,000 after does not.
        if (lsatStartTime != 0 && TimeUtils.getCurrentTime() - lsatStartTime >= 24 * 60 * 60 * 1000){
            GlideCacheUtil.getInstance().clearImageAllCache(this);
            KLog.getInstance().e("距离上次启动大于一天，清除缓存").print();
        }else {
            KLog.getInstance().e("距离上次启动小于一天，不清除缓存").print();
        }
        // Written on every init, so the next launch measures from this start.
        StringCache.getInstance().addCache("last_start_time", String.valueOf(TimeUtils.getCurrentTime()));

    }

    /**
     * Only storage write access is requested, always under request code 112.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 112 leads to init, and only when the grant results report success.
        if(requestCode == 112){
            if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                init();
            }
        }
    }

    @Override
    public boolean hasFragment() {
        return true;
    }

    @Override
    public void doAction(int action) {
        super.doAction(action);
        // Action 1 runs init only if storage permission is held at that moment.
        if (action == 1) {
            if (MyPermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                init();
            }
        }
    }
}
