/*
 * Side menu of the main screen, showing login state (user name and avatar), the app version, and
 * entries that switch the content through showFragment(tag). Login state is read from
 * BitdogInterface's "islogin" string and "userInfo" object in onResume and onShow. Logging out
 * writes "false" to "islogin" and to the "exit_login_status" cache, then sends command 2027.
 * showFg moves the highlight with chooseBackup and turns sensor rotation on for preview, playback
 * and VR, and off with portrait lock for the rest. Some switches are delayed through a main-looper
 * handler whose callbacks are cleared in onDestroyView.
 */
package com.xc.hdscreen.ui.fragement;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.gzch.lsplat.work.mode.UserInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.views.CircleImageView;
import com.xc.hdscreen.utils.ScreenOrientationUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.pop.LoginOutPop;

public class MainMenuFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Both constants hold resource ids, not text; they are resolved through setText or getString.
     */
    private static final int defaultUserName = R.string.please_login;
    private static final int versionFormatStr = R.string.version;
    private TextView version;
    private TextView user_name;
    private CircleImageView head_img;
    private ImageView noneImg;
    /**
     * The currently highlighted menu entry; it is null until the first showFg call and is used to
     * un-highlight that entry on the next switch.
     */
    private TextView chooseBackup;
    /**
     * The cast assumes the host activity is a MainActivity; any other host throws
     * ClassCastException in onCreateView.
     */
    private MainActivity context;
    private LoginOutPop logoutDialog;
    /**
     * Bound to the main looper, so its delayed switches run on the UI thread.
     */
    private android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View ret = inflater.inflate(R.layout.main_menu_fg_layout, null);
        head_img = (CircleImageView) ret.findViewById(R.id.head_img);
        version = (TextView) ret.findViewById(R.id.version);
        user_name = (TextView) ret.findViewById(R.id.user_name);
        noneImg = (ImageView) ret.findViewById(R.id.none_img);
        context = (MainActivity) getActivity();
        // When not logged in, command 2027 is sent, the same call the logout paths make.
        if (!"true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            BitdogInterface.getInstance().exec(2027, "", 2);
        }
        ret.findViewById(R.id.head_img_layout).setOnClickListener(this);
        ret.findViewById(R.id.logout).setOnClickListener(this);
        ret.findViewById(R.id.prew_video).setOnClickListener(this);
        ret.findViewById(R.id.playback).setOnClickListener(this);
        ret.findViewById(R.id.dev_manager).setOnClickListener(this);
        ret.findViewById(R.id.direct).setOnClickListener(this);
        ret.findViewById(R.id.img_manager).setOnClickListener(this);
        ret.findViewById(R.id.vr).setOnClickListener(this);
        ret.findViewById(R.id.serial_login).setOnClickListener(this);
        ret.findViewById(R.id.demo).setOnClickListener(this);
        ret.findViewById(R.id.dataStatis).setOnClickListener(this);
        // The preview entry is selected first, which also starts automatic rotation.
        showFg("mainac_prewvideo_fg", (TextView) ret.findViewById(R.id.prew_video));
        // The popup is built once and reused; its confirm button runs the logout sequence below.
        logoutDialog = (LoginOutPop) new LoginOutPop(getContext()).createPopup();
        logoutDialog.setContentText(getString(R.string.logout));
        logoutDialog.sureTextOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared first, so that later checks in onResume, onShow and onClick
                // all see the logged-out state.
                BitdogInterface.getInstance().putData("islogin", "false");
                StringCache.getInstance().addCache("exit_login_status", "false");
                BitdogInterface.getInstance().exec(2027, "", 2);
                headWidthHeight(false);
                user_name.setText(defaultUserName);
                logoutDialog.dismiss();
            }
        });
        return ret;
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onResume() {
        super.onResume();
        // The display name prefers subName, then email, then empty text; for example, an empty
        // subName with email "a@b" shows "a@b".
        if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            UserInfo userInfo1 = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
            if (userInfo1 != null) {
                if (!TextUtils.isEmpty(userInfo1.getSubName())) {
                    user_name.setText(userInfo1.getSubName());
                } else if (!TextUtils.isEmpty(userInfo1.getEmail())) {
                    user_name.setText(userInfo1.getEmail());
                } else {
                    user_name.setText("");
                }
                Glide.with(getActivity()).load(userInfo1.getUserIconPath()).into(head_img);
                headWidthHeight(true);
            } else {
                BitdogInterface.getInstance().putData("islogin", "false");
                headWidthHeight(false);
                user_name.setText(defaultUserName);
            }
        } else {
            headWidthHeight(false);
            user_name.setText(defaultUserName);
        }
        // Fills the version resource's format with the installed versionName from getversion.
        version.setText(String.format(getResources().getString(versionFormatStr), getversion()));
    }

    /**
     * true hides the placeholder image so the loaded avatar shows; false clears the avatar to
     * transparent and shows the placeholder.
     */
    private void headWidthHeight(boolean flag) {
        if (flag) {
            noneImg.setVisibility(View.GONE);
        } else {
            head_img.setImageResource(R.color.transparent);
            noneImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing for an empty tag or a null view. Otherwise it sets rotation for the tag, shows
     * the fragment, moves the highlight, and remembers v.
     */
    private void showFg(String tag, TextView v) {
        if (TextUtils.isEmpty(tag) || v == null) {
            return;
        }
        // Only the preview, playback and VR tags let the screen follow the sensor. Every other tag
        // stops the rotation helper and locks the activity to portrait.
        if ("mainac_prewvideo_fg".equals(tag)||"mainac_playback_manager_fg".equals(tag)||"mainac_vr_manager_fg".equals(tag)) {
            ScreenOrientationUtil.getInstance().start(getActivity());
        }else{
            ScreenOrientationUtil.getInstance().stop();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        showFragment(tag);
        // The previous entry is reset to the unselected background and text colour.
        if (chooseBackup != null) {
            chooseBackup.setBackgroundResource(R.color.choose_false);
            chooseBackup.setTextColor(getResources().getColor(R.color.text_choose_false));
            ViewGroup group = (ViewGroup) chooseBackup.getParent();
            // A parent with exactly two children has its second child treated as a selection
            // marker: it is hidden for the old entry and shown for the new one.
            if (group != null && group.getChildCount() == 2) {
                View guide = group.getChildAt(1);
                guide.setVisibility(View.GONE);
            }
        }
        v.setBackgroundResource(R.color.choose_true);
        v.setTextColor(getResources().getColor(R.color.text_choose_true));
        ViewGroup group = (ViewGroup) v.getParent();
        if (group != null && group.getChildCount() == 2) {
            View guide = group.getChildAt(1);
            guide.setVisibility(View.VISIBLE);
        }
        chooseBackup = v;
    }

    /**
     * Reads the app's own PackageInfo, so the lookup normally succeeds; if the name is not found
     * it prints the trace and returns null.
     */
    public String getversion() {
        PackageManager manager = getContext().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getContext().getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.direct:
                showFg("mainac_direct_manager_fg", (TextView) v);
                break;
            case R.id.logout_cancel:
                logoutDialog.dismiss();
                break;
            case R.id.head_img_layout:
                if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                    UserInfo userInfo = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
                    // The logged-in path passes the stored user's email to the mine screen; the
                    // logged-out path passes an empty string.
                    Action.startMineActivity(getContext(), userInfo.getEmail());
                } else {
                    Action.startMineActivity(getContext(), "");
                }
                break;
            case R.id.logout:
                if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                    // The logout confirmation is shown only when logged in, centred over the
                    // window that holds user_name; otherwise a toast says no one is logged in.
                    logoutDialog.showAtLocation(user_name,Gravity.CENTER,0,0);
                } else {
                    ToastUtils.ToastMessage(getContext(), getString(R.string.no_login));
                }
                break;
            case R.id.playback:
                if (handler != null) {
                    // Playback and preview switch after an 80 ms delay and VR after 50 ms. The
                    // posted runnable keeps a reference to the clicked view v.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFg("mainac_playback_manager_fg", (TextView) v);
                        }
                    }, 80);
                } else {
                    showFg("mainac_playback_manager_fg", (TextView) v);
                }
                break;
            case R.id.prew_video:
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFg("mainac_prewvideo_fg", (TextView) v);
                        }
                    },80);
                } else {
                    showFg("mainac_prewvideo_fg", (TextView) v);
                }
                break;
            case R.id.img_manager:
                showFg("mainac_image_manager_fg", (TextView) v);
                break;
            case R.id.vr:
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFg("mainac_vr_manager_fg", (TextView) v);
                        }
                    }, 50);
                } else {
                    showFg("mainac_vr_manager_fg", (TextView) v);
                }
                break;
            case R.id.serial_login:
                showFg("mainac_snlofin_manager_fg", (TextView) v);
                break;
            case R.id.dev_manager:
                showFg("mainac_device_manager_fg", (TextView) v);
                break;
            case R.id.demo:
                showFg("mainac_demo_manager_fg", (TextView) v);
                break;
            // Runs the same logout steps as the popup's confirm listener, in the same order.
            case R.id.sure_logout:
                BitdogInterface.getInstance().putData("islogin", "false");
                StringCache.getInstance().addCache("exit_login_status", "false");
                BitdogInterface.getInstance().exec(2027, "", 2);
                headWidthHeight(false);
                user_name.setText(R.string.please_login);
                logoutDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Unlike onResume, this shows only the email, and it leaves the name and avatar unchanged
        // when "islogin" is "true" but userInfo is missing.
        if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            UserInfo userInfo1 = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
            if (userInfo1 != null) {
                user_name.setText(userInfo1.getEmail());
                Glide.with(getActivity()).load(userInfo1.getUserIconPath()).into(head_img);
                headWidthHeight(true);
            }
        } else {
            headWidthHeight(false);
            user_name.setText(R.string.please_login);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void onDestroyView() {
        // Drops pending delayed menu switches so they do not run against views being torn down.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Asks the host to show the "menu" fragment before the normal configuration handling runs.
        showFragment("menu");
        super.onConfigurationChanged(newConfig);
    }
}
