/*
 * Runs the playback screen: a paged grid of players in ScrollPagePlayerView, a two-day scalable
 * timeline, a row of toolbar buttons, two usage-tip popups and a device account popup. init
 * inflates the layout, registers with EventBus and wires the views; the player view then calls
 * back through PlayerView.PageListener to update button icons, the timeline and the record
 * segments. Timeline drags seek the chosen player, and EventBus tip events show or dismiss the
 * popups and toggle SystemEventService flags. The onPlay field, written by chooseIsPlaying, gates
 * several actions. onHide and onPause close every player unless addClick has set isAddClick first.
 */
package com.xc.hdscreen.ui.fragement;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.player.action.Player;
import com.player.view.PlayerView;
import com.player.view.ScrollPagePlayerView;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.bean.EventClientRequestManager;
import com.xc.hdscreen.service.SystemEventService;
import com.xc.hdscreen.ui.activity.AddDevicePlayActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ButtonUtils;
import com.xc.hdscreen.utils.ScreenOrientationUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.view.MyHorizontalScrollView;
import com.xc.hdscreen.widget.pop.AccountPopup;
import com.xc.hdscreen.widget.pop.TimeFlowTipsPop;
import com.xc.hdscreen.widget.scaletimebar.RecordDataExistTimeSegment;
import com.xc.hdscreen.widget.scaletimebar.ScalableTimebarView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 回放
 */
public class PlaybackFragment extends BaseFragment implements View.OnClickListener, PlayerView.PageListener {
    /**
     * Log tag passed to KLog by the timeline listeners.
     */
    private static final String TAG = "PlayBackFragment";
    private TitleView playbackTitle;
    /**
     * Toolbar buttons; all except page_size get the same shared LayoutParams, so each one is width
     * / 5 wide.
     */
    private TextView videoPlayback, screenPlayback, mutePlayback, switchPlayback, closePlayback, closeAllPlayback, favorites, page_size;
    private ScalableTimebarView mScalableTimebarView;
    private TextView currentTimeTextView;
    private ImageView zoomOutButton, zoomInButton;
    private ScrollPagePlayerView scrollPagePlayView;
    /**
     * One LayoutParams instance shared by all toolbar buttons, so changing its width resizes every
     * one of them together.
     */
    private ViewGroup.LayoutParams lp;
    private LinearLayout bottomView;
    /**
     * Display size in pixels, read once in init; only width is used, to size the toolbar buttons.
     */
    private int width, height;
    private AccountPopup accountPopup;
    /**
     * Tip popups for time (cmd 821) and flow (cmd 448), built in init and shown or hidden by
     * tips().
     */
    private TimeFlowTipsPop timeTipsPop, flowTipsPop;
    /**
     * device_id is set by showAccountPop and sent by changeDevicePwd; account and pwd hold the
     * trimmed popup input from the last submit.
     */
    private String device_id, account, pwd;
    /**
     * Request code for AddDevicePlayActivity; onActivityResult only takes results that carry this
     * value.
     */
    public static final int requestCode = 92;
    /**
     * Runs when a date is picked in MyDatePickerDialog; the timeline and the players both move to
     * that date.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Calendar.getInstance() keeps the current time of day, so only year, month and day
            // change; setTimeForTimeline still rounds the start down to that day's midnight.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth);
            setTimeForTimeline(calendar);
            // Players get the picked moment as epoch milliseconds.
            scrollPagePlayView.changePlaybackTime(calendar.getTime().getTime());
        }
    };
    /**
     * leftArrow and rightArrow store arrow visibility while scrolling, isFirst marks the first
     * scroll-down, and isAddClick stops onHide/onPause from closing players while the add-device
     * screen is open.
     */
    private boolean leftArrow = false, rightArrow = false, isFirst = true, isAddClick = false;
    //计算单位时间
    private static long ONE_MINUTE_IN_MS = 60 * 1000;
    /**
     * Example: 60 × 60,000 = 3,600,000 ms per hour, and 24 × that = 86,400,000 ms per day, which
     * setTimeForTimeline uses for its day rounding.
     */
    private static long ONE_HOUR_IN_MS = 60 * ONE_MINUTE_IN_MS;
    private static long ONE_DAY_IN_MS = 24 * ONE_HOUR_IN_MS;
    /**
     * Play-state code from chooseIsPlaying; checkDefault and checkPlaying on ScrollPagePlayerView
     * read it in tips() and onClick.
     */
    private int onPlay = 0;
    /**
     * Uses the default time zone and keeps only whole seconds; the timeline labels and the seek
     * time in OnBarMoveFinish both go through it.
     */
    private SimpleDateFormat zeroTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    //是否需要展示收藏夹界面
    private boolean needFavoritesView = false;

