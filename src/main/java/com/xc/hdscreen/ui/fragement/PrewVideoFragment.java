/*
 * Runs the home preview screen: a paged multi-pane video player (ScrollPagePlayerView) with a
 * toolbar for pane count, stream, record, snapshot, mute, PTZ, close, close-all and favorites.
 * Toolbar clicks go through onClick into the player view, and the player reports its state back
 * through the PageListener callbacks, which defer view updates with BitdogInterface.post. EventBus
 * delivers three kinds of events: SystemEventService tips, exec Results for the credential
 * commands 2036 and 2048, and login results. init registers the fragment with EventBus and
 * onDestroy unregisters it. Two tip popups share SystemEventService flags and stop
 * ScreenOrientationUtil while open, and the isAddClick flag keeps playback running across the trip
 * to AddDevicePlayActivity.
 */
package com.xc.hdscreen.ui.fragement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.pellarel.player.bean.LoginResult;
import com.pellarel.player.bean.TVideoFile;
import com.player.view.PlayerView;
import com.player.view.ScrollPagePlayerView;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.service.SystemEventService;
import com.xc.hdscreen.ui.activity.AddDevicePlayActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ButtonUtils;
import com.xc.hdscreen.utils.ScreenOrientationUtil;
import com.xc.hdscreen.utils.SizeUtils;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.view.MyHorizontalScrollView;
import com.xc.hdscreen.widget.pop.AccountPopup;
import com.xc.hdscreen.widget.pop.ChangeStreamPopup;
import com.xc.hdscreen.widget.pop.TimeFlowTipsPop;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * describe:首页预览Fragment
 */
public class PrewVideoFragment extends BaseFragment implements View.OnClickListener, PlayerView.PageListener {
    /**
     * Request code for the AddDevicePlayActivity round trip; addClick sends it and
     * onActivityResult matches on it, so both must keep using this constant.
     */
    public static final int requestCode = 91;
    /**
     * 一屏
     */
    private TextView oneScreen;
    /**
     * 四屏
     */
    private TextView fourScreen;
    /**
     * 九屏
     */
    private TextView nineScreen;
    /**
     * For the values 1, 4, 9 and 16, screenTextNum highlights one of these four selectors and
     * clears the other three.
     */
    private TextView sixteenScreen;
    /**
     * 码流
     */
    public TextView flunt;
    /**
     * 录像
     */
    private TextView videoPrew;
    /**
     * 抓拍
     */
    private TextView screenPrew;
    /**
     * 静音
     */
    private TextView mutePrew;
    /**
     * 云台
     */
    private TextView ptzPrew;
    /**
     * 关闭
     */
    private TextView closePrew;
    /**
     * Its label and icon switch between close-all and reconnect in allPlayStatus.
     */
    private TextView closeAllPrew;
    /**
     * Player holding all panes; every toolbar action and page callback goes through it, and it is
     * only non-null once initView has run.
     */
    private ScrollPagePlayerView scrollPagePlayView;
    /**
     * 公共标题
     */
    private TitleView titleView;
    /**
     * 切换码流弹出框
     */
    public ChangeStreamPopup popup;
    /**
     * 高清
     */
    private TextView hd;
    /**
     * 标清
     */
    private TextView bd;
    /**
     * 流畅
     */
    private TextView flu;
    /**
     * A single LayoutParams object shared by the seven toolbar buttons, so changing its width
     * resizes all of them at once; showPop also hands it to ChangeStreamPopup.
     */
    private ViewGroup.LayoutParams lp;
    /**
     * Display size read once in init; only width is used, as width / 5 for the button width, and a
     * later rotation does not update it.
     */
    private int width, height;
    /**
     * 底部控制View
     */
    private LinearLayout bottomView;
    /**
     * 当前页/总页数
     */
    private TextView page_size;
    /**
     * 导航的滚动控件
     */
    private MyHorizontalScrollView scroller;
    /**
     * Arrow visibility saved by onScrollUp and restored by onScrollDown.
     */
    private boolean leftArrow = false;
    private boolean rightArrow = false;
    /**
     * True until the first onScrollDown, which then only reveals the right arrow.
     */
    private boolean isFirst = true;
    private TextView favorites;

