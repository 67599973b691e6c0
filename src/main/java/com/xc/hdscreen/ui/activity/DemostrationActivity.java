/*
 * Plays a demonstration device stream in a DemoPlayView and lets the user switch how the picture
 * is viewed. onCreate reads the intent extras, wires every control to onClick and shows either the
 * VR bar or the plain bar. A one-shot layout listener then starts playback on a worker thread.
 * Taps on view buttons call setVRMode and redraw highlights through setClickMode, with currSelect,
 * nitialState and isCarousel tracking the selection. Player callbacks post progress and close-icon
 * updates through BitdogInterface, and orientation changes show or hide the chrome and forward the
 * orientation to the play view.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.player.DemoPlayView;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ButtonUtils;
import com.xc.hdscreen.utils.ScreenOrientationUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.pop.ChangeStreamPopup;
import com.xc.p2pVideo.NativeMediaPlayer;

public class DemostrationActivity extends BaseActivity implements View.OnClickListener, DemoPlayView.DemoPlayListener {
    /**
     * Raw display size in pixels, filled by getScreenPlexis in onCreate before the layout is
     * inflated.
     */
    private int ScWidth = 0;
    private int ScHeight = 0;
    private TitleView vrTitle;
    private ImageView playDevice;
    private LinearLayout topHang;
    private LinearLayout sideHang;
    private ImageView thang1, thang2, thang3, thang4, thang5, thang6, shang1, shang2;
    private LinearLayout status;
    private ImageView status1, status2;
    private ProgressBar vrprogress;
    private DemoPlayView mSurfaceParent;
    private TextView vrdeviceName;
    private ImageView playStatusImg;
    private NativeMediaPlayer mPlayer;
    /**
     * Records which bar holds the current selection: 2 after a top-bar pick (thang1 to thang6), 1
     * after a side-bar pick (shang1, shang2). status1 and status2 read it to decide whether
     * swapping bars must also switch the VR mode.
     */
    private int nitialState = 1;
    private ImageView leftImgArrow, rightAmgArrow;
    private ImageView videoVr, screenVr, muteVr, closeVr, ptzDemo, carousel;
    private TextView one_screen, four_screen, nine_screen, sixteen_screen, flunt;
    private LinearLayout isVRDemo, notVRDemo, bottomView;
    private String deviceName = "";
    private boolean isVR = false;
    /**
     * Size of the play view, captured on its first global layout pass, when the measured values
     * are real.
     */
    private int Width = 0;
    private int Height = 0;
    private boolean isconnecting = false;
    /**
     * Either "sub" or "main". startPlay forces "main" in VR, and the bd/hd popup choices set it
     * before switchStream.
     */
    private String streamType = "sub";
    private boolean isPlayer = false;
    private String userName = "";
    private int playerId = 1;
    private ViewGroup.LayoutParams lp;
    private ChangeStreamPopup popup;
    private TextView bd, hd, flu;
    /**
     * Display size taken in onCreate, before initView, because initView and setBottomNum size the
     * bottom buttons as a fraction of this width.
     */
    private int width, height;//分辨出的解析度
    /**
     * Number of the selected view. thang1 stores 2 and thang2 stores 1, so the starting value 1
     * matches the thang2 highlight that onCreate draws. Other buttons store their own number
     * (thang3 to 3, shang1 to 7, shang2 to 8).
     */
    private int currSelect = 1;
    /**
     * True only after thang4 is picked. It makes setBottomNum show the carousel button and split
     * the bar into fifths.
     */
    private boolean isCarousel = false;//是否是轮播
    private long intervalTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //修改状态栏颜色
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        // Runs before setContentView because it only needs the window manager, not any view.
        getScreenPlexis();
        setContentView(R.layout.activity_demostration);
        //开启屏幕方向监听
        ScreenOrientationUtil.getInstance().start(this);
        // These must be set before initView runs, since initView divides width to size the bottom
        // buttons.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        vrTitle = (TitleView) findViewById(R.id.vr_title);
        // The title's back button stops playback before finishing, as onBackPressed also does.
        vrTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSurfaceParent.closePlay();
                finish();
            }
        });
        // initView reads isVR and deviceName from the intent and binds the views. getPlayerInfo
        // relies on both, so the order cannot be swapped.
        initView();
        getPlayerInfo();

        //播放窗口在第一次加载完毕后打开播放
        mSurfaceParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener at once means only the first layout starts playback. Later
                // layouts, for example after rotation, would otherwise call startPlay again.
                mSurfaceParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                //播放窗口已经加载完毕，在此处获取的surfaceView宽高才正确有效
                Width = mSurfaceParent.getWidth();
                Height = mSurfaceParent.getHeight();
                vrprogress.setVisibility(View.VISIBLE);
                // startPlay runs off the UI thread. Progress and state changes come back through
                // the DemoPlayListener callbacks, which post their view updates.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startPlay();
                    }
                }).start();
            }
        });
        //VR模式
        sideHang.setVisibility(View.GONE);
        rightAmgArrow.setVisibility(View.GONE);
        topHang.setVisibility(View.VISIBLE);
        leftImgArrow.setVisibility(View.VISIBLE);
        // Starts in the top bar with thang2's view highlighted (matching currSelect 1 and
        // nitialState 2). setClickMode(9) then marks the top-bar toggle as active.
        setClickMode(2);
        nitialState = 2;
        setClickMode(9);
    }

    private void initView() {
        Intent intent = getIntent();
        // The deviceString extra is used both as the title and as the device argument to startPlay
        // and switchStream. It is null if the extra is absent.
        deviceName = intent.getStringExtra("deviceString");
        isVR = intent.getBooleanExtra("isVR", false);
        playDevice = (ImageView) findViewById(R.id.playDevice);
        vrprogress = (ProgressBar) findViewById(R.id.vrprogress);
        mSurfaceParent = (DemoPlayView) findViewById(R.id.surfaceParent);
        vrdeviceName = (TextView) findViewById(R.id.vrdeviceName);
        playStatusImg = (ImageView) findViewById(R.id.play_status_img);
        thang1 = (ImageView) findViewById(R.id.thang1);
        thang2 = (ImageView) findViewById(R.id.thang2);
        thang3 = (ImageView) findViewById(R.id.thang3);
        thang4 = (ImageView) findViewById(R.id.thang4);
        thang5 = (ImageView) findViewById(R.id.thang5);
        thang6 = (ImageView) findViewById(R.id.thang6);
        topHang = (LinearLayout) findViewById(R.id.top_hang);
        shang1 = (ImageView) findViewById(R.id.shang1);
        shang2 = (ImageView) findViewById(R.id.shang2);
        sideHang = (LinearLayout) findViewById(R.id.side_hang);
        status1 = (ImageView) findViewById(R.id.status1);
        leftImgArrow = (ImageView) findViewById(R.id.left_img_arrow);
        status2 = (ImageView) findViewById(R.id.status2);
        rightAmgArrow = (ImageView) findViewById(R.id.right_img_arrow);
        status = (LinearLayout) findViewById(R.id.status);
        videoVr = (ImageView) findViewById(R.id.video_vr);
        screenVr = (ImageView) findViewById(R.id.screen_vr);
        muteVr = (ImageView) findViewById(R.id.mute_vr);
        closeVr = (ImageView) findViewById(R.id.close_vr);
        ptzDemo = (ImageView) findViewById(R.id.ptz_demo);
        isVRDemo = (LinearLayout) findViewById(R.id.is_vr);
        notVRDemo = (LinearLayout) findViewById(R.id.not_vr);
        carousel = (ImageView) findViewById(R.id.carousel);
        one_screen = (TextView) findViewById(R.id.one_screen);
        four_screen = (TextView) findViewById(R.id.four_screen);
        nine_screen = (TextView) findViewById(R.id.nine_screen);
        sixteen_screen = (TextView) findViewById(R.id.sixteen_screen);
        flunt = (TextView) findViewById(R.id.flunt);
        bottomView = (LinearLayout) findViewById(R.id.bottom_view);
        mSurfaceParent.setCenterImage(R.drawable.play_ico);
        mSurfaceParent.setDemoPlayListener(this);
        // In VR the PTZ button is hidden and setBottomNum decides the carousel state. With
        // isCarousel false at this point, it hides carousel and gives four buttons width/4 each.
        // Without VR, five buttons get width/5 each: for example, a width of 1080 gives 216 pixels
        // per button.
        if (isVR) {
            ptzDemo.setVisibility(View.GONE);
            carousel.setVisibility(View.VISIBLE);
            setBottomNum();
        } else {
            ptzDemo.setVisibility(View.VISIBLE);
            carousel.setVisibility(View.GONE);
            // The same LayoutParams object is applied to every button and kept in lp. showPop
            // later hands that object to ChangeStreamPopup.
            lp = videoVr.getLayoutParams();
            lp.width = (width / 5);
            videoVr.setLayoutParams(lp);
            screenVr.setLayoutParams(lp);
            muteVr.setLayoutParams(lp);
            closeVr.setLayoutParams(lp);
            ptzDemo.setLayoutParams(lp);
        }
        // Every control routes its tap to this activity's onClick, which dispatches on the view
        // id.
        playDevice.setOnClickListener(this);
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
        ptzDemo.setOnClickListener(this);
        carousel.setOnClickListener(this);
        one_screen.setOnClickListener(this);
        four_screen.setOnClickListener(this);
        nine_screen.setOnClickListener(this);
        sixteen_screen.setOnClickListener(this);
        flunt.setOnClickListener(this);
    }

    /**
     * Reuses videoVr's LayoutParams and applies it to each visible bottom button. For a width of
     * 1080, carousel mode gives five buttons at 216 pixels; otherwise the carousel button is
     * hidden and four buttons get 270 pixels.
     */
    private void setBottomNum() {
        lp = videoVr.getLayoutParams();
        if (isCarousel) {
            carousel.setVisibility(View.VISIBLE);
            lp.width = (width / 5);
            videoVr.setLayoutParams(lp);
            screenVr.setLayoutParams(lp);
            muteVr.setLayoutParams(lp);
            closeVr.setLayoutParams(lp);
            carousel.setLayoutParams(lp);
        } else {
            carousel.setVisibility(View.GONE);
            lp.width = (width / 4);
            videoVr.setLayoutParams(lp);
            screenVr.setLayoutParams(lp);
            muteVr.setLayoutParams(lp);
            closeVr.setLayoutParams(lp);
        }
    }

    /**
     * Shows exactly one of the VR and non-VR control groups according to the isVR extra, and
     * titles the screen with the device name.
     */
    private void getPlayerInfo() {
        if (isVR) {
            isVRDemo.setVisibility(View.VISIBLE);
            notVRDemo.setVisibility(View.GONE);
        } else {
            isVRDemo.setVisibility(View.GONE);
            notVRDemo.setVisibility(View.VISIBLE);
        }
        vrTitle.setTitle(deviceName);
    }

    /**
     * Builds the quality popup from the current label on flunt and the shared lp. It wires the
     * three option views back to this onClick (the bd/hd/flu resolution cases), then anchors the
     * popup at flunt.
     */
    private void showPop() {
        popup = (ChangeStreamPopup) new ChangeStreamPopup(this, lp, flunt.getText().toString(), true, true, false).createPopup();
        bd = (TextView) popup.getView(R.id.bd_resolution);
        hd = (TextView) popup.getView(R.id.hd_resolution);
        flu = (TextView) popup.getView(R.id.flu_resolution);
        popup.bdTextOnClickListener(this).fluTextOnClickListener(this).hdTextOnClickListener(this);
        popup.showAtAnchorView(flunt, 1, 0
                , 0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Starts playback only when the activity is neither playing nor connecting. It hides
            // the playDevice overlay and puts the close icon into its playing state.
            case R.id.playDevice:
                if (!isPlayer && !isconnecting) {
                    vrprogress.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            startPlay();
                        }
                    }).start();
                    closeVr.setImageResource(R.drawable.icon_index_close3x);
                    playDevice.setVisibility(View.GONE);
                }
                break;
            // A repeat tap on the view already selected returns early, leaving carousel and
            // bottom-bar state untouched. thang1 maps to currSelect 2, not 1.
            case R.id.thang1:
                if (currSelect == 2) {
                    return;
                } else {
                    currSelect = 2;
                    mSurfaceParent.setVRMode(1);
                    setClickMode(1);
                    nitialState = 2;
                }
                isCarousel = false;
                setBottomNum();
                break;
            case R.id.thang2:
                if (currSelect == 1) {
                    return;
                } else {
                    currSelect = 1;
                    mSurfaceParent.setVRMode(2);
                    setClickMode(2);
                    nitialState = 2;
                }
                isCarousel = false;
                setBottomNum();
                break;
            case R.id.thang3:
                if (currSelect == 3) {
                    return;
                } else {
                    currSelect = 3;
                    mSurfaceParent.setVRMode(3);
                    setClickMode(3);
                    nitialState = 2;
                }
                isCarousel = false;
                setBottomNum();
                break;
            // This is the only top-bar view that sets isCarousel, so only here does the bottom bar
            // gain the carousel button.
            case R.id.thang4:
                if (currSelect == 4) {
                    return;
                } else {
                    currSelect = 4;
                    mSurfaceParent.setVRMode(4);
                    setClickMode(4);
                    nitialState = 2;
                }
                isCarousel = true;
                setBottomNum();
                break;
            case R.id.thang5:
                if (currSelect == 5) {
                    return;
                } else {
                    currSelect = 5;
                    mSurfaceParent.setVRMode(5);
                    setClickMode(5);
                    nitialState = 2;
                }
                isCarousel = false;
                setBottomNum();
                break;
            case R.id.thang6:
                if (currSelect == 6) {
                    return;
                } else {
                    currSelect = 6;
                    mSurfaceParent.setVRMode(6);
                    setClickMode(6);
                    nitialState = 2;
                }
                isCarousel = false;
                setBottomNum();
                break;
            // shang1 draws highlight 7 but asks the play view for VR mode 9. Side-bar picks set
            // nitialState to 1.
            case R.id.shang1:
                if (currSelect == 7) {
                    return;
                } else {
                    currSelect = 7;
                    mSurfaceParent.setVRMode(9);
                }
                setClickMode(7);
                nitialState = 1;
                isCarousel = false;
                setBottomNum();
                break;
            case R.id.shang2:
                if (currSelect == 8) {
                    return;
                } else {
                    currSelect = 8;
                    mSurfaceParent.setVRMode(8);
                    setClickMode(8);
                    nitialState = 1;
                }
                isCarousel = false;
                setBottomNum();
                break;
            // Switches to the top bar. If the selection came from the side bar (nitialState 1), it
            // falls back to thang2's view. For example, after shang2 (currSelect 8), tapping
            // status1 sets VR mode 2, currSelect 1 and nitialState 2. If currSelect is already 1,
            // it returns before the fallback.
            case R.id.status1:
                sideHang.setVisibility(View.GONE);
                rightAmgArrow.setVisibility(View.GONE);
                topHang.setVisibility(View.VISIBLE);
                leftImgArrow.setVisibility(View.VISIBLE);
                setClickMode(9);
                if (nitialState == 1) {
                    if (currSelect == 1) {
                        return;
                    }
                    currSelect = 1;
                    mSurfaceParent.setVRMode(2);
                    setClickMode(2);
                    nitialState = 2;
                    isCarousel = false;
                    setBottomNum();
                }
                break;
            // Mirror of status1. Leaving a top-bar selection for the side bar selects shang1's
            // view: VR mode 9, highlight 7, currSelect 7.
            case R.id.status2:
                sideHang.setVisibility(View.VISIBLE);
                rightAmgArrow.setVisibility(View.VISIBLE);
                topHang.setVisibility(View.GONE);
                leftImgArrow.setVisibility(View.GONE);
                setClickMode(10);
                if (nitialState == 2) {
                    if (currSelect == 7) {
                        return;
                    } else {
                        currSelect = 7;
                        mSurfaceParent.setVRMode(9);
                        setClickMode(7);
                    }
                    nitialState = 1;
                    isCarousel = false;
                    setBottomNum();
                }
                break;
            // In the demo, these controls only show the demo_inoperable toast.
            case R.id.video_vr:
                ToastUtils.ToastMessage(this, getString(R.string.demo_inoperable));
                break;
            case R.id.screen_vr:
                ToastUtils.ToastMessage(this, getString(R.string.demo_inoperable));
                break;
            case R.id.mute_vr:
                ToastUtils.ToastMessage(this, getString(R.string.demo_inoperable));
                break;
            // A rapid repeat tap returns early; otherwise closeView toggles between stopping and
            // reconnecting.
            case R.id.close_vr:
                if (ButtonUtils.isFastDoubleClick(R.id.close_prew)) {
                    return;
                }
                closeView(closeVr);
                break;
            case R.id.ptz_demo:
                ToastUtils.ToastMessage(this, getString(R.string.demo_inoperable));
                break;
            case R.id.one_screen:
                ToastUtils.ToastMessage(this, getString(R.string.demo_inoperable));
                break;
            case R.id.four_screen:
                ToastUtils.ToastMessage(this, getString(R.string.demo_inoperable));
                break;
            case R.id.nine_screen:
                ToastUtils.ToastMessage(this, getString(R.string.demo_inoperable));
                break;
            case R.id.sixteen_screen:
                ToastUtils.ToastMessage(this, getString(R.string.demo_inoperable));
                break;
            // The quality popup opens only outside VR, and only while the play view reports that
            // it is playing.
            case R.id.flunt:
                if (isVR) {
                    return;
                } else {
                    if (mSurfaceParent != null && mSurfaceParent.isPlayer()) {
                        showPop();
                    }
                }
                break;
            // bd selects the "sub" stream and hd the "main" stream. Each dismisses the popup,
            // relabels flunt and asks the play view to switch.
            case R.id.bd_resolution:
                popup.dismiss();
                flunt.setText(getString(R.string.bd_text));
                streamType = "sub";
                mSurfaceParent.switchStream(deviceName, isVR, streamType);
                Toast.makeText(this, R.string.bd_text, Toast.LENGTH_SHORT).show();
                break;
            case R.id.hd_resolution:
                popup.dismiss();
                flunt.setText(getString(R.string.hd_text));
                streamType = "main";
                mSurfaceParent.switchStream(deviceName, isVR, streamType);
                Toast.makeText(this, R.string.hd_text, Toast.LENGTH_SHORT).show();
                break;
            // The fluency option changes the label but passes the streamType that is already set.
            case R.id.flu_resolution:
                popup.dismiss();
                flunt.setText(getString(R.string.fluency_tv));
                mSurfaceParent.switchStream(deviceName, isVR, streamType);
                Toast.makeText(this, R.string.fluency_tv, Toast.LENGTH_SHORT).show();
                break;
        }

    }

    /**
     * Toggles on the play view's own state, not on the icon. If it is playing, playback is closed
     * and the reconnect icon is shown. Otherwise the progress bar is shown, reConnect is called
     * and the close icon returns.
     */
    private void closeView(ImageView close) {
        if (mSurfaceParent.isPlayer()) {
            mSurfaceParent.closePlay();
            close.setImageResource(R.drawable.icon_index_ercon3x);
        } else {
            vrprogress.setVisibility(View.VISIBLE);
            mSurfaceParent.reConnect();
            close.setImageResource(R.drawable.icon_index_close3x);
        }
    }

    /**
     * Called on a worker thread from the first layout pass or a playDevice tap. In VR it
     * overwrites streamType with "main", which later switches then see.
     */
    private void startPlay() {
        if (isVR)
            streamType = "main";
        mSurfaceParent.startPlay(deviceName, isVR, streamType);
    }

    //切换点击方式
    // CLICK_MODE = 1上顶第一个，2上顶第2个，3上顶第3个，4上顶第4个，5上顶第5个，6上顶第6个，7侧边第1个，8侧边第2个，9收缩上面，10收缩侧边
    private void setClickMode(int mode) {
        // Only redraws icons within one group: modes 1 to 6 set the top bar, 7 and 8 the side bar,
        // 9 and 10 the bar toggle. Any other value does nothing. It changes no VR mode or state,
        // so callers update currSelect and nitialState themselves.
        switch (mode) {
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
        }
    }

    /**
     * 获取手机屏幕像素宽高
     */
    private void getScreenPlexis() {
        // Reads the default display in pixels for the orientation current at the call, which is
        // onCreate.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScWidth = dm.widthPixels;
        ScHeight = dm.heightPixels;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An open quality popup is dismissed before the chrome around it is shown or hidden.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        View playerLayout = findViewById(R.id.playerLin);
        View device_params = findViewById(R.id.device_params);
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        //横竖屏切换时显示或隐藏标题栏、底部栏和设备参数
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            vrTitle.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            device_params.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            vrTitle.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            device_params.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (mSurfaceParent != null)//做下保护如果未建设初始化surface，就会闪退
            mSurfaceParent.hvChanged(newConfig.orientation);
    }

    @Override
    public void onBackPressed() {
        // The superclass handling runs first, then playback is stopped on the play view.
        super.onBackPressed();
        mSurfaceParent.closePlay();
    }

    @Override
    public void loading() {
        // Player callbacks do not touch views directly. Each hands a Runnable to
        // BitdogInterface.post, which here shows the progress bar and keeps the close icon.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                vrprogress.setVisibility(View.VISIBLE);
                closeVr.setImageResource(R.drawable.icon_index_close3x);
            }
        }, 3);
    }

    @Override
    public void playSuccess() {
        // On success the progress bar is hidden and the close icon stays in its playing form.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                vrprogress.setVisibility(View.GONE);
                closeVr.setImageResource(R.drawable.icon_index_close3x);
            }
        }, 3);
    }

    @Override
    public void error(int type, int error, final Object msg) {
        // The type, code and message are ignored. Any error hides the progress bar and shows the
        // reconnect icon, as close does.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                vrprogress.setVisibility(View.GONE);
                closeVr.setImageResource(R.drawable.icon_index_ercon3x);
            }
        }, 3);
    }

    @Override
    public void close() {
        // Playback ending hides the progress bar and shows the reconnect icon, the same view state
        // that closeView sets after stopping.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                vrprogress.setVisibility(View.GONE);
                closeVr.setImageResource(R.drawable.icon_index_ercon3x);
            }
        }, 3);
    }

    @Override
    protected void onDestroy() {
        // Stops the orientation listener that onCreate started, so the two calls stay paired with
        // the activity's lifetime.
        super.onDestroy();
        //析构屏幕监听
        ScreenOrientationUtil.getInstance().stop();
    }
}
