/*
 * Application class that starts the app's libraries at process launch and keeps a list of open
 * activities. onCreate starts the ad SDK, then registers six worker classes with BitdogInterface
 * before calling its init with a SQLiteHelper. It then sets up the native player bridge, seeds an
 * empty login user id, prepares file directories, starts sharing support and fills the
 * pull-to-refresh labels. The activity list holds only soft references, so it never keeps a screen
 * alive. addActivity, hasMain, destoryActivity and exit all read or edit it, and exit finishes
 * every activity still reachable.
 */
package com.xc.hdscreen.base;

import android.app.Activity;
import android.content.res.Configuration;

import com.adhub.ads.AdHubs;
import com.adhub.ads.AdhubCustomController;
import com.gzch.lsplat.third.ShareSDKHandle;
import com.gzch.lsplat.third.ThirdWork;
import com.gzch.lsplat.third.WebLoginOrPayWork;
import com.gzch.lsplat.work.WebDeviceDetailWork;
import com.gzch.lsplat.work.WebDeviceWork;
import com.gzch.lsplat.work.Work;
import com.gzch.lsplat.work.db.SQLiteHelper;
import com.gzch.lsplat.work.file.FileManager;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.DeviceWorker;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.xc.hdscreen.R;
import com.xc.hdscreen.context.SysApplication;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.utils.MyUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyApplication extends SysApplication {

    private static final String TAG = "MyApplication";
    //保存应用程序当前的所有Activity的列表，供退出程序的时候使用
    private List<SoftReference<Activity>> activitys = new ArrayList<SoftReference<Activity>>();

    @Override
    public void onCreate() {
        super.onCreate();
        initAD();
        KLog.getInstance().d("onCreate running.").tag(TAG).print();
        BitdogInterface.getInstance().registeredWorker(Work.class);
        BitdogInterface.getInstance().registeredWorker(WebDeviceWork.class);
        BitdogInterface.getInstance().registeredWorker(DeviceWorker.class);
        BitdogInterface.getInstance().registeredWorker(WebDeviceDetailWork.class);
        BitdogInterface.getInstance().registeredWorker(WebLoginOrPayWork.class);
        BitdogInterface.getInstance().registeredWorker(ThirdWork.class);
        BitdogInterface.getInstance().init(this, new SQLiteHelper(this));
        NativeMediaPlayer.JniInitClassToJni();
        // Sets login_user_id to an empty string at every launch.
        StringCache.getInstance().addCache("login_user_id", "");
        FileManager.initDir();
        ShareSDKHandle.init(this);
        //初始化Refresh的几个状态
        setString();
    }

    /**
     * 初始化广告的一些参数
     */
    private void initAD() {
        // Every capability callback returns true, so the ad SDK may use Wi-Fi state, phone state,
        // location, OAID and GAID.
        AdHubs.init(this, "YOUR_ADHUB_APP_ID", new AdhubCustomController() {
            @Override
            public boolean isCanUseWifiState() {
                return true;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return true;
            }

            @Override
            public boolean isCanUseLocation() {
                return true;
            }

            @Override
            public boolean isCanUseOaid() {
                return true;
            }

            @Override
            public boolean isCanUseGaid() {
                return true;
            }
        });
    }

    private void setlanguage() {
        try {
            // The default "-1" means no language was chosen. A stored value that is not an integer
            // throws NumberFormatException, which is caught and printed, leaving the language
            // unchanged.
            String s = StringCache.getInstance().queryCache("language_key", "-1");
            int languageIndex = Integer.parseInt(s);
            if (languageIndex != -1) {
                StringCache.getInstance().addCache("language_key", String.valueOf(languageIndex));
                MyUtils.setLanguage(this, languageIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //设置刷新框架的状态
    private void setString() {
        // These labels are static fields, so one assignment serves every refresh header and
        // footer. Each string comes from the resources in effect when onCreate runs.
        ClassicsHeader.REFRESH_HEADER_PULLDOWN = getString(R.string.pull_down_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.refreshing);
        ClassicsHeader.REFRESH_HEADER_LOADING = getString(R.string.loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.release_to_refresh);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.refresh_complete);
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.refresh_failed);
        ClassicsHeader.REFRESH_HEADER_LASTTIME = getString(R.string.last_update);

        ClassicsFooter.REFRESH_FOOTER_PULLUP = getString(R.string.pull_up_load);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.realse_load);
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = getString(R.string.refreshing);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.load_complete);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.load_failed);
        ClassicsFooter.REFRESH_FOOTER_ALLLOADED = getString(R.string.load_all);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KLog.getInstance().d("onConfigurationChanged running.").tag(TAG).print();
    }


    //添加一个Activity到Activitys里．如果此Activity已经存在了就重置其位置到最后面.
    public void addActivity(Activity activity) {
        // Uses manual indices because the list can shrink during the walk.
        int i = 0;
        int size = activitys.size();
        while (i < size) {
            SoftReference<Activity> refer = activitys.get(i);
            Activity a = refer.get();
            if (a == null) {
                // Removing a cleared entry shifts the next one into slot i. Decrementing i here
                // and incrementing it below examines that slot again, and size tracks the shorter
                // list.
                activitys.remove(refer);
                --i;
                --size;
            } else if (a == activity) {
                // A match is swapped with the last element rather than moved. With [A, B, C],
                // adding A gives i=0 and size 2, so the list becomes [C, B, A]: C takes A's old
                // slot.
                if (i != (--size))
                    Collections.swap(activitys, i, size);
                return;
            }
            ++i;
        }
        // An activity not found in the list is appended as a new soft reference.
        activitys.add(new SoftReference<Activity>(activity));
    }

    /**
     * 是否存在MainActivity
     */
    public boolean hasMain() {
        int size = activitys.size();
        Activity activity;
        for (int i = 0; i < size; i++) {
            SoftReference<Activity> refer = activitys.get(i);
            activity = refer.get();
            // Compares the exact class, so a subclass of MainActivity does not count.
            if (activity != null && activity.getClass() == MainActivity.class) {
                return true;
            }
        }
        return false;
    }

    /**
     * 销毁一个activity
     */
    public void destoryActivity(Activity activity) {
        int size = activitys.size();
        Activity a;
        for (int i = 0; i < size; i++) {
            SoftReference<Activity> refer = activitys.get(i);
            a = refer.get();
            // Removes only the first entry for this exact instance. Cleared entries are left in
            // place, and an activity not in the list is a no-op.
            if (a != null && a == activity) {
                activitys.remove(refer);
                return;
            }
        }
    }


    //退出程序的时候，调用到的
    public void exit() {
        // Finishes each activity still reachable but leaves the list unchanged.
        for (SoftReference<Activity> refer : activitys) {
            Activity activity = refer.get();
            if (activity != null) activity.finish();
        }
    }

    // The older screens' exit: their activities are in this list too, as addActivity is overridden.
    @Override
    public void exist() {
        exit();
    }

}
