/*
 * Drives a panoramic VR player screen: a VRView plays the chosen devices while two rows of mode
 * buttons, a bottom bar and several popups steer it. Clicks go through onClick into VRView calls
 * such as vrModeSwitch, switchStream and closePlayChoose. VRView reports back through the
 * PageListener callbacks, which post their UI updates through BitdogInterface and keep onPlay, the
 * shared play state that gates recording, screenshots, stream switching and talk. EventBus
 * delivers SystemEventService time and flow notices to tips and command results to changeDvicePwd;
 * init registers the subscription and onDestroy ends it. A failed play check opens an account
 * popup whose input is sent as command 2036, or as 2048 for direct devices.
 */
package com.xc.hdscreen.ui.fragement;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.gzch.lsplat.work.mode.DirectInfo;
import com.gzch.lsplat.work.mode.EqupInfo;
import com.gzch.lsplat.work.mode.ImageInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.player.bean.TVideoFile;
import com.pellarel.player.utils.FileUtil;
import com.player.view.PlayerView;
import com.player.view.ScrollPagePlayerView;
import com.player.view.VRView;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.service.SystemEventService;
import com.xc.hdscreen.ui.activity.AddDevicePlayActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.dialog.AgreementPopUtils;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ButtonUtils;
import com.xc.hdscreen.utils.ScreenOrientationUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.pop.AccountPopup;
import com.xc.hdscreen.widget.pop.AppSettingPopup;
import com.xc.hdscreen.widget.pop.ChangeStreamPopup;
import com.xc.hdscreen.widget.pop.TalkPopup;
import com.xc.hdscreen.widget.pop.TimeFlowTipsPop;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts both as the click listener for its own buttons and the stream popup items, and as the
 * PageListener that VRView calls back.
 */
public class PanoramicVRFragment extends BaseFragment implements View.OnClickListener , PlayerView.PageListener {