    /**
     * Gives other code direct access to the player grid this fragment drives.
     */
    public ScrollPagePlayerView getScrollPagePlayView() {
        return scrollPagePlayView;
    }


    /**
     * Turns the favorites button on before init, so favoritesShow shows it whenever the user is
     * logged in.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setNeedFavoritesView(true);
        return init(R.layout.fragment_playback_layout);
    }

    /**
     * Only takes effect on the next favoritesShow call, which happens in initView, onResume,
     * onShow and after a login event.
     */
    public void setNeedFavoritesView(boolean needFavoritesView) {
        this.needFavoritesView = needFavoritesView;
    }

    /**
     * Must run once per view: it registers this fragment with EventBus, which onDestroy undoes, so
     * a second call would register it twice. The title set here is replaced by initView, which
     * sets the title, right image and left listener again.
     */
    public View init(int id) {
        setShowing(true);
        View view = View.inflate(getContext(), id, null);
        EventBus.getDefault().register(this);
        // Display size is read before initView because initView uses width to size the buttons.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        playbackTitle = view.findViewById(R.id.playback_title);
        playbackTitle.setTitle(R.string.prew_video);
        playbackTitle.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        playbackTitle.setRightImg(R.drawable.icon_index_help_3x);
        playbackTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).openMenu();
                }
            }
        });
        // initView must run before initScalableTimebar, which needs mScalableTimebarView and
        // currentTimeTextView to exist.
        initView(view);
        initScalableTimebar();

        // Both tip popups are built here and kept for the fragment's lifetime; each handler
        // dismisses its popup and restarts ScreenOrientationUtil, which tips() stopped before
        // showing it.
        timeTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(getContext()).createPopup();
        // Cancel on the time tip turns off time counting but leaves the players running.
        timeTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService service = getSystemEventService();
                if (service != null) {
                    service.setTimeCompute(false);
                }
                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        // Confirm on the time tip turns off time counting and also closes every player.
        timeTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService service = getSystemEventService();
                if (service != null) {
                    service.setTimeCompute(false);
                }
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.closeAll();
                }
                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });

        // Cancel on the flow tip sets the flow-tip flag to false and keeps the players open.
        flowTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(getContext()).createPopup();
        flowTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService service = getSystemEventService();
                if (service != null) {
                    service.setNeedTipsFlow(false);
                }
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        // Confirm on the flow tip closes all players, also closes any open time tip with its
        // counting, and then sets the flow-tip flag back to true.
        flowTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.closeAll();
                }
                if (timeTipsPop != null && timeTipsPop.isShowing()) {
                    SystemEventService service = getSystemEventService();
                    if (service != null) {
                        service.setTimeCompute(false);
                    }
                    timeTipsPop.setContentText("");
                    timeTipsPop.dismiss();
                    ScreenOrientationUtil.getInstance().start(getActivity());
                }
                SystemEventService service = getSystemEventService();
                if (service != null) {
                    service.setNeedTipsFlow(true);
                }
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        return view;
    }

    /**
     * Receives usage tips from SystemEventService. Null events and events that arrive while the
     * fragment is hidden are dropped, and the work is then handed to BitdogInterface.post.
     */
    @Subscribe
    public void tips(final SystemEventService.NotifyTips notifyTips) {
        if (notifyTips == null) {
            return;
        }
        if (!isShowing()) {
            return;
        }
        // isShowing is checked again inside the runnable because the fragment may have been hidden
        // before it runs.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing()) {
                    return;
                }

                // In the default play state no tip is shown: the matching flag is reset, any open
                // popup is emptied and dismissed, and the method returns.
                if (ScrollPagePlayerView.checkDefault(onPlay)) {
                    if (notifyTips.getCmd() == 821) {
                        //停止计算时间
                        SystemEventService service = getSystemEventService();
                        if (service != null) {
                            service.setTimeCompute(false);
                        }
                    }

                    if (notifyTips.getCmd() == 448) {
                        SystemEventService service = getSystemEventService();
                        if (service != null) {
                            service.setNeedTipsFlow(true);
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
                // For cmd 821 and 448, value is the count shown in the tip; a value of zero or
                // less means the limit is used up.
                int leftValue = notifyTips.getValue();
                // Time tip: a positive count updates the text and shows the popup if needed;
                // otherwise counting stops, the popup closes and all players close.
                if (notifyTips.getCmd() == 821) {
                    if (leftValue > 0) {
                        if (timeTipsPop != null) {
                            try {
                                // getString throws when the fragment is no longer attached; the
                                // catch then drops this tip and returns without showing it.
                                timeTipsPop.setContentText(
                                        getString(R.string.time_after, Integer.valueOf(leftValue)));
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            // Orientation tracking is stopped before the popup shows; each dismiss
                            // path restarts it.
                            if (!timeTipsPop.isShowing()) {
                                ScreenOrientationUtil.getInstance().stop();
                                timeTipsPop
                                        .showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                            }
                        }
                    } else {
                        SystemEventService service = getSystemEventService();
                        if (service != null) {
                            service.setTimeCompute(false);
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
                    // Flow tip: the text holds the flow amount, formatted by
                    // Formatter.formatFileSize, and the count.
                    if (leftValue > 0) {
                        if (flowTipsPop != null) {
                            try {
                                String flowNum = Formatter
                                        .formatFileSize(getContext(), notifyTips.getFlow());

                                flowTipsPop.setContentText(
                                        getString(R.string.flow_after, flowNum, Integer.valueOf(leftValue)));
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            if (!flowTipsPop.isShowing()) {
                                ScreenOrientationUtil.getInstance().stop();
                                flowTipsPop
                                        .showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                            }
                        }
                    } else {
                        // Flow used up: the flow-tip flag goes back to true, both popups close
                        // (stopping time counting if the time tip was open), and players close
                        // with auto-reconnect off.
                        SystemEventService service = getSystemEventService();
                        if (service != null) {
                            service.setNeedTipsFlow(true);
                        }
                        if (timeTipsPop != null && timeTipsPop.isShowing()) {
                            if (service != null) {
                                service.setTimeCompute(false);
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

    /**
     * Coming back from AddDevicePlayActivity resumes this fragment, so the flag that kept the
     * players open while away is cleared here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isAddClick) {
            isAddClick = false;
        }
        favoritesShow();
    }

    /**
     * Resets the switch button icon to the btn_planback_switch3x image; the label text is not
     * changed.
     */
    public void singScreen() {
        if (switchPlayback != null) {
            switchPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_planback_switch3x), null, null);
        }
    }

    public TitleView getTitleView() {
        return playbackTitle;
    }

    /**
     * Finds and wires every view; assumes init has already set width, because each button is sized
     * to width / 5.
     */
    private void initView(View view) {
        playbackTitle = view.findViewById(R.id.playback_title);
        playbackTitle.setTitle(R.string.playback);
        playbackTitle.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        playbackTitle.setRightImg(R.drawable.icon_date3x);
        playbackTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).openMenu();
                }
            }
        });
        // Date icon: opens a date picker at today's date, and dateListener handles the result.
        playbackTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                MyDatePickerDialog myDatePickerDialog = new MyDatePickerDialog(getActivity(), dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                myDatePickerDialog.show();
            }
        });
        videoPlayback = (TextView) view.findViewById(R.id.video_playback);
        screenPlayback = (TextView) view.findViewById(R.id.screen_playback);
        mutePlayback = (TextView) view.findViewById(R.id.mute_playback);
        switchPlayback = (TextView) view.findViewById(R.id.switch_playback);
        closePlayback = (TextView) view.findViewById(R.id.close_playback);
        closeAllPlayback = (TextView) view.findViewById(R.id.close_all_playback);
        bottomView = (LinearLayout) view.findViewById(R.id.bottom_view);
        final MyHorizontalScrollView scroller = (MyHorizontalScrollView) view.findViewById(R.id.scroller);

        mScalableTimebarView = (ScalableTimebarView) view.findViewById(R.id.scalePanel);
        currentTimeTextView = (TextView) view.findViewById(R.id.current_time_tv);
        zoomInButton = (ImageView) view.findViewById(R.id.timebar_zoom_in_btn);
        zoomOutButton = (ImageView) view.findViewById(R.id.timebar_zoom_out_btn);
        page_size = (TextView) view.findViewById(R.id.page);
        // Until the timeline reports a move, the label shows the time at which the view was built.
        currentTimeTextView.setText(zeroTimeFormat.format(new Date(System.currentTimeMillis())));
        favorites = view.findViewById(R.id.favorites);

        // Registers this fragment as the PageListener, so all callbacks below come from this
        // player view.
        scrollPagePlayView = (ScrollPagePlayerView) view.findViewById(R.id.back_screen_layout);
        scrollPagePlayView.setPageListener(this);
        favoritesShow();

        // Example: a 1080 px wide display gives 1080 / 5 = 216 px per button.
        lp = videoPlayback.getLayoutParams();
        lp.width = width / 5;
        videoPlayback.setLayoutParams(lp);
        screenPlayback.setLayoutParams(lp);
        mutePlayback.setLayoutParams(lp);
        switchPlayback.setLayoutParams(lp);
        closePlayback.setLayoutParams(lp);
        closeAllPlayback.setLayoutParams(lp);
        favorites.setLayoutParams(lp);

        videoPlayback.setOnClickListener(this);
        screenPlayback.setOnClickListener(this);
        mutePlayback.setOnClickListener(this);
        switchPlayback.setOnClickListener(this);
        closePlayback.setOnClickListener(this);
        closeAllPlayback.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        favorites.setOnClickListener(this);
        // Shows or hides the left and right arrows around the scroller; an arrow is hidden while
        // its end of the scroller is reached.
        scroller.setScrollStateListener(new MyHorizontalScrollView.IScrollStateListener() {
            @Override
            public void onScrollMostRight() {
                ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollMostLeft() {
                ((View) scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollFromMostLeft() {
                ((View) scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollFromMostRight() {
                ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
            }

            // On the first scroll-down only the right arrow is shown; after that both arrows go
            // back to the state onScrollUp saved.
            @Override
            public void onScrollDown() {
                if (isFirst) {
                    ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                    isFirst = false;
                } else {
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

            }

            // Saves the current arrow visibility into leftArrow and rightArrow, then hides both
            // arrows until onScrollDown puts them back.
            @Override
            public void onScrollUp() {
                leftArrow = ((View) scroller.getParent()).findViewById(R.id.navigation_left).getVisibility() == View.VISIBLE;
                rightArrow = ((View) scroller.getParent()).findViewById(R.id.navigation_right).getVisibility() == View.VISIBLE;
                ((View) scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Starts the timeline on today's two-day window and wires drag and zoom; only a finished drag
     * seeks playback.
     */
    private void initScalableTimebar() {
        setTimeForTimeline(null);
        mScalableTimebarView.setOnBarMoveListener(new ScalableTimebarView.OnBarMoveListener() {
            @Override
            public void onBarMove(long minTimeMills, long maxTimeMills, long currentTimeMills) {
                currentTimeTextView.setText(zeroTimeFormat.format(currentTimeMills));
                KLog.getInstance().d(TAG, "mScalableTimebarViewonBarMove()").ws(5).print();
            }

            // Seeks the chosen player to the released time; with no chosen player nothing happens.
            @Override
            public void OnBarMoveFinish(long minTimeMills, long maxTimeMills, long currentTimeMills) {
                KLog.getInstance().d(TAG, "mScalableTimebarViewonBarMoveFinish()   " + currentTimeMills).ws(5).print();
                Player player = scrollPagePlayView.getChoosePlayer();
                if (player != null) {
                    try {
                        // Formatting and parsing again drops the milliseconds: for example
                        // 1,000,123,456 becomes 1,000,123,000. Both steps use the same zone, so
                        // the zone cancels out.
                        Date date = zeroTimeFormat.parse(zeroTimeFormat.format(currentTimeMills));
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        player.skipBackplay(calendar);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Zooming only updates the time label; it never seeks the player.
        mScalableTimebarView.setOnBarScaledListener(new ScalableTimebarView.OnBarScaledListener() {
            @Override
            public void onBarScaled(long minTimeMills, long maxTimeMills, long currentTimeMills) {
                currentTimeTextView.setText(zeroTimeFormat.format(currentTimeMills));
                KLog.getInstance().d(TAG, "mScalableTimebarViewonBarScaled()").ws(15).print();
            }

            @Override
            public void onBarScaleFinish(long minTimeMills, long maxTimeMills, long currentTimeMills) {
                KLog.getInstance().d(TAG, "mScalableTimebarViewonBarScaleFinish()").ws(5).print();
            }
        });
    }

    /**
     * A null calendar means now; onHide and onPause pass null to reset the timeline to today.
     */
    public void setTimeForTimeline(Calendar calendar) {
        long ct = calendar == null ? System.currentTimeMillis() : calendar.getTimeInMillis();
        //时间轴起点：按天取整后减去时区偏移
        long rawOffset = TimeZone.getDefault().getRawOffset();
        long minTimeMills = ((ct + rawOffset) / ONE_DAY_IN_MS) * ONE_DAY_IN_MS - rawOffset;
        //时间轴终点：起点后两天
        long maxTimeMills = minTimeMills + 2 * ONE_DAY_IN_MS;
        // The timeline always spans two whole days. The start is ct shifted by the zone's raw
        // offset, rounded down to a day boundary and shifted back, so daylight saving is ignored.
        // Example in UTC+8: ct = 100,000,000 ms plus 28,800,000 rounds down to 86,400,000, and subtracting
        // 28,800,000 gives a start of 57,600,000, which is local midnight. The end is 57,600,000 +
        // 172,800,000 = 230,400,000.
        mScalableTimebarView.initTimebarLengthAndPosition(minTimeMills, maxTimeMills, ct);
    }

    /**
     * Turns each file's start and end time and file type into a timeline segment. A null list
     * gives an empty list, which clears the drawn segments.
     */
    private void setRecordTimeForTimeline(final List<TVideoFile> videoFiles) {
        final List<RecordDataExistTimeSegment> recordDataExistTimeClipsList = new ArrayList<>();
        if (videoFiles != null) {
            for (TVideoFile t : videoFiles) {
                recordDataExistTimeClipsList.add(new RecordDataExistTimeSegment(t.startTime.getTimeInMillis(), t.endTime.getTimeInMillis(), t.getFileType())); // 创建录像段
            }
        }
        // The list is built on the calling thread, and only the hand-off to the timeline goes
        // through BitdogInterface.post.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mScalableTimebarView.setRecordDataExistTimeClipsList(recordDataExistTimeClipsList);
            }
        }, 3);
    }

    /**
     * Single click handler for the toolbar and the zoom buttons, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favorites:
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.chooseFavoritesAction();
                }
                break;
            case R.id.video_playback:
                // Record and snapshot both need a playing state and use R.id.video_prew as their
                // double-click key, so a quick tap on one also blocks the other. The permission
                // request codes 1 and 2 match the cases in doAction.
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if (ButtonUtils.isFastDoubleClick(R.id.video_prew)) {
                        return;
                    }
                    checkThePermisson(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, getString(R.string.write_permi));
                }
                break;
            case R.id.screen_playback:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if (ButtonUtils.isFastDoubleClick(R.id.video_prew)) {
                        return;
                    }
                    checkThePermisson(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2, getString(R.string.write_permi));
                }
                break;
            // Mute goes straight to the player view; the icon changes later, when volume(boolean)
            // is called back.
            case R.id.mute_playback:
                if (ButtonUtils.isFastDoubleClick(R.id.mute_playback)) {
                    return;
                }
                scrollPagePlayView.volume();
                break;
            // After toggling the layout, a span size of 1 shows the btn1_planback_switch3x icon
            // with the "single" label; any other size shows the multi icon and label.
            case R.id.switch_playback:
                this.scrollPagePlayView.oneFourScreen();
                if (scrollPagePlayView.getSpanSize() == 1) {
                    switchPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn1_planback_switch3x), null, null);
                    switchPlayback.setText(getString(R.string.single));
                } else {
                    switchPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_planback_switch3x), null, null);
                    switchPlayback.setText(getString(R.string.multi));
                }
                break;
            // Close and close-all both use R.id.close_vr as their double-click key, so they block
            // each other within the debounce window.
            case R.id.close_playback:
                if (ButtonUtils.isFastDoubleClick(R.id.close_vr)) {
                    return;
                }
                scrollPagePlayView.closePlayChoose();
                break;
            case R.id.close_all_playback:
                if (ButtonUtils.isFastDoubleClick(R.id.close_vr)) {
                    return;
                }
                scrollPagePlayView.allPlayClose();
                break;
            // R.id.sure is not among the views this fragment registers in initView, so this case
            // only runs if something else passes that view to onClick.
            case R.id.sure:
                changeDevicePwd();
                break;
            // true zooms in and false zooms out, one step per press.
            case R.id.timebar_zoom_in_btn:
                mScalableTimebarView.scaleByPressingButton(true);
                break;
            case R.id.timebar_zoom_out_btn:
                mScalableTimebarView.scaleByPressingButton(false);
                break;
            default:
                break;
        }
    }

    /**
     * Action 1 starts recording and 2 takes a photo, matching the request codes that onClick
     * passes to checkThePermisson.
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

    /**
     * Reads the chosen device list from a bundle extra whose inner entry uses the same key; any
     * missing piece or a non-OK result leaves the players as they are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PlaybackFragment.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("choose_device_list_key");
                    if (bundle != null) {
                        List resources = (List) bundle.getSerializable("choose_device_list_key");
                        scrollPagePlayView.setResource(resources);
                    }
                }
            }
        }
    }

    /**
     * While a tip popup is open the activity is held in portrait and orientation tracking stays
     * stopped, so nothing else runs. Otherwise the title and toolbar show in portrait, hide in
     * landscape, and the player view is told about the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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
        // A hidden fragment does not resize its views when the orientation changes.
        if (!isShowing()) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            playbackTitle.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            playbackTitle.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
        }
        // isShowing is already known to be true here, so only the null check matters.
        if (scrollPagePlayView != null && isShowing()) {
            scrollPagePlayView.hvChanged(newConfig.orientation);
        }
    }

    /**
     * Same flag reset as onResume, for when the host shows this fragment again instead of resuming
     * it.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (isAddClick) {
            isAddClick = false;
        }
        favoritesShow();
    }

    /**
     * Hiding the fragment closes all players and resets the timeline to today with no segments,
     * unless addClick has just opened the add-device screen.
     */
    @Override
    public void onHide() {
        super.onHide();
        if (scrollPagePlayView != null && !isAddClick) {
            scrollPagePlayView.closeAll();
            setTimeForTimeline(null);
            setRecordTimeForTimeline(null);
        }
    }

    /**
     * Runs the same cleanup as onHide, but only while the fragment is showing, so a fragment
     * already cleaned up by onHide is not cleaned up again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isShowing()) {
            if (scrollPagePlayView != null && !isAddClick) {
                scrollPagePlayView.closeAll();
                setTimeForTimeline(null);
                setRecordTimeForTimeline(null);
            }
        }
    }

    /**
     * Clears the player view instead of calling closeAll on it, so this does not go through the
     * same path as onHide.
     */
    @Override
    public void closeAll() {
        if (scrollPagePlayView != null) {
            scrollPagePlayView.clear();
        }
    }

    /**
     * Undoes the EventBus registration from init and closes any open tip popup along with the
     * players.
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
     * Sets isAddClick before leaving so that the pause or hide that follows keeps the players
     * open. Logged-in users pick devices, starting from the current ones, and the result comes
     * back with requestCode; others are sent to login.
     */
    @Override
    public void addClick() {
        isAddClick = true;
        if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            AddDevicePlayActivity.start(this, 2, scrollPagePlayView.getPlayerDevices(), PlaybackFragment.requestCode);
        } else {
            Action.startLoginActivity(getContext());
        }
    }

    /**
     * Swaps the record button icon between recording and idle; isAdded is checked again inside the
     * runnable because the fragment may detach before it runs.
     */
    @Override
    public void isRecording(final boolean is) {
        if (!isAdded()) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (is) {
                    videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
                } else {
                    videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                }
            }
        }, 3);
    }

    /**
     * Left empty, so recorded-file callbacks have no effect on this screen.
     */
    @Override
    public void record(ImageInfo info) {

    }

    /**
     * Left empty, so stream changes do not update this screen.
     */
    @Override
    public void stream(int stream) {

    }

    /**
     * The field is set before posting, so the runnable reads the newest state even if several
     * calls arrive before it runs. The default state offers reconnect on the close button; any
     * other state offers close.
     */
    @Override
    public void chooseIsPlaying(int onPlay) {
        if (!isAdded()) {
            return;
        }
        this.onPlay = onPlay;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (!ScrollPagePlayerView.checkDefault(PlaybackFragment.this.onPlay)) {
                    closePlayback.setText(R.string.close);
                    closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                } else {
                    closePlayback.setText(R.string.single_reconnection);
                    closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
                }
            }
        }, 3);

    }

    /**
     * Shows the page as "page/size", for example 2/5. This runs on the caller's thread, because
     * nothing here goes through post.
     */
    @Override
    public void playNum(int page, int size) {
        if (!isAdded()) {
            return;
        }
        page_size.setText(page + "/" + size);
    }

    /**
     * Left empty, so photo callbacks are ignored here.
     */
    @Override
    public void takePhoto(ImageInfo path) {

    }

    /**
     * mute true shows the muted icon, false the sound-on icon.
     */
    @Override
    public void volume(final boolean mute) {
        if (!isAdded()) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (mute) {
                    mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_mute3x), null, null);
                } else {
                    mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                }
            }
        }, 3);
    }

    /**
     * Prompts for device credentials after a failed play check; null devices and a detached
     * fragment are ignored.
     */
    @Override
    public void playCheckError(final EqupInfo device) {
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
     * While showing, time counting runs only while at least one player is active. The close-all
     * button offers close all when players exist and reconnect when none do.
     */
    @Override
    public void allPlayStatus(final boolean hasPlayer) {
        if (!isAdded()) {
            return;
        }
        if (isShowing()) {
            SystemEventService service = getSystemEventService();
            if (service != null) {
                if (hasPlayer) {
                    service.setTimeCompute(true);
                } else {
                    service.setTimeCompute(false);
                }
            }
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (hasPlayer) {
                    closeAllPlayback.setText(getString(R.string.close_all));
                    closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                } else {
                    closeAllPlayback.setText(getString(R.string.reconnection));
                    closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
                }
            }
        }, 3);
    }

    /**
     * Record files for the visible range go straight to the timeline segments; a null list clears
     * them.
     */
    @Override
    public void playbackAllTime(List<TVideoFile> videos) {
        if (!isAdded()) {
            return;
        }
        setRecordTimeForTimeline(videos);
    }

    /**
     * Moves the timeline to the day of the given playback time; null or detached calls are
     * ignored.
     */
    @Override
    public void playbackTime(final Calendar calendar) {
        if (calendar == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        KLog.getInstance().d("Playback time = %s", DateFormat.getDateTimeInstance().format(new Date(calendar.getTimeInMillis()))).print();
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                setTimeForTimeline(calendar);
            }
        }, 3);

    }

    /**
     * 1 shows the multi label and icon; any other value shows the single ones.
     */
    @Override
    public void playScreenSize(int singleOrMulity) {
        if (!isAdded()) {
            return;
        }
        if (singleOrMulity == 1) {
            switchPlayback.setText(getString(R.string.multi));
            switchPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_planback_switch3x), null, null);
        } else {
            switchPlayback.setText(getString(R.string.single));
            switchPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn1_planback_switch3x), null, null);
        }
    }

    /**
     * Shows the filled or empty favorites icon depending on whether the current item is collected.
     */
    @Override
    public void favoritesStatus(final boolean collect) {
        if (!isAdded()) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (collect) {
                    favorites.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_favorites_on), null, null);
                } else {
                    favorites.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_favorites_nor), null, null);
                }
            }
        }, 3);
    }

    /**
     * Left empty, so talk status is not shown on this screen.
     */
    @Override
    public void talkStatus(boolean status) {

    }

    //设备账号密码输入弹窗
    private void showAccountPop(final EqupInfo device) {
        // Only one account popup at a time; while one is showing, further error callbacks are
        // ignored.
        if (accountPopup != null && accountPopup.isShowing()) {
            return;
        }
        // device_id is stored in a field because changeDevicePwd sends it later from the popup's
        // confirm button.
        device_id = device.getEqupId();
        accountPopup = (AccountPopup) new AccountPopup(getContext()).createPopup();

        accountPopup.setTitleText(device_id);
        accountPopup.setAccount(device.getLocalUser());
        // The account field can only be edited for direct devices; other devices show the stored
        // local user.
        accountPopup.setAccountEnable(device.isDirect());
        accountPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direct devices close the popup first and re-add themselves with the new
                // credentials; other devices go through changeDevicePwd, which checks the input
                // and closes the popup itself.
                if (device.isDirect()) {
                    accountPopup.dismiss();
                    changeDirectDevice(device);
                } else {
                    changeDevicePwd();
                }
            }
        });
        // Shown centered over the activity's content view; a popup that is already showing is not
        // shown again.
        if (accountPopup != null) {
            if (!accountPopup.getPopupWindow().isShowing()) {
                accountPopup.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Sends command 2048 with the device's connection details and the trimmed account and
     * password, escaped for JSON; empty input is not checked here. A result of 0 opens the
     * progress dialog, and changeDvicePwd later handles the reply.
     */
    public void changeDirectDevice(EqupInfo device) {
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();
        DirectInfo info = device.createDirectInfo();
        Result result = BitdogInterface.getInstance().exec(2048, String.format("{\"old_url\":\"%s\"," +
                        "\"deviceType\":\"%s\"," +
                        "\"deviceName\":\"%s\"," +
                        "\"ip\":\"%s\"," +
                        "\"port\":\"%s\"," +
                        "\"user\":\"%s\"," +
                        "\"password\":\"%s\"," +
                        "\"channelNumber\":\"%s\"}",
                device.getDeviceConnectServer(),
                info.getDeviceType(),
                info.getDeviceName(),
                info.getIp(),
                info.getPort(),
                escapeJson(account),
                escapeJson(pwd),
                info.getChannelNumber()), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * An empty account or password shows a toast, focuses the empty field and keeps the popup
     * open. Otherwise command 2036 is sent for device_id, and the popup closes whatever the result
     * is.
     */
    public void changeDevicePwd() {
        this.account = this.accountPopup.getAccount().trim();
        this.pwd = this.accountPopup.getPassword().trim();

        if (TextUtils.isEmpty(this.account)) {
            ToastUtils.ToastMessage((getActivity()), getString(R.string.input_serial));
            this.accountPopup.getView(R.id.account).requestFocus();
            return;
        }
        if (TextUtils.isEmpty(this.pwd)) {
            ToastUtils.ToastMessage((getActivity()), getString(R.string.psw_null));
            this.accountPopup.getView(R.id.password).requestFocus();
            return;
        }
        // A result of 0 only means the request was accepted; the outcome comes back as a Result
        // event in changeDvicePwd.
        Result result = BitdogInterface.getInstance().exec(2036, String.format("{\"device_id\":\"%s\",\"local_user\":\"%s\",\"local_pwd\":\"%s\"}", device_id,
                escapeJson(account),
                escapeJson(pwd)), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
        this.accountPopup.dismiss();
    }

    //转义用户输入，避免破坏拼接的 JSON
    private static String escapeJson(String value) {
        // quote adds surrounding quotes and escapes special characters, and substring removes the
        // quotes again: input a"b becomes a\"b, which can sit inside the quotes of the format
        // string.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Handles replies to commands 2036 and 2048. A null result only closes the progress dialog,
     * and replies that arrive while hidden or paused are ignored.
     */
    @Subscribe
    public void changeDvicePwd(final Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("PlayBackFragment----changeDvicePwd--result--- %s", result).print();
        // Other Result commands reach this subscriber too and are ignored here.
        if (result.getCmd() == 2036 || result.getCmd() == 2048) {
            if (!isShowing() || isRunPause()) {
                return;
            }
            if (result.getExecResult() == 0) {
                if (isShowing() && !isRunPause()) {
                    try {
                        // Plain @Subscribe delivers on the posting thread, so this 1.5 second wait
                        // blocks that thread before every player is restarted.
                        Thread.sleep(1500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    scrollPagePlayView.playAll();
                    dismissProgressDialog();
                    ToastUtils.ToastMessage((getActivity()), getString(R.string.action_success));
                }


            } else {
                // Failure codes, command and payload are passed to handleError.
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    /**
     * Date picker that keeps the soft keyboard hidden when it opens.
     */
    class MyDatePickerDialog extends DatePickerDialog {

        MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int month,
                           int dayOfMonth) {
            super(context, listener, year, month, dayOfMonth);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        /**
         * Overridden with an empty body, so the superclass onStop does not run when this dialog
         * stops.
         */
        @Override
        protected void onStop() {
        }
    }

    /**
     * Any login result re-checks the favorites button, because its visibility depends on the
     * islogin flag.
     */
    @Subscribe
    public void loginEvent(LoginResult loginResult) {
        if (loginResult != null) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    favoritesShow();
                }
            }, 3);
        }
    }

    /**
     * The button is hidden unless favorites are wanted and islogin is "true". The shared layout is
     * only set again when the button changes from hidden to visible, so repeat calls do no layout
     * work.
     */
    private void favoritesShow() {
        if (favorites != null) {
            if (!needFavoritesView || !"true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                favorites.setVisibility(View.GONE);
            } else {
                if (favorites.getVisibility() != View.VISIBLE) {
                    favorites.setVisibility(View.VISIBLE);
                    if (videoPlayback != null) {
                        lp = videoPlayback.getLayoutParams();
                        lp.width = width / 5;
                        videoPlayback.setLayoutParams(lp);
                        screenPlayback.setLayoutParams(lp);
                        mutePlayback.setLayoutParams(lp);
                        switchPlayback.setLayoutParams(lp);
                        closePlayback.setLayoutParams(lp);
                        closeAllPlayback.setLayoutParams(lp);
                        favorites.setLayoutParams(lp);
                    }
                }
            }
        }
    }

    /**
     * Subscribed on the main thread with an empty body, so EventClientRequestManager events reach
     * this fragment and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventClientRequestManager clientRequestManager) {

    }

}