    /**
     * 加载Fragment的View
     */
    private View views;
    /**
     * Emptied on every onPause.
     */
    private ArrayList<ImageInfo> datas = new ArrayList<>();
    private boolean isClickHome = false;

    /**
     * Set by addClick while AddDevicePlayActivity is open; while true, onHide and onPause leave
     * playback running and onShow skips playAll, and onResume or onShow reset it.
     */
    private boolean isAddClick = false;

    /**
     * Last play state reported by chooseIsPlaying; ScrollPagePlayerView.checkPlaying and
     * checkDefault interpret it to gate toolbar actions and tip handling.
     */
    private int onPlay = 0;
    /**
     * Both tip popups are built once in init; timeTipsPop shows cmd 821 tips and flowTipsPop shows
     * cmd 448 tips, and the buttons of each can also close the other.
     */
    private TimeFlowTipsPop timeTipsPop;
    private TimeFlowTipsPop flowTipsPop;
    /**
     * Credentials read from accountPopup by changeDevicePwd or changeDirectDevice; device_id is
     * set in showAccountPop and names the target device of command 2036.
     */
    private String account;
    private String pwd;
    private String device_id;
    public AccountPopup accountPopup;

    /**
     * When false, the favorites button stays hidden whatever the login state.
     */
    private boolean needFavoritesView=false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must be set before init, because initView calls favoritesShow, which reads this flag.
        setNeedFavoritesView(true);
        init(R.layout.prew_fg_layout);
        return views;
    }

    public void setNeedFavoritesView(boolean needFavoritesView) {
        this.needFavoritesView = needFavoritesView;
    }

    /**
     * Inflates the layout, wires the title and both tip popups, and returns the root view. It
     * registers with EventBus, so it must run only once per instance; the matching unregister is
     * in onDestroy.
     */
    public View init(int layoutId) {
        setShowing(true);
        views = LayoutInflater.from(getContext()).inflate(layoutId, null);
        EventBus.getDefault().register(this);
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        titleView = views.findViewById(R.id.title);
        titleView.setTitle(R.string.prew_video);
        titleView.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // The menu only opens when the host is MainActivity; other hosts ignore the tap.
                if (activity != null && activity instanceof MainActivity) {
                    MainActivity mainActivity=(MainActivity)activity;
                    mainActivity.openMenu();
                }
            }
        });
        initView(views);
        // Starts in the four-pane layout; scrollPagePlayView already exists at this point, so
        // setScreenNumber(2) reaches the player.
        screenTextNum(4);
        timeTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(getContext())
                .createPopup();
        // Cancel on the time tip stops time counting in SystemEventService and leaves playback
        // running.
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
        // Confirm on the time tip stops time counting, closes the flow tip as well (with
        // auto-connect off) if it is open, then closes every pane; ScreenOrientationUtil.start can
        // run twice when both popups were open.
        timeTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    systemEventService.setTimeCompute(false);
                }
                if (flowTipsPop != null && flowTipsPop.isShowing()) {
                    if (scrollPagePlayView != null) {
                        scrollPagePlayView.setAutoConnect(false);
                    }
                    flowTipsPop.setContentText("");
                    flowTipsPop.dismiss();
                    ScreenOrientationUtil.getInstance().start(getActivity());
                }
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.closeAll();
                }
                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        flowTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(getContext())
                .createPopup();
        // Cancel on the flow tip turns off further flow tips with setNeedTipsFlow(false) and keeps
        // playback running.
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
        // Confirm on the flow tip closes every pane, closes the time tip with counting off if it
        // is open, and keeps flow tips enabled.
        flowTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.closeAll();
                }
                if (timeTipsPop != null && timeTipsPop.isShowing()) {
                    SystemEventService systemEventService = getSystemEventService();
                    if (systemEventService != null) {
                        systemEventService.setTimeCompute(false);
                    }
                    timeTipsPop.setContentText("");
                    timeTipsPop.dismiss();
                    ScreenOrientationUtil.getInstance().start(getActivity());
                }
                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    systemEventService.setNeedTipsFlow(true);
                }
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        return views;
    }

    public ScrollPagePlayerView getScrollPagePlayView() {
        return scrollPagePlayView;
    }

    public TitleView getTitleView() {
        return titleView;
    }

    /**
     * Tip events are dropped while the fragment is hidden. The view work is deferred through
     * BitdogInterface.post, and isShowing is checked again inside the runnable because the
     * fragment may be hidden before it runs.
     */
    @Subscribe
    public void tips(final SystemEventService.NotifyTips notifyTips) {
        if (notifyTips == null)
            return;
        if (!isShowing())
            return;
        KLog.getInstance().d("PreviewFragment tips = %s", notifyTips).print();
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing())
                    return;
                // When checkDefault(onPlay) holds, no tip is shown: cmd 821 turns off time
                // counting, cmd 448 re-enables flow tips, both popups are dismissed, and the
                // handler stops there.
                if (ScrollPagePlayerView.checkDefault(onPlay)) {
                    if (notifyTips.getCmd() == 821) {
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setTimeCompute(false);
                        }
                    }
                    if (notifyTips.getCmd() == 448) {
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setNeedTipsFlow(true);
                        }
                    }
                    if (flowTipsPop != null && flowTipsPop.isShowing()) {
                        if (scrollPagePlayView != null) {
                            scrollPagePlayView.setAutoConnect(false);

                        }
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
                // For cmd 821 and 448, a positive value goes into the popup text, while zero or
                // less ends the session.
                int value = notifyTips.getValue();
                if (notifyTips.getCmd() == 821) {

                    if (value > 0) {
                        if (timeTipsPop != null) {
                            // Fragment.getString throws if the fragment is no longer attached; the
                            // handler then returns without showing the popup.
                            try {
                                timeTipsPop.setContentText(getString(R.string.time_after, value));
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            // The popup opens and ScreenOrientationUtil stops only when the popup
                            // is not already showing; later tips, such as values 3 and then 2,
                            // just replace the text of the open popup.
                            if (!timeTipsPop.isShowing()) {
                                ScreenOrientationUtil.getInstance().stop();
                                timeTipsPop.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                            }
                        }
                    } else {
                        // Count reached zero or below: time counting is turned off, both popups
                        // are dismissed and every pane is closed.
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setTimeCompute(false);
                        }
                        if (flowTipsPop != null && flowTipsPop.isShowing()) {
                            if (scrollPagePlayView != null) {
                                scrollPagePlayView.setAutoConnect(false);
                            }
                            flowTipsPop.setContentText("");
                            flowTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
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
                } else if (notifyTips.getCmd() == 448) {
                    if (value > 0) {
                        if (flowTipsPop != null) {
                            try {
                                // The flow amount is turned into a size string by
                                // Formatter.formatFileSize and inserted together with the value.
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
                        // Flow tip reached zero or below: flow tips are re-enabled, the time popup
                        // is closed with counting off, the flow popup is closed, auto-connect is
                        // turned off and every pane is closed.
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
                            scrollPagePlayView.setAutoConnect(false);
                            scrollPagePlayView.closeAll();
                        }
                    }
                } else if (notifyTips.getValue() == 4) {
                    if (scrollPagePlayView != null) {
                        scrollPagePlayView.setAutoConnect(true);
                    }
                }
            }
        }, 3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the add-device flag on return. Because onShow tests the flag before resetting it,
        // whether onShow then restarts playback depends on whether onResume ran first.
        if (isAddClick) {
            isAddClick = false;
        }
        // Login state may have changed while away, so favorites visibility is recomputed.
        favoritesShow();
    }

    @Override
    public void onShow() {
        super.onShow();
        // All panes resume when the fragment is shown, except during the add-device round trip.
        if (scrollPagePlayView != null && !isAddClick) {
            scrollPagePlayView.playAll();
        }
        if (isAddClick) {
            isAddClick = false;
        }
        favoritesShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Panes are closed when hidden, unless the add-device picker is the cause.
        if (scrollPagePlayView != null && !isAddClick) {
            scrollPagePlayView.closeAll();
        }
    }

    @Override
    public void closeAll() {
        if (scrollPagePlayView != null) {
            scrollPagePlayView.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Panes close only when the fragment pauses while visible and outside the add-device flow,
        // so the picker's return finds them open.
        if (isShowing()) {
            if (scrollPagePlayView != null && !isAddClick) {
                scrollPagePlayView.closeAll();
            }
        }
        if (datas != null)
            datas.clear();
    }

    /**
     * Looks up the toolbar views, sends their clicks to onClick, sizes the buttons and drives the
     * arrow visibility from scroll state. It relies on width, which init reads before calling it.
     */
    private void initView(View views) {
        oneScreen = views.findViewById(R.id.one_screen);
        fourScreen = views.findViewById(R.id.four_screen);
        nineScreen = views.findViewById(R.id.nine_screen);
        sixteenScreen = views.findViewById(R.id.sixteen_screen);
        flunt = views.findViewById(R.id.flunt);
        videoPrew = views.findViewById(R.id.video_prew);
        screenPrew = views.findViewById(R.id.screen_prew);
        mutePrew = views.findViewById(R.id.mute_prew);
        ptzPrew = views.findViewById(R.id.ptz_prew);
        closePrew = views.findViewById(R.id.close_prew);
        closeAllPrew = views.findViewById(R.id.close_all_prew);

        bottomView = views.findViewById(R.id.bottom_view);
        scroller = views.findViewById(R.id.scroller);
        page_size = views.findViewById(R.id.page);
        favorites = views.findViewById(R.id.favorites);
        scrollPagePlayView = views.findViewById(R.id.play_view_page);
        // Registers this fragment as PageListener, so the player's callbacks below can arrive from
        // here on.
        scrollPagePlayView.setPageListener(this);
        favoritesShow();
        lp = videoPrew.getLayoutParams();
        // Each button is a fifth of the display width; for example a 1080 px wide display gives
        // 216 px per button.
        lp.width = width / 5;
        videoPrew.setLayoutParams(lp);
        screenPrew.setLayoutParams(lp);
        mutePrew.setLayoutParams(lp);
        ptzPrew.setLayoutParams(lp);
        closePrew.setLayoutParams(lp);
        closeAllPrew.setLayoutParams(lp);
        favorites.setLayoutParams(lp);
        oneScreen.setOnClickListener(this);

        fourScreen.setOnClickListener(this);
        nineScreen.setOnClickListener(this);
        sixteenScreen.setOnClickListener(this);

        flunt.setOnClickListener(this);
        videoPrew.setOnClickListener(this);
        screenPrew.setOnClickListener(this);
        mutePrew.setOnClickListener(this);
        ptzPrew.setOnClickListener(this);
        closePrew.setOnClickListener(this);
        closeAllPrew.setOnClickListener(this);
        favorites.setOnClickListener(this);
        // The left and right arrows are siblings of the scroller in its parent; each edge callback
        // hides the arrow at that edge and shows it again once scrolling moves away.
        scroller.setScrollStateListener(new MyHorizontalScrollView.IScrollStateListener() {

            public void onScrollMostRight() {
                ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }

            public void onScrollMostLeft() {
                ((View) scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
            }

            public void onScrollFromMostLeft() {
                ((View) scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
            }

            public void onScrollFromMostRight() {
                ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
            }

            // Restores the arrow state saved by onScrollUp; the first call has no saved state, so
            // it only reveals the right arrow.
            public void onScrollDown() {
                if (isFirst) {
                    ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                    isFirst = false;
                    return;
                }
                if (leftArrow) {
                    ((View) scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
                } else {
                    ((View) scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                }
                if (rightArrow) {
                    ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                } else {
                    ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
                }
            }

            // Saves which arrows were visible, then hides both until onScrollDown restores them.
            public void onScrollUp() {
                leftArrow = ((View) scroller.getParent()).findViewById(R.id.navigation_left).getVisibility() == View.VISIBLE;
                rightArrow = ((View) scroller.getParent()).findViewById(R.id.navigation_right).getVisibility() == View.VISIBLE;
                ((View) scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The button stays hidden unless needFavoritesView is true and BitdogInterface's "islogin"
     * data equals "true"; a null or any other value hides it.
     */
    private void favoritesShow() {
        if (favorites != null) {
            if (!needFavoritesView||"true".equals(BitdogInterface.getInstance().getData("islogin")) == false) {
                favorites.setVisibility(View.GONE);
            } else if (favorites.getVisibility() != View.VISIBLE) {
                favorites.setVisibility(View.VISIBLE);

                if (videoPrew != null) {
                    lp = videoPrew.getLayoutParams();
                    lp.width = width / 5;
                    videoPrew.setLayoutParams(lp);
                    screenPrew.setLayoutParams(lp);
                    mutePrew.setLayoutParams(lp);
                    ptzPrew.setLayoutParams(lp);
                    closePrew.setLayoutParams(lp);
                    closeAllPrew.setLayoutParams(lp);
                    favorites.setLayoutParams(lp);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both the toolbar and the three items of the stream popup, because showPop
        // registers this fragment as their click listener.
        switch (v.getId()) {
            case R.id.favorites:
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.chooseFavoritesAction();
                }
                break;
            case R.id.one_screen:
                screenTextNum(1);
                break;
            case R.id.four_screen:
                screenTextNum(4);
                break;
            case R.id.nine_screen:
                screenTextNum(9);
                break;
            case R.id.sixteen_screen:
                screenTextNum(16);
                break;

            // Stream, record, snapshot, mute and PTZ act only when checkPlaying holds for the
            // state last reported by chooseIsPlaying.
            case R.id.flunt:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    showPop();
                }
                break;
            case R.id.video_prew:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    // A fast second tap on the same button is dropped before the permission
                    // request.
                    if (ButtonUtils.isFastDoubleClick(v.getId())) {
                        return;
                    }
                    // Request code 1 is record and 2 is snapshot; doAction receives these same
                    // numbers.
                    checkThePermisson(getContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1, getString(R.string.write_permi));
                }

                break;
            case R.id.screen_prew:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if (ButtonUtils.isFastDoubleClick(v.getId())) {
                        return;
                    }
                    checkThePermisson(getContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2, getString(R.string.write_permi));
                }

                break;
            case R.id.mute_prew:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    scrollPagePlayView.volume();
                }

                break;
            case R.id.ptz_prew:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    scrollPagePlayView.ptzAction();
                }

                break;
            case R.id.close_prew:
                // Close and close-all run without the playing check.
                scrollPagePlayView.closePlayChoose();
                break;
            case R.id.close_all_prew:
                scrollPagePlayView.allPlayClose();
                break;
            // Stream ids are 0 HD, 1 standard and 2 fluent, the same mapping stream2SetText uses;
            // popup was set by the showPop call that displayed these items.
            case R.id.flu_resolution:
                popup.dismiss();
                flunt.setText(getString(R.string.fluency_tv));
                scrollPagePlayView.switchStream(2);
                Toast.makeText(getContext(), R.string.fluency_tv, Toast.LENGTH_SHORT).show();
                break;
            case R.id.hd_resolution:
                popup.dismiss();
                flunt.setText(getString(R.string.hd_text));
                scrollPagePlayView.switchStream(0);
                Toast.makeText(getContext(), R.string.hd_text, Toast.LENGTH_SHORT).show();
                break;
            case R.id.bd_resolution:
                popup.dismiss();
                flunt.setText(getString(R.string.bd_text));
                scrollPagePlayView.switchStream(1);
                Toast.makeText(getContext(), R.string.bd_text, Toast.LENGTH_SHORT).show();
                break;

            // R.id.sure routes to changeDevicePwd.
            case R.id.sure:
                changeDevicePwd();
                break;
            default:
                break;

        }
    }

    /**
     * 转义JSON字符串值中的反斜杠和引号
     */
    private static String jsonEscape(String value) {
        // Backslashes are doubled first, so the backslashes added in front of quotes are not
        // doubled again; for example a"b\c becomes a\"b\\c.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Requires accountPopup and device_id from showAccountPop. An account or password that is
     * empty after trimming shows a toast, focuses that field and keeps the popup open. Otherwise
     * command 2036 is sent with the escaped credentials, the progress dialog appears only when
     * exec returns 0, and the popup closes either way; the outcome arrives as a Result in
     * changeDvicePwd.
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

        int nRet = BitdogInterface.getInstance().exec(2036, String.format("{\"device_id\":\"%s\",\"local_user\":\"%s\",\"local_pwd\":\"%s\"}",
                device_id, jsonEscape(account), jsonEscape(pwd)), 1).getExecResult();
        if (nRet == 0) {
            showProgressDialog();
        }
        accountPopup.dismiss();
    }

    /**
     * Result handler for commands 2036 and 2048. A null result only dismisses the progress dialog,
     * and results that arrive while hidden or paused return early and leave the dialog up. On
     * success it sleeps 1.5 s on the delivering thread, restarts all panes, dismisses the dialog
     * and shows a toast; a failure goes to handleError with the code, cmd and payload.
     */
    @Subscribe
    public void changeDvicePwd(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        if (result.getCmd() == 2036 || result.getCmd() == 2048) {
            KLog.getInstance().e("PreviewFragment----changeDvicePwd--result--- %s", result).print();
            if (!isShowing())
                return;
            if (isRunPause()) {
                return;
            }
            if (result.getExecResult() == 0) {
                if (isShowing() && !isRunPause()) {
                    try {
                        Thread.sleep(1500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    scrollPagePlayView.playAll();
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(getActivity(), getString(R.string.action_success));
                    return;
                }
            }
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }

    }

    /**
     * Asks the player which of streams 0, 1 and 2 are available and passes these flags, with the
     * current label, to a new ChangeStreamPopup. Each call replaces the popup field that onClick
     * later dismisses.
     */
    public void showPop() {
        boolean checkHdAble = scrollPagePlayView.checkStreamAble(0);
        boolean checkBdAble = scrollPagePlayView.checkStreamAble(1);
        boolean checkFluAble = scrollPagePlayView.checkStreamAble(2);
        popup = (ChangeStreamPopup) new ChangeStreamPopup(getContext(), lp, flunt.getText().toString(),checkHdAble,checkBdAble,checkFluAble)
                .createPopup();
        bd = (TextView) popup.getView(R.id.bd_resolution);
        hd = (TextView) popup.getView(R.id.hd_resolution);
        flu = (TextView) popup.getView(R.id.flu_resolution);
        popup.
                bdTextOnClickListener(this).
                fluTextOnClickListener(this).
                hdTextOnClickListener(this);
        popup.showAtAnchorView(flunt, 1, 0, 0, 0);
    }

    /**
     * Returns at once while a credential popup is already showing, so repeated playCheckError
     * reports open only one. The account field is editable only for direct devices, which go
     * through changeDirectDevice; others go through changeDevicePwd with the account prefilled.
     */
    private void showAccountPop(final EqupInfo device) {
        if (accountPopup != null && accountPopup.isShowing())
            return;
        device_id = device.getEqupId();
        accountPopup = (AccountPopup) new AccountPopup(getContext()).createPopup();
        accountPopup.setTitleText(device_id);
        accountPopup.setAccount(device.getLocalUser());
        accountPopup.setAccountEnable(device.isDirect());
        accountPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For direct devices the popup closes before the command is sent.
                if (device.isDirect()) {
                    accountPopup.dismiss();
                    changeDirectDevice(device);
                } else {
                    changeDevicePwd();
                }
            }
        });

        if (accountPopup != null && !accountPopup.getPopupWindow().isShowing()) {
            //show popup for change device password
            accountPopup.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Sends command 2048 with the connection fields from createDirectInfo, the escaped new
     * credentials, and getDeviceConnectServer as old_url. The progress dialog appears only when
     * exec returns 0, and the result arrives in changeDvicePwd.
     */
    public void changeDirectDevice(final EqupInfo info) {
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();
        DirectInfo directInfo = info.createDirectInfo();
        int nRet = BitdogInterface.getInstance().exec(2048, String.format("{\"old_url\":\"%s\",\"deviceType\":\"%s\"," +
                        "\"deviceName\":\"%s\",\"ip\":\"%s\",\"port\":\"%s\",\"user\":\"%s\",\"password\":\"%s\",\"channelNumber\":\"%s\"}",
                info.getDeviceConnectServer(), directInfo.getDeviceType(), directInfo.getDeviceName(), directInfo.getIp(), directInfo.getPort(),
                jsonEscape(account), jsonEscape(pwd), directInfo.getChannelNumber()), 1).getExecResult();
        if (nRet == 0) {
            showProgressDialog();
        }
    }


    /**
     * Maps a pane count to the player's grid side (1 to 1, 4 to 2, 9 to 3, 16 to 4) and highlights
     * the matching selector; any other count changes nothing. Called from clicks, from init and
     * from playScreenSize.
     */
    public void screenTextNum(int num) {

        switch (num) {
            case 1:
                oneScreen.setBackgroundResource(R.drawable.bg_shap);
                fourScreen.setBackgroundResource(R.color.transparent);
                nineScreen.setBackgroundResource(R.color.transparent);
                sixteenScreen.setBackgroundResource(R.color.transparent);
                // The null check lets this run before the player exists.
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.setScreenNumber(1);
                }
                break;
            case 4:
                oneScreen.setBackgroundResource(R.color.transparent);
                fourScreen.setBackgroundResource(R.drawable.bg_shap);
                nineScreen.setBackgroundResource(R.color.transparent);
                sixteenScreen.setBackgroundResource(R.color.transparent);
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.setScreenNumber(2);
                }
                break;
            case 9:
                oneScreen.setBackgroundResource(R.color.transparent);
                fourScreen.setBackgroundResource(R.color.transparent);
                nineScreen.setBackgroundResource(R.drawable.bg_shap);
                sixteenScreen.setBackgroundResource(R.color.transparent);
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.setScreenNumber(3);
                }
                break;
            case 16:
                oneScreen.setBackgroundResource(R.color.transparent);
                fourScreen.setBackgroundResource(R.color.transparent);
                nineScreen.setBackgroundResource(R.color.transparent);
                sixteenScreen.setBackgroundResource(R.drawable.bg_shap);
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.setScreenNumber(4);
                }
                break;

            default:
                break;

        }
    }

    /**
     * The picker returns a Bundle stored under "choose_device_list_key" whose serializable entry
     * under the same key is the chosen device list; a cancelled result or missing extras leave the
     * player unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PrewVideoFragment.requestCode:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Bundle bundle = data.getBundleExtra("choose_device_list_key");
                        if (bundle != null) {
                            List<EqupInfo> deviceList = (List<EqupInfo>) bundle.getSerializable("choose_device_list_key");
                            scrollPagePlayView.setResource(deviceList);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the label for a stream id reported by the player; unknown ids keep the current text.
     */
    private void stream2SetText(int stream) {
        if (flunt == null) {
            return;
        }
        switch (stream) {
            case 0:
                flunt.setText(R.string.hd_text);
                break;
            case 1:
                flunt.setText(R.string.bd_text);
                break;
            case 2:
                flunt.setText(R.string.fluency_tv);
                break;
            default:
                break;
        }
    }

    /**
     * Called by the player when its add action is tapped. The flag is set before the activity
     * starts, so the onHide and onPause caused by the new activity do not close the panes; the
     * player's current devices go to the picker.
     */
    @Override
    public void addClick() {
        isAddClick = true;
        AddDevicePlayActivity.start(this, 1, scrollPagePlayView.getPlayerDevices(), requestCode);
    }

    /**
     * Like the other PageListener callbacks below, it checks isAdded before posting and again
     * inside the runnable, because the fragment may detach in between; it swaps the record icon.
     */
    @Override
    public void isRecording(final boolean isRecording) {
        if (!isAdded())
            return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                if (isRecording) {
                    videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
                } else {
                    videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                }
            }
        }, 3);
    }

    /**
     * onPlay is stored before posting, so onClick and tips see the new value at once while the
     * label follows later: a non-default state shows close, and the default state shows single
     * reconnection.
     */
    @Override
    public void chooseIsPlaying(final int onPlay) {
        if (!isAdded())
            return;
        this.onPlay = onPlay;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                if (!ScrollPagePlayerView.checkDefault(PrewVideoFragment.this.onPlay)) {
                    closePrew.setText(R.string.close);
                    closePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                } else {
                    closePrew.setText(R.string.single_reconnection);
                    closePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
                }
            }
        }, 3);
    }

    /**
     * Updates the page counter directly, without posting; for example currentShow 2 and nMax 5
     * show "2/5".
     */
    @Override
    public void playNum(final int currentShow, final int nMax) {
        if (!isAdded())
            return;
        page_size.setText(currentShow + "/" + nMax);
    }

    @Override
    public void stream(final int stream) {
        if (!isAdded())
            return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                stream2SetText(stream);
            }
        }, 3);
    }

    @Override
    public void volume(final boolean isOpen) {
        if (!isAdded())
            return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                if (isOpen) {
                    mutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_mute3x), null, null);
                } else {
                    mutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                }
            }
        }, 3);
    }

    @Override
    public void talkStatus(final boolean isTalking) {

    }

    @Override
    public void favoritesStatus(final boolean isFavorites) {
        if (!isAdded())
            return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                if (isFavorites) {
                    favorites.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_favorites_on), null, null);
                } else {
                    favorites.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_favorites_nor), null, null);
                }
            }
        }, 3);
    }

    /**
     * A device the player could not open leads to the credential popup; null devices are ignored.
     */
    @Override
    public void playCheckError(final EqupInfo device) {
        if (!isAdded())
            return;
        if (device == null)
            return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                showAccountPop(device);
            }
        }, 3);
    }

    @Override
    public void record(ImageInfo imageInfo) {

    }

    @Override
    public void takePhoto(ImageInfo imageInfo) {

    }

    @Override
    public void playbackAllTime(List<TVideoFile> videoFiles) {

    }

    @Override
    public void playbackTime(Calendar startTime) {

    }

    /**
     * While the fragment is visible, time counting in SystemEventService follows whether all panes
     * are playing; the close-all label is updated even when the fragment is hidden.
     */
    @Override
    public void allPlayStatus(final boolean allScreenHasPlay) {
        if (!isAdded())
            return;
        if (isShowing()) {
            SystemEventService systemEventService = getSystemEventService();

            if (systemEventService != null) {
                if (allScreenHasPlay) {
                    systemEventService.setTimeCompute(true);
                } else {
                    systemEventService.setTimeCompute(false);
                }
            }
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                if (allScreenHasPlay) {
                    closeAllPrew.setText(getString(R.string.close_all));
                    closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                } else {
                    closeAllPrew.setText(getString(R.string.reconnection));
                    closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
                }
            }
        }, 3);
    }

    @Override
    public void playScreenSize(int count) {
        if (!isAdded())
            return;
        // The player reports the grid side, and squaring it gives the selector count; for example
        // 3 gives 9, which highlights the nine-pane selector and calls setScreenNumber(3).
        screenTextNum(count * count);
    }

    /**
     * Action 1 records and action 2 takes a snapshot, matching the request codes that video_prew
     * and screen_prew pass to checkThePermisson.
     */
    @Override
    public void doAction(int action) {
        super.doAction(action);
        switch (action) {
            case 1:
                scrollPagePlayView.record();
                break;
            case 2:
                scrollPagePlayView.takePhoto();
                break;
            default:
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While either tip popup is up, the activity is pinned to portrait, ScreenOrientationUtil
        // is stopped and the layout is left unchanged.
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
        // A hidden fragment ignores the rotation.
        if (!isShowing())
            return;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            // Portrait brings back the title and toolbar and sets every child under the scroller's
            // first child to 70 dp wide, replacing the width / 5 sizing; the casts expect a
            // LinearLayout with MarginLayoutParams children.
            LinearLayout linearLayout = (LinearLayout) scroller.getChildAt(0);
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                View view = linearLayout.getChildAt(i);
                if (view != null) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view
                            .getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = SizeUtils.dp2px(70.0f, getActivity());
                        view.setLayoutParams(layoutParams);
                    }
                }
            }
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            KLog.getInstance().e("PreviewFragment onResume mConfiguration------ORIENTATION_LANDSCAPE3").print();
            titleView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
        }
        // The player gets the new orientation last, after the toolbar layout is settled.
        if (scrollPagePlayView != null && isShowing()) {
            scrollPagePlayView.hvChanged(newConfig.orientation);
        }
    }

    /**
     * Any non-null login result recomputes favorites visibility in a posted runnable.
     */
    @Subscribe
    public void loginEvent(LoginResult result) {
        if (result != null) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    favoritesShow();
                }
            }, 3);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the player, removes the EventBus registration made in init, and dismisses any tip
        // popup that is still open.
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
}