    private static final int AGREE_REQUEST_CODE = 739;
    /**
     * status1 and status2 swap which of topHang and sideHang is visible, and with it whether the
     * thang or the shang buttons count as active; setClickMode sets the highlighted or normal icon
     * on each of these buttons.
     */
    private ImageView status2, leftImgArrow, thang1,
            thang2,
            thang3,
            thang4,
            thang5,
            thang6,
            shang1,
            shang2,
            status1,
            rightAmgArrow;
    private TextView videoVr, screenVr, muteVr, closeVr, carouselVr, mFlunt;
    /**
     * nitialState is 2 while a thang mode is active and 1 while a shang mode is. currSelect names
     * the chosen button: 1 is thang2 and 2 is thang1, 3 to 6 are thang3 to thang6, and 7 and 8 are
     * shang1 and shang2. Its start value of 1 matches the thang2 highlight that init applies.
     */
    private int nitialState = 1, currSelect = 1;
    private boolean isCarousel = false,vrTag = false;
    private LinearLayout topHang, sideHang;
    private LinearLayout bottomView;
    private VRView scrollPagePlayView;
    /**
     * Request code shared by addClick, which starts AddDevicePlayActivity, and onActivityResult,
     * which reads the chosen devices back.
     */
    private static final int requestCode = 93;
    /**
     * width is the display width read in init and split into five button widths. onPlay is the
     * last play state from chooseIsPlaying, tested with ScrollPagePlayerView.checkPlaying and
     * checkDefault, and reset to 0 by the close button and by allPlayStatus(false).
     */
    private int width, height, adapterPosition, onPlay = 0;
    /**
     * One LayoutParams object, taken from videoVr, is shared by the five bottom buttons and handed
     * to ChangeStreamPopup, so changing its width resizes all of them.
     */
    private ViewGroup.LayoutParams layoutParams;
    private LinearLayout status;
    private Context context;
    private TextView bdResolutionText, hdResolutionText, fluResolutionText;
    private TitleView vrTitle;
    //切流
    public ChangeStreamPopup popup;
    /**
     * Set only by doAction(5), after RECORD_AUDIO has been requested with that code; a press on
     * the talk button opens talk only once this is true.
     */
    private boolean hasVoicePermiss = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup contain, @Nullable Bundle savedInstanceState) {
        // The view comes from init rather than from the inflater passed in, so this one call also
        // registers with EventBus and creates the tip popups and the handler.
        return init(R.layout.fragment_vr_layout);
    }

    public TitleView getTitleView() {
        return vrTitle;
    }

    /**
     * talkImg is the push-to-talk button and talkPopup is created on its first touch;
     * showAccountPop builds a new accountPopup for each failed play check it accepts.
     */
    private TextView talkImg;
    private TalkPopup talkPopup;
    public AccountPopup accountPopup;

    public View init(int layoutId) {
        setShowing(true);
        View inflate = View.inflate(getContext(), layoutId, null);
        // Paired with the unregister call in onDestroy; init must run only once per instance.
        EventBus.getDefault().register(this);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The full display width in pixels; setBottomNum divides it by five, so 1080 px gives 216
        // px per bottom button.
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        vrTitle = inflate.findViewById(R.id.vr_title);
        vrTitle.setTitle(R.string.vr);
        vrTitle.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);

        // Opens the side menu only when the host is MainActivity; any other host ignores the tap.
        vrTitle.setLeftButtonOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.openMenu();
                }
            }
        });
        context = getActivity();

        // initView must run before the visibility and setClickMode calls below, because those
        // calls use the views it looks up.
        initView(inflate);
        // Start in the top-row layout: setClickMode(2) highlights thang2, nitialState becomes 2,
        // and setClickMode(0X09), which is 9, highlights status1. currSelect keeps its initial 1,
        // which stands for thang2.
        sideHang.setVisibility(View.GONE);
        rightAmgArrow.setVisibility(View.GONE);
        topHang.setVisibility(View.VISIBLE);
        leftImgArrow.setVisibility(View.VISIBLE);
        setClickMode(2);
        nitialState = 2;
        setClickMode(0X09);
        // Time tip: cancel turns off the service's time counting, dismisses the tip and restarts
        // ScreenOrientationUtil, which tips stop while shown; sure does the same and also closes
        // all playback.
        timeTipsPop = ((TimeFlowTipsPop) new TimeFlowTipsPop(getContext()).createPopup());
        timeTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    systemEventService.setTimeCompute(false);
                }
                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        timeTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    systemEventService.setTimeCompute(false);
                }
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.closeAll();
                }
                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });

        // Flow tip: cancel clears the service's flow-tip flag. Sure closes playback, also closes a
        // showing time tip with time counting switched off, then sets the flow-tip flag back to
        // true.
        flowTipsPop = ((TimeFlowTipsPop) new TimeFlowTipsPop(getContext()).createPopup());
        flowTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    systemEventService.setNeedTipsFlow(false);
                }
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        flowTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.closeAll();
                }

                if (timeTipsPop != null && timeTipsPop.isShowing()) {
                    SystemEventService systemEventService1 = getSystemEventService();
                    if (systemEventService1 != null) {
                        systemEventService1.setTimeCompute(false);
                    }
                    timeTipsPop.setContentText("");
                    timeTipsPop.dismiss();
                    ScreenOrientationUtil.getInstance().start(getActivity());
                }

                SystemEventService systemEventService2 = getSystemEventService();
                if (systemEventService2 != null) {
                    systemEventService2.setNeedTipsFlow(true);
                }
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        // Bound to the Looper of the thread running init; openTalkRunnable and timerRunnable are
        // posted here and so run on that thread.
        handler = new Handler(Looper.myLooper());
        return inflate;
    }

    /**
     * Handles SystemEventService notices. Command 0x335 drives timeTipsPop and 0x1c0 drives
     * flowTipsPop, with getValue formatted into the tip text. A positive value shows or refreshes
     * the tip, and zero or less closes it and all playback. The work is posted through
     * BitdogInterface and checks isShowing again there, because the fragment may be hidden by the
     * time it runs.
     */
    @Subscribe
    public void tips(SystemEventService.NotifyTips notifyTips) {
        if (notifyTips == null || !isShowing()) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing()) {
                    return;
                }

                // When checkDefault accepts the current onPlay, no tip is shown: 0x335 switches
                // time counting off, 0x1c0 sets the flow flag, and any open tip is cleared and
                // dismissed.
                if (ScrollPagePlayerView.checkDefault(onPlay)) {
                    if (notifyTips.getCmd() == 0x335) {
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setTimeCompute(false);
                        }
                    }
                    if (notifyTips.getCmd() == 0x1c0) {
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setNeedTipsFlow(true);
                        }
                    }

                    if (flowTipsPop != null && flowTipsPop.isShowing()) {
                        flowTipsPop.setContentText("");
                        flowTipsPop.dismiss();
                        ScreenOrientationUtil.getInstance().start(getActivity());
                    }

                    if (timeTipsPop != null && timeTipsPop.isShowing()) {
                        timeTipsPop.setContentText("");
                        timeTipsPop.dismiss();
                        ScreenOrientationUtil.getInstance().start(getActivity());
                    }
                    return;
                }

                int value = notifyTips.getValue();
                if (notifyTips.getCmd() == 0x335) {
                    if (value > 0) {
                        if (timeTipsPop != null) {
                            // getString throws once the fragment is detached from its context; the
                            // notice is then dropped without touching the popup.
                            try {
                                timeTipsPop.setContentText(getString(R.string.time_after, value));
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            // The tip is shown once and later notices only update its text.
                            // ScreenOrientationUtil stays stopped while the tip is up, and each
                            // dismissal path starts it again.
                            if (!timeTipsPop.isShowing()) {
                                ScreenOrientationUtil.getInstance().stop();
                                timeTipsPop.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                            }
                        }
                    } else {
                        // A non-positive value stops time counting, closes the tip and calls
                        // closeAll on the VRView.
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setTimeCompute(false);
                        }
                        if (timeTipsPop != null) {
                            timeTipsPop.setContentText("");
                            timeTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }
                        if (scrollPagePlayView != null) {
                            scrollPagePlayView.closeAll();
                        }
                    }

                    return;
                }

                if (notifyTips.getCmd() == 0x1c0) {
                    if (value > 0) {
                        if (flowTipsPop != null) {
                            try {
                                // The text gets the getFlow byte count formatted as a file size,
                                // for example 1536 bytes as about 1.5 kB, followed by the value.
                                flowTipsPop.setContentText(getString(R.string.flow_after, Formatter.formatFileSize(getContext(), notifyTips.getFlow()), value));
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            if (!flowTipsPop.isShowing()) {
                                ScreenOrientationUtil.getInstance().stop();
                                flowTipsPop.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                            }
                        }
                    } else {
                        // Non-positive flow value: the flow flag goes back to true, a showing time
                        // tip is closed with time counting off, the flow tip is closed, and all
                        // playback stops.
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setNeedTipsFlow(true);
                        }
                        if (timeTipsPop != null && timeTipsPop.isShowing()) {
                            if (systemEventService != null) {
                                systemEventService.setTimeCompute(false);
                            }
                            timeTipsPop.setContentText("");
                            timeTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }
                        if (flowTipsPop != null) {
                            flowTipsPop.setContentText("");
                            flowTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }
                        if (scrollPagePlayView != null) {
                            scrollPagePlayView.closeAll();
                        }
                    }
                    return;
                }
                if (notifyTips.getValue() == 4) {
                    return;
                }
            }
        }, 3);
    }

    public VRView getScrollPagePlayView() {
        return scrollPagePlayView;
    }

    /**
     * Looks up every control, makes this fragment the click listener and the VRView page listener,
     * sizes the bottom bar and installs the talk touch handler.
     */
    private void initView(View rootView) {
        thang1 = (ImageView) rootView.findViewById(R.id.thang1);
        thang2 = (ImageView) rootView.findViewById(R.id.thang2);
        thang3 = (ImageView) rootView.findViewById(R.id.thang3);
        thang4 = (ImageView) rootView.findViewById(R.id.thang4);
        thang5 = (ImageView) rootView.findViewById(R.id.thang5);
        thang6 = (ImageView) rootView.findViewById(R.id.thang6);
        topHang = (LinearLayout) rootView.findViewById(R.id.top_hang);
        shang1 = (ImageView) rootView.findViewById(R.id.shang1);
        shang2 = (ImageView) rootView.findViewById(R.id.shang2);
        sideHang = (LinearLayout) rootView.findViewById(R.id.side_hang);
        status1 = (ImageView) rootView.findViewById(R.id.status1);
        leftImgArrow = (ImageView) rootView.findViewById(R.id.left_img_arrow);
        status2 = (ImageView) rootView.findViewById(R.id.status2);
        rightAmgArrow = (ImageView) rootView.findViewById(R.id.right_img_arrow);
        status = (LinearLayout) rootView.findViewById(R.id.status);
        videoVr = (TextView) rootView.findViewById(R.id.video_vr);
        screenVr = (TextView) rootView.findViewById(R.id.screen_vr);
        muteVr = (TextView) rootView.findViewById(R.id.mute_vr);
        closeVr = (TextView) rootView.findViewById(R.id.close_vr);
        carouselVr = (TextView) rootView.findViewById(R.id.carousel_vr);
        bottomView = (LinearLayout) rootView.findViewById(R.id.bottom_view);
        talkImg = (TextView) rootView.findViewById(R.id.talk_vr);
        mFlunt = rootView.findViewById(R.id.flunt);
        scrollPagePlayView = (VRView) rootView.findViewById(R.id.vr_playview);
        // From here on VRView reports stream, recording, play, volume, error and talk changes to
        // the PageListener methods below.
        scrollPagePlayView.setPageListener(this);
        setBottomNum();
        thang1.setOnClickListener(this);
        thang2.setOnClickListener(this);
        thang3.setOnClickListener(this);
        thang4.setOnClickListener(this);
        thang5.setOnClickListener(this);
        thang6.setOnClickListener(this);
        shang1.setOnClickListener(this);
        shang2.setOnClickListener(this);
        status1.setOnClickListener(this);
        status2.setOnClickListener(this);
        videoVr.setOnClickListener(this);
        screenVr.setOnClickListener(this);
        muteVr.setOnClickListener(this);
        closeVr.setOnClickListener(this);
        carouselVr.setOnClickListener(this);
        mFlunt.setOnClickListener(this);
        initOnTouch();
    }

    /**
     * Created at the end of init; only touch and talk callbacks use it, and those arrive after
     * init returns.
     */
    private Handler handler;
    /**
     * Delayed talk start posted by the touch handler. It checks checkPlaying again when it runs,
     * so if playback closed during the delay, openTalk is skipped.
     */
    private Runnable openTalkRunnable = new Runnable() {
        @Override
        public void run() {
            if (ScrollPagePlayerView.checkPlaying(onPlay) && scrollPagePlayView != null) {
                scrollPagePlayView.openTalk();
            }
        }
    };

    /**
     * Hides the carousel button and gives each of the five remaining bottom buttons a fifth of the
     * screen width. It runs again after the thang and shang mode changes, which hides the carousel
     * each time.
     */
    private void setBottomNum() {
        layoutParams = videoVr.getLayoutParams();
        carouselVr.setVisibility(View.GONE);

        layoutParams.width = width / 5;
        videoVr.setLayoutParams(layoutParams);
        screenVr.setLayoutParams(layoutParams);
        muteVr.setLayoutParams(layoutParams);
        closeVr.setLayoutParams(layoutParams);
        talkImg.setLayoutParams(layoutParams);
    }

    /**
     * Single click dispatcher for the layout buttons and the stream popup items. Most mode cases
     * do nothing when their button is already selected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // bd_resolution maps to stream 1, hd_resolution to 0 and flu_resolution to 2, the same
            // indexes that checkStreamAble in showPop and stream2SetText use. These cases come
            // through the listeners that showPop sets, so popup is already set.
            case R.id.bd_resolution:
                popup.dismiss();
                mFlunt.setText(getString(R.string.bd_text));
                scrollPagePlayView.switchStream(1);
                Toast.makeText(getContext(), R.string.bd_text, Toast.LENGTH_SHORT).show();
                break;
            case R.id.hd_resolution:
                popup.dismiss();
                mFlunt.setText(getString(R.string.hd_text));
                scrollPagePlayView.switchStream(0);
                Toast.makeText(getContext(), R.string.hd_text, Toast.LENGTH_SHORT).show();
                break;
            case R.id.flu_resolution:
                popup.dismiss();
                mFlunt.setText(getString(R.string.fluency_tv));
                scrollPagePlayView.switchStream(2);
                Toast.makeText(getContext(), R.string.fluency_tv, Toast.LENGTH_SHORT).show();
                break;
            case R.id.close_vr:
                // ButtonUtils.isFastDoubleClick, keyed by the button id, drops a quick repeat tap.
                // onPlay is reset to 0 here; the button's label is switched only by
                // chooseIsPlaying and allPlayStatus.
                if (ButtonUtils.isFastDoubleClick(R.id.close_vr)) {
                    return;
                }
                onPlay = 0;
                scrollPagePlayView.closePlayChoose();
                break;
            case R.id.mute_vr:
                if (ButtonUtils.isFastDoubleClick(R.id.mute_vr)) {
                    return;
                }
                scrollPagePlayView.volume();

                break;

            case R.id.video_vr:
                // Recording and screenshots start only while checkPlaying accepts onPlay. The
                // storage permission request carries code 1 or 2, and doAction turns these codes
                // into record and takePhoto.
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if (ButtonUtils.isFastDoubleClick(R.id.video_vr)) {
                        return;
                    }

                    String[] mAcountPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    checkThePermisson(getContext(), mAcountPermission, 1,
                            getString(R.string.write_permi));
                }
                break;
            case R.id.screen_vr:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if (ButtonUtils.isFastDoubleClick(R.id.screen_vr)) {
                        return;
                    }

                    String[] mAcountPermission1 = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    checkThePermisson(getContext(), mAcountPermission1, 2,
                            getString(R.string.write_permi));
                }
                break;
            // thang1 is stored as currSelect 2 and switches VR mode 1, which is currSelect - 1;
            // thang2 below is currSelect 1 with mode 2. thang3, thang5 and thang6 use their own
            // number as the mode.
            case R.id.thang1:
                if (currSelect == 2) {
                    break;
                }
                currSelect = 2;
                scrollPagePlayView.vrModeSwitch(currSelect - 1);
                setClickMode(1);
                nitialState = 2;
                isCarousel = false;
                setBottomNum();
                break;
            case R.id.thang2:
                if (currSelect == 1) {
                    break;
                }
                currSelect = 1;
                scrollPagePlayView.vrModeSwitch(2);
                setClickMode(2);
                nitialState = 2;
                isCarousel = false;
                setBottomNum();
                break;
            case R.id.thang3:
                if (currSelect == 3) {
                    break;
                }
                currSelect = 3;
                scrollPagePlayView.vrModeSwitch(3);
                setClickMode(3);
                nitialState = 2;
                isCarousel = false;
                setBottomNum();
                break;
            case R.id.thang4:
                // Unlike the other buttons, thang4 has no already-selected check, so each tap
                // sends mode 4 again. It is the only mode that sets isCarousel to true.
                currSelect = 4;
                scrollPagePlayView.vrModeSwitch(4);
                setClickMode(4);
                nitialState = 2;
                isCarousel = true;
                setBottomNum();
                break;
            case R.id.thang5:
                if (currSelect == 5) {
                    break;
                }
                currSelect = 5;
                scrollPagePlayView.vrModeSwitch(currSelect);
                setClickMode(5);
                nitialState = 2;
                isCarousel = false;
                setBottomNum();
                break;
            case R.id.thang6:
                if (currSelect == 6) {
                    break;
                }
                currSelect = 6;
                scrollPagePlayView.vrModeSwitch(currSelect);
                setClickMode(6);
                nitialState = 2;
                isCarousel = false;
                setBottomNum();
                break;
            case R.id.shang1:
                if (currSelect == 7) {
                    break;
                }
                currSelect = 7;
                // shang1 is currSelect 7 with VR mode 9 (7 + 2), and shang2 is currSelect 8 with
                // mode 8. Both set nitialState to 1 to mark the side row as active.
                scrollPagePlayView.vrModeSwitch(currSelect + 2);
                setClickMode(7);
                nitialState = 1;
                isCarousel = false;
                setBottomNum();
                break;
            case R.id.shang2:
                if (currSelect == 8) {
                    break;
                }
                currSelect = 8;
                scrollPagePlayView.vrModeSwitch(currSelect);
                setClickMode(8);
                nitialState = 1;
                isCarousel = false;
                setBottomNum();
                break;
            // Shows the top row. If a side-row mode was active (nitialState 1), the view goes back
            // to mode 2 and the state to thang2 as at start. From the top row, only the layout and
            // the status icons change.
            case R.id.status1:
                sideHang.setVisibility(View.GONE);
                rightAmgArrow.setVisibility(View.GONE);
                topHang.setVisibility(View.VISIBLE);
                leftImgArrow.setVisibility(View.VISIBLE);
                if (nitialState == 1) scrollPagePlayView.vrModeSwitch(2);
                setClickMode(9);
                if (nitialState == 1 && currSelect != 1) {
                    currSelect = 1;
                    scrollPagePlayView.vrModeSwitch(2);
                    setClickMode(2);
                    nitialState = 2;
                    isCarousel = false;
                    setBottomNum();
                }
                break;
            // Shows the side row. From a top-row mode (nitialState 2), the view switches to mode
            // 9, the shang1 mode, and the state becomes currSelect 7 with nitialState 1. From the
            // side row, only the layout and the icons change.
            case R.id.status2:
                sideHang.setVisibility(View.VISIBLE);
                rightAmgArrow.setVisibility(View.VISIBLE);
                topHang.setVisibility(View.GONE);
                leftImgArrow.setVisibility(View.GONE);
                if (nitialState == 2) scrollPagePlayView.vrModeSwitch(9);
                setClickMode(10);
                if (nitialState == 2 && currSelect != 7) {
                    currSelect = 7;
                    scrollPagePlayView.vrModeSwitch(currSelect + 2);
                    setClickMode(7);
                    nitialState = 1;
                }
                break;
            case R.id.flunt:
                // The stream popup opens only while checkPlaying accepts onPlay.
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    showPop();
                }
                break;
            case R.id.sure:
                changeDevicePwd();
                break;
            default:
                break;
        }
    }

    /**
     * Push-to-talk on talkImg. A press first goes through the agreement popup and the microphone
     * permission, then opens talk; a release closes talk and the timer popup. The listener returns
     * true for every event, so it consumes the whole gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initOnTouch() {
        talkImg.setOnTouchListener(new View.OnTouchListener() {
            float downY = 0;
            private long lastUpTime = 0;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Keeps the two parent levels from intercepting the gesture, so the parents do not
                // take it over between down and up.
                talkImg.getParent().requestDisallowInterceptTouchEvent(true);
                talkImg.getParent().getParent().requestDisallowInterceptTouchEvent(true);

                // Created lazily on the first touch and then reused; talkStatus shows this same
                // instance.
                if (talkPopup == null) {
                    talkPopup = (TalkPopup) new TalkPopup(getContext()).createPopup();
                }

                KLog.getInstance().d("VRView talk tag log action = %d", motionEvent.getAction()).print();

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (ScrollPagePlayerView.checkPlaying(onPlay)) {


                            // Every press replaces the agreement popup. When createPop returns
                            // null, the press goes on to request RECORD_AUDIO with code 5.
                            // Otherwise the popup is posted to show over the player, and the press
                            // ends there without talk.
                            if (vrAgreementPop != null && vrAgreementPop.isShowing()) {
                                vrAgreementPop.dismiss();
                            }
                            vrAgreementPop = AgreementPopUtils.createPop(getContext(), 0x399, null, null);
                            if (vrAgreementPop == null) {
                                checkThePermisson(getContext(), new String[]{Manifest.permission.RECORD_AUDIO}, 5, getString(R.string.voice_permi));
                            } else {
                                if (scrollPagePlayView != null) {
                                    scrollPagePlayView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            vrAgreementPop.showAtLocation(scrollPagePlayView, Gravity.CENTER, 0, 0);
                                        }
                                    });
                                }
                                return true;
                            }
                            // hasVoicePermiss is set only by doAction(5); talk starts only once it
                            // is true.
                            if (hasVoicePermiss) {

                                // Talk forces portrait and stops ScreenOrientationUtil until
                                // ACTION_UP or talkStatus(false) starts it again. The popup's time
                                // label starts as FileUtil.formatTime(0).
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                ScreenOrientationUtil.getInstance().stop();
                                if (talkPopup != null && !talkPopup.isShowing()) {
                                    talkPopup.showAtLocation(scrollPagePlayView, Gravity.CENTER, 0, 0);
                                    talkPopup.setTalkImage(R.drawable.voice);
                                    talkPopup.setTalkTip(getString(R.string.talk_tip_tx));
                                    long[] timer = new long[]{0};
                                    String[] timeStr = new String[]{""};
                                    timeStr[0] = FileUtil.formatTime(timer[0]);
                                    talkPopup.setTalkTime(timeStr[0]);
                                }
                                downY = motionEvent.getY();
                                handler.removeCallbacks(openTalkRunnable);
                                // Delays openTalk by the time since the last release when that
                                // time is between 0 and 1000 ms. A press 300 ms after the last
                                // ACTION_UP waits 300 ms, while a press 1500 ms later, or one with
                                // no earlier release (lastUpTime 0), opens talk at once.
                                long diff = System.currentTimeMillis() - lastUpTime;
                                if (diff <= 1000 && diff >= 0) {
                                    handler.postDelayed(openTalkRunnable, diff);
                                } else {
                                    scrollPagePlayView.openTalk();
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Stored so the next press can compute its delay.
                        lastUpTime = System.currentTimeMillis();
                        if (talkPopup != null && talkPopup.isShowing()) {
                            talkPopup.dismiss();
                            KLog.getInstance().d("vr talkPopup.dismiss()").print();
                        }
                        // countTimer(false) leaves timerRunnable alone; the removeCallbacks calls
                        // stop the running tick and also drop a talk start that is still waiting.
                        countTimer(false);
                        handler.removeCallbacks(timerRunnable);
                        handler.removeCallbacks(openTalkRunnable);
                        downY = 0;
                        // closeTalk runs on every release, even when this press never opened talk.
                        scrollPagePlayView.closeTalk();
                        ScreenOrientationUtil.getInstance().start(getActivity());

                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    private Runnable timerRunnable;

    /**
     * With true, starts a new tick every second with its own counter from 0: it writes
     * FileUtil.formatTime of 0, 1000, 2000 ms and so on into talkPopup and posts itself again on
     * handler. One-element arrays let the anonymous Runnable update values that a captured local
     * could not. Only the newest runnable is kept in timerRunnable for removal, and false does
     * nothing here.
     */
    private void countTimer(boolean start) {
        long[] timer = new long[]{0};
        String[] timeStr = new String[]{""};
        if (start) {
            timerRunnable = new Runnable() {
                @Override
                public void run() {
                    timeStr[0] = FileUtil.formatTime(timer[0]);
                    if (talkPopup != null) {
                        talkPopup.setTalkTime(timeStr[0]);
                    }
                    timer[0] += 1000;
                    handler.postDelayed(this, 1000);
                }
            };
            handler.postDelayed(timerRunnable, 0);
        }
    }


    /**
     * Sets the highlighted icon for one group: 1 to 6 highlight that thang button and reset the
     * other five, 7 and 8 choose between shang1 and shang2, and 9 and 10 choose between status1
     * and status2; other values change nothing. The index is the button number, not currSelect, so
     * thang1 uses 1 while currSelect is 2.
     */
    private void setClickMode(int index) {
        switch (index) {
            case 7:
                shang1.setImageResource(R.drawable.icon_7_hov3x);
                shang2.setImageResource(R.drawable.icon_83x);
                break;
            case 8:
                shang1.setImageResource(R.drawable.icon_73x);
                shang2.setImageResource(R.drawable.icon_8_hov3x);
                break;
            case 9:
                status1.setImageResource(R.drawable.icon_down_hov3x);
                status2.setImageResource(R.drawable.icon_side_nor3x);
                break;
            case 10:
                status1.setImageResource(R.drawable.icon_down_nor3x);
                status2.setImageResource(R.drawable.icon_side_hov3x);
                break;
            case 1:
                thang1.setImageResource(R.drawable.icon_1_hov3x);
                thang2.setImageResource(R.drawable.icon_23x);
                thang3.setImageResource(R.drawable.icon_33x);
                thang4.setImageResource(R.drawable.icon_43x);
                thang5.setImageResource(R.drawable.icon_53x);
                thang6.setImageResource(R.drawable.icon_63x);
                break;
            case 2:
                thang1.setImageResource(R.drawable.icon_13x);
                thang2.setImageResource(R.drawable.icon_2_hov3x);
                thang3.setImageResource(R.drawable.icon_33x);
                thang4.setImageResource(R.drawable.icon_43x);
                thang5.setImageResource(R.drawable.icon_53x);
                thang6.setImageResource(R.drawable.icon_63x);
                break;
            case 3:
                thang1.setImageResource(R.drawable.icon_13x);
                thang2.setImageResource(R.drawable.icon_23x);
                thang3.setImageResource(R.drawable.icon_3_hov3x);
                thang4.setImageResource(R.drawable.icon_43x);
                thang5.setImageResource(R.drawable.icon_53x);
                thang6.setImageResource(R.drawable.icon_63x);
                break;
            case 4:
                thang1.setImageResource(R.drawable.icon_13x);
                thang2.setImageResource(R.drawable.icon_23x);
                thang3.setImageResource(R.drawable.icon_33x);
                thang4.setImageResource(R.drawable.icon_4_hov3x);
                thang5.setImageResource(R.drawable.icon_53x);
                thang6.setImageResource(R.drawable.icon_63x);
                // Mode 4 also gives carouselVr its highlighted icon.
                carouselVr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_round_hov3x), null, null);

                break;
            case 5:
                thang1.setImageResource(R.drawable.icon_13x);
                thang2.setImageResource(R.drawable.icon_23x);
                thang3.setImageResource(R.drawable.icon_33x);
                thang4.setImageResource(R.drawable.icon_43x);
                thang5.setImageResource(R.drawable.icon_5_hov3x);
                thang6.setImageResource(R.drawable.icon_63x);
                break;
            case 6:
                thang1.setImageResource(R.drawable.icon_13x);
                thang2.setImageResource(R.drawable.icon_23x);
                thang3.setImageResource(R.drawable.icon_33x);
                thang4.setImageResource(R.drawable.icon_43x);
                thang5.setImageResource(R.drawable.icon_53x);
                thang6.setImageResource(R.drawable.icon_6_hov3x);
                break;
            default:
                break;
        }
    }

    private static final int AGREE_REQUEST_START = 2;

    /**
     * Builds a new ChangeStreamPopup on each call. It enables the items that checkStreamAble
     * reports for indexes 0, 1 and 2 and marks the current label from mFlunt. The items call back
     * into onClick, which dismisses this popup through the popup field.
     */
    public void showPop() {
        boolean hdAble = scrollPagePlayView.checkStreamAble(0);
        boolean bdAble = scrollPagePlayView.checkStreamAble(1);
        boolean fluAble = scrollPagePlayView.checkStreamAble(2);
        popup = (ChangeStreamPopup) new ChangeStreamPopup(getContext(), layoutParams, mFlunt.getText().toString(), hdAble, bdAble, fluAble).createPopup();
        bdResolutionText = (TextView) popup.getView(R.id.bd_resolution);
        hdResolutionText = (TextView) popup.getView(R.id.hd_resolution);
        fluResolutionText = (TextView) popup.getView(R.id.flu_resolution);
        popup.bdTextOnClickListener(this)
                .fluTextOnClickListener(this).hdTextOnClickListener(this);
        popup.showAtAnchorView(mFlunt, 0x01, 0, 0, 0);
    }

    private String account;
    private String pwd;
    private String device_id;

    /**
     * Sends the credentials from accountPopup as command 2036 for device_id, which showAccountPop
     * set; accountPopup must already exist. An account or password that is empty after trimming
     * shows a toast and focuses that field, and the popup stays open. A zero exec result shows the
     * progress dialog, which changeDvicePwd dismisses on success.
     */
    public void changeDevicePwd() {
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.ToastMessage(getActivity(), getString(R.string.input_serial));
            accountPopup.getView(R.id.account).requestFocus();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.ToastMessage(getActivity(), getString(R.string.psw_null));
            accountPopup.getView(R.id.password).requestFocus();
            return;
        }

        // JSONObject.quote adds the surrounding quotes and escapes the entered text, which is why
        // those two %s have no quotes of their own; device_id goes inside literal quotes
        // unchanged.
        Result exec = BitdogInterface.getInstance().exec(2036,
                String.format("{\"device_id\":\"%s\",\"local_user\":%s,\"local_pwd\":%s}", device_id, JSONObject.quote(account), JSONObject.quote(pwd)), 0X01);
        if (exec.getExecResult() == 0) {
            showProgressDialog();
        }
        accountPopup.dismiss();
    }

    /**
     * EventBus receiver for command results. A null result only dismisses the progress dialog.
     * Only command 2036 is handled, and only while the fragment is showing and not paused: success
     * replays all views and shows a toast, and any other code goes to handleError.
     */
    @Subscribe
    public void changeDvicePwd(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("VRFragment----changeDvicePwd--result--- %s", result).print();
        if (result.getCmd() == 2036
                && isShowing() && !isRunPause()) {

            if (result.getExecResult() == 0) {
                scrollPagePlayView.playAll();
                dismissProgressDialog();
                ToastUtils.ToastMessage(getActivity(), getString(R.string.action_success));
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    /**
     * Receives the device list chosen in AddDevicePlayActivity, which addClick started with
     * requestCode 93; one key names both the Bundle extra and the list inside it. A cancelled
     * result, missing data or a missing bundle leaves playback unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PanoramicVRFragment.requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("choose_device_list_key");
                if (bundle != null) {
                    List devices = (List) bundle.getSerializable("choose_device_list_key");
                    scrollPagePlayView.setResource(devices);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The account popup closes on every configuration change, before the tip check below.
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.dismiss();
        }

        // While a time or flow tip is showing, a rotation is answered by forcing portrait and
        // stopping ScreenOrientationUtil, and the method returns before any layout change.
        if (getActivity() != null) {
            if (timeTipsPop != null && timeTipsPop.isShowing()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ScreenOrientationUtil.getInstance().stop();
                return;
            }
            if (flowTipsPop != null && flowTipsPop.isShowing()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ScreenOrientationUtil.getInstance().stop();
                return;
            }
        }


        // Rotation ends an open talk session and closes the stream popup.
        if (talkPopup != null && talkPopup.isShowing()) {
            talkPopup.dismiss();
            if (scrollPagePlayView != null) {
                scrollPagePlayView.closeTalk();
            }
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // Portrait shows the title and bottom bar and landscape hides them; VRView is then told
        // the new orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            vrTitle.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            vrTitle.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
        }
        if (scrollPagePlayView != null) {
            scrollPagePlayView.hvChanged(newConfig.orientation);
        }
    }

    /**
     * Agreement popup for talk; each press in the talk handler dismisses the previous one and
     * creates a new one.
     */
    private AppSettingPopup vrAgreementPop;

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * Leaving the foreground closes all playback; the fragment still counts as showing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (scrollPagePlayView != null) {
            scrollPagePlayView.closeAll();
        }
    }

    @Override
    public void onHide() {
        // Hiding closes playback the same way onPause does.
        super.onHide();
        if (scrollPagePlayView != null) {
            scrollPagePlayView.closeAll();
        }
    }

    /**
     * Clears the VRView, while onPause and onHide only call its closeAll.
     */
    @Override
    public void closeAll() {
        if (scrollPagePlayView != null) {
            scrollPagePlayView.clear();
        }
    }

    /**
     * Releases what init set up: clears the VRView, unregisters from EventBus and dismisses any
     * tip popup that is showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scrollPagePlayView != null) {
            scrollPagePlayView.clear();
        }
        EventBus.getDefault().unregister(this);
        if (timeTipsPop != null && timeTipsPop.isShowing()) {
            timeTipsPop.dismiss();
        }
        if (flowTipsPop != null && flowTipsPop.isShowing()) {
            flowTipsPop.dismiss();
        }
    }

    /**
     * Time and flow tip popups, created in init, driven by tips and dismissed in onDestroy.
     */
    private TimeFlowTipsPop timeTipsPop;
    private TimeFlowTipsPop flowTipsPop;

    /**
     * Adds devices only when BitdogInterface data "islogin" equals "true"; otherwise it opens
     * login. The activity gets 4 and the current devices, and reports back to onActivityResult
     * under requestCode.
     */
    @Override
    public void addClick() {
        if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            AddDevicePlayActivity.start(this, 4, scrollPagePlayView.getPlayerDevices(), requestCode);
        } else {
            Action.startLoginActivity(getContext());
        }
    }

    /**
     * Maps a stream index to the label: 0 to hd_text, 1 to bd_text and 2 to fluency_tv. Any other
     * index leaves the text unchanged, as does a null mFlunt.
     */
    private void stream2SetText(int stream) {
        if (mFlunt == null) {
            return;
        }
        switch (stream) {
            case 0: {
                mFlunt.setText(R.string.hd_text);
                break;
            }
            case 1: {
                mFlunt.setText(R.string.bd_text);
                break;
            }
            case 2: {
                mFlunt.setText(R.string.fluency_tv);
                break;

            }
        }
    }


    /**
     * VRView reports the current stream; the label update is posted through BitdogInterface, like
     * every other UI callback in this fragment.
     */
    @Override
    public void stream(final int stream) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                stream2SetText(stream);
            }
        }, 3);
    }

    @Override
    public void isRecording(final boolean isRecording) {
        // UI callbacks check isAdded both before posting and inside the runnable, because the
        // fragment can be detached between the two.
        if (!isAdded()) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (isRecording) {
                    videoVr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
                } else {
                    videoVr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                }
            }
        }, 3);
    }

    /**
     * The service time flag follows the new onPlay.
     */
    @Override
    public void chooseIsPlaying(final int onPlay) {
        if (!isAdded()) {
            return;
        }
        // Time counting is adjusted only while the fragment is showing; the play state below is
        // tracked either way.
        if (isShowing()) {
            SystemEventService systemEventService = getSystemEventService();
            if (systemEventService != null) {
                if (!ScrollPagePlayerView.checkDefault(onPlay)) {
                    systemEventService.setTimeCompute(true);
                } else {
                    systemEventService.setTimeCompute(false);
                }
            }
        }

        // A new playing state that differs from the stored one resets the view to mode 2 and the
        // thang2 selection that init starts with.
        if (ScrollPagePlayerView.checkPlaying(onPlay)) {
            if (onPlay != this.onPlay) {
                currSelect = 1;
                scrollPagePlayView.vrModeSwitch(2);
                setClickMode(2);
                nitialState = 2;
                isCarousel = false;
            }
        }
        // Stored before posting; the runnable reads the field, not the parameter, so it uses
        // whatever value is current when it runs.
        this.onPlay = onPlay;
        if (!isAdded()) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                // The close button shows close while checkDefault rejects onPlay, and reconnection
                // otherwise.
                if (!ScrollPagePlayerView.checkDefault(PanoramicVRFragment.this.onPlay)) {
                    closeVr.setText(getString(R.string.close));
                    closeVr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                } else {
                    closeVr.setText(getString(R.string.single_reconnection));
                    closeVr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
                }
            }
        }, 3);
    }

    /**
     * isOpen picks the mute icon: icon_index_mute3x when true and btn_mute3x when false.
     */
    @Override
    public void volume(final boolean isOpen) {
        if (!isAdded()) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (isOpen) {

                    muteVr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_mute3x), null, null);
                } else {
                    muteVr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                }
            }
        }, 3);
    }

    /**
     * PageListener callbacks that this fragment does not act on.
     */
    @Override
    public void favoritesStatus(boolean hasFavorites) {

    }


    @Override
    public void record(ImageInfo imageInfo) {

    }

    @Override
    public void takePhoto(ImageInfo imageInfo) {

    }

    @Override
    public void playbackTime(Calendar calendar) {

    }

    @Override
    public void playNum(int focusWindow, int visible) {

    }

    @Override
    public void playScreenSize(int size) {

    }

    @Override
    public void playbackAllTime(List<TVideoFile> datas) {

    }

    /**
     * VRView reports a device whose play check failed; the posted runnable opens the account popup
     * for it. A null device is ignored.
     */
    @Override
    public void playCheckError(EqupInfo device) {
        if (!isAdded()) {
            return;
        }
        if (device == null) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                showAccountPop(device);
            }
        }, 3);
    }


    /**
     * Only one account popup at a time: while one is showing, later errors are ignored and
     * device_id keeps the first device. The account field is prefilled and is editable only for
     * direct devices. Sure sends 2048 through changeDirectDevice for direct devices and 2036
     * through changeDevicePwd otherwise.
     */
    private void showAccountPop(EqupInfo device) {
        if (accountPopup != null && accountPopup.isShowing()) {
            return;
        }
        device_id = device.getEqupId();
        accountPopup = (AccountPopup) new AccountPopup(getContext()).createPopup();
        accountPopup.setTitleText(device_id);
        accountPopup.setAccount(device.getLocalUser());
        accountPopup.setAccountEnable(device.isDirect());
        accountPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device.isDirect()) {
                    // For direct devices the popup is dismissed before changeDirectDevice reads
                    // its fields.
                    accountPopup.dismiss();
                    changeDirectDevice(device);
                } else {
                    changeDevicePwd();
                }
            }
        });
        if (accountPopup != null && !accountPopup.getPopupWindow().isShowing()) {
            accountPopup.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Builds command 2048 from the device's connect server as old_url, the DirectInfo fields, and
     * the entered user and password, which JSONObject.quote escapes. A zero exec result shows the
     * progress dialog.
     */
    public void changeDirectDevice(EqupInfo device) {
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();

        DirectInfo directInfo = device.createDirectInfo();
        Result exec = BitdogInterface.getInstance().exec(2048,
                String.format("{\"old_url\":\"%s\",\"deviceType\":\"%s\",\"deviceName\":\"%s\",\"ip\":\"%s\",\"port\":\"%s\",\"user\":%s,\"password\":%s,\"channelNumber\":\"%s\"}",
                        device.getDeviceConnectServer(),
                        directInfo.getDeviceType(), directInfo.getDeviceName(), directInfo.getIp(), directInfo.getPort(),
                        JSONObject.quote(account), JSONObject.quote(pwd), directInfo.getChannelNumber()), 0X01);
        if (exec.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * A false report clears onPlay right away, before the isAdded check; the posted part only
     * switches the close button between close and reconnection.
     */
    @Override
    public void allPlayStatus(final boolean allScreenHasPlay) {
        if (!allScreenHasPlay) {
            onPlay = 0;
        }

        if (!isAdded()) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }


                if (allScreenHasPlay) {
                    closeVr.setText(getString(R.string.close));
                    closeVr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                } else {
                    closeVr.setText(getString(R.string.single_reconnection));
                    closeVr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
                }
            }
        }, 3);
    }

    /**
     * VRView reports the talk state. True forces portrait, stops ScreenOrientationUtil, starts the
     * one-second timer and shows the popup. False closes the popup, removes the timer and any
     * waiting talk start from handler, and starts ScreenOrientationUtil again.
     */
    @Override
    public void talkStatus(final boolean talkStatus) {
        if (!isAdded()) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (talkStatus) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ScreenOrientationUtil.getInstance().stop();

                    countTimer(true);

                    if (talkPopup != null && !talkPopup.isShowing()) {
                        talkPopup.showAtLocation(scrollPagePlayView, Gravity.CENTER, 0, 0);
                    }
                    talkPopup.setTalkImage(R.drawable.voice);
                    talkPopup.setTalkTip(getString(R.string.talk_tip_tx));

                } else {
                    if (talkPopup != null && talkPopup.isShowing()) {
                        talkPopup.dismiss();
                        KLog.getInstance().d("vr talkPopup.dismiss()").print();
                    }
                    countTimer(false);
                    handler.removeCallbacks(timerRunnable);
                    handler.removeCallbacks(openTalkRunnable);
                    ScreenOrientationUtil.getInstance().start(getActivity());

                }
            }
        }, 3);
    }

    /**
     * Handles the permission request codes used in this fragment after super.doAction: 1 from the
     * video button records, 2 from the screenshot button takes a photo, and 5 from the talk press
     * sets hasVoicePermiss.
     */
    @Override
    public void doAction(int action) {
        super.doAction(action);
        switch (action) {
            case 0X01:
                scrollPagePlayView.record();
                break;
            case 0X02:
                scrollPagePlayView.takePhoto();
                break;
            case 5: //打开语音权限的回调;
                hasVoicePermiss = true;
                break;
            default:
                break;
        }
    }

}
