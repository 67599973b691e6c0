/*
 * Shows up to four live channels of one device in a portrait two-by-two grid, with a landscape
 * fullscreen mode that offers drag, pinch zoom, snapshots, recording, stream-quality change and
 * pan/tilt/zoom commands. State lives in parallel per-window fields (chanN, videoN, videoingTagN,
 * closeTagN, recodeN, streamTagN), and most methods branch on a window number 1 to 4, usually
 * defaultWindow, the selected one. createVideo and ReconnectVideo start native players, which
 * answer with numbered messages to MyHandler; MyHandler sets the per-window flags, retries a
 * failed connection once and updates the buttons. screenTag separates grid (1) from fullscreen
 * (2), and the layout methods switch between the two.
 */
package com.xc.hdscreen.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xc.hdscreen.R;
import com.xc.hdscreen.adapter.HorAdapter;
import com.xc.hdscreen.bean.ImageInfo;
import com.xc.hdscreen.bean.StreamData;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.dao.DAO;
import com.xc.hdscreen.utils.ButtonUtil;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.GLRenderer;
import com.xc.hdscreen.view.PageControlView;
import com.xc.hdscreen.view.ScrollLayout;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SurfaceHolder.Callback only so that each GLPlayView can register the activity on its
 * holder, and the three surface callbacks are empty. Clicks arrive in onClick, and touches on the
 * four window cells and the PTZ buttons arrive in onTouch. Both dispatch on the view id and then
 * on defaultWindow.
 */
public class MuiltWindowActivity extends BaseActivity implements
		SurfaceHolder.Callback,View.OnClickListener,View.OnTouchListener {

	/**
	 * Views of the fullscreen bottom popup, bound in getBottomWindow. snPlayIcon and snPlayText
	 * belong to the grid bar that replaces the normal bottom buttons when ifsnlogin is true.
	 */
	private ImageView btStop,btCutPage,btRecode,snPlayIcon;
	private TextView btRecodeTime, snPlayText;
	private ImageView btRecodeTag,topPTZ,topHd;
	
	/**
	 * streamSetting is the stream-change notice in the bottom popup. changeStreamToHd and
	 * changeStreamToBd show it, and it is hidden by streamTagReset or by a stream-change failure
	 * message.
	 */
	private LinearLayout streamSetting,snBottomLin;
	
	private TextView streamSettingText;
	
	/**
	 * Incremented once per channel added in createChannelSelects and never reset, so it equals the
	 * channel count only if that method runs once.
	 */
	public int n=0;
	// 正在控制通道
	private int chan1=0,chan2=-1, chan3=-1, chan4=-1,defaultWindow=1;
	
	/**
	 * videoN is the play view of window N and is null while the window has no player. Together
	 * with chanN, which holds the window's zero-based channel or -1, it decides which windows are
	 * resumed, drawn or closed.
	 */
	private GLPlayView video1, video2, video3, video4;
	/**
	 * Replaced on every createVideo and ReconnectVideo. Later control goes through static Jni
	 * calls keyed by window number, so only the most recent instance stays referenced here.
	 */
	private NativeMediaPlayer mPlayer;
	/**
	 * 1 while the portrait grid is shown and 2 in landscape fullscreen. onTouch, the timers and
	 * the snapshot messages all read it to decide which set of buttons to update.
	 */
	private int screenTag=1;
	/**
	 * videoingTagN becomes true only when message 1550 reports decoding, and it is false while a
	 * window is connecting, changing stream or stopped. closeTagN marks a close made by this code,
	 * so the next connection-failure message for that window is not retried. recodeN is true while
	 * window N records.
	 */
	private boolean videoingTag1=false,videoingTag2=false,videoingTag3=false,videoingTag4=false,
			closeTag1=false,closeTag2=false,closeTag3=false,closeTag4=false,recode1 = false,recode2 = false,
			recode3 = false,recode4 = false;
	/**
	 * orginStreamNameN is the base file name of window N's current recording and dirPath the
	 * folder of the raw .h264 files. stopRecode copies both before its worker thread uses them.
	 */
	private String orginStreamName1, orginStreamName2, orginStreamName3,
	orginStreamName4,dirPath="";
	/**
	 * Created on the main looper in initWedget. Native players, recording timers and channel-page
	 * adapters all post to it, so its handleMessage runs on the UI thread.
	 */
	private MyHandler handler;
	/**
	 * fraN is the frame inside window N's cell that holds the video view, the progress overlay and
	 * the bitrate overlay. linN is the cell itself, which carries the selection color and the
	 * touch listener.
	 */
	private FrameLayout fra1, fra2, fra3, fra4;
	private TextView streamText1, streamText2, streamText3,streamText4;
	private LinearLayout lin1, lin2, lin3, lin4;
	/**
	 * chanBtn1 to chanBtn4 load channels 0 to 3 into the selected window. bottomOperate, bottomCut
	 * and bottomRecode are the grid-mode stop, snapshot and record buttons, and they are enabled
	 * only while the selected window decodes.
	 */
	private ImageView chanBtn1, chanBtn2, chanBtn3,chanBtn4,topBack,
	bottomOperate,bottomCut,bottomRecode,muiltBack,mToRemote;
	private TextView muiltTitle;
	/**
	 * winRow1 holds the cells of windows 1 and 2, and winRow2 those of windows 3 and 4. Fullscreen
	 * keeps one row and hides the other. top, bottom and channalRow are the grid bars hidden by
	 * setViewGone. chan1_row is shown instead of the pager for single-channel models.
	 */
	private LinearLayout bottom, channalRow,winRow1,winRow2,chan1_row;
	private RelativeLayout top;
	/**
	 * Anchor view for all three popups.
	 */
	private LinearLayout parent;
	
	/**
	 * Screen size read once by getScreenPlexis before the layout exists. Fullscreen sizes reuse
	 * these values swapped, so Height serves as the landscape width and Width as its height.
	 */
	private int Width, Height;
	
	private TextView topTitle;
	/**
	 * topPop and bottomPop are the fullscreen overlays, shown and hidden together by showPop and
	 * dissMissPop and tracked by popTag. ptzPop is the pan/tilt/zoom pad, tracked by ptzTag.
	 */
	private PopupWindow topPop,bottomPop,ptzPop;
	
	/**
	 * Label in the top popup that shows standard or high stream for the selected window.
	 * streamTagReset and bottomAble keep it in step with streamTagN.
	 */
	private TextView topBd;
	
	// 云台控制按钮
	private Button turnUp,turnDown,turnLeft,turnRight,enlage,ensmall;
	
	// 通道选择
	private GridView appPage;
	/**
	 * One adapter per channel page. Each adapter receives the whole channel list, its own page
	 * index, the page size and the handler.
	 */
	private HorAdapter adapter;
	/**
	 * Horizontal pager holding one GridView of channel buttons per page.
	 */
	private ScrollLayout mScrollLayout;
	
	/**
	 * Progress overlays, one per window, inflated in onCreate and placed above the video by
	 * createVideo and ReconnectVideo. proNameN is the overlay's text line; it is shown during a
	 * reconnect attempt and hidden when a channel is loaded by hand.
	 */
	private View pro1,pro2,pro3,pro4;
	/**
	 * Must exist before createChannelSelects binds it to the pager, which is why initWedget
	 * creates it.
	 */
	private DataLoading dataLoad;
	private PageControlView pageControl;
	/**
	 * Message codes that the recording timers of windows 1 to 4 post to MyHandler on every tick.
	 */
	private static final int SECOND1 = 1990;
	private static final int SECOND2 = 1991;
	private static final int SECOND3 = 1992;
	private static final int SECOND4 = 1993;
	/**
	 * Channels per page. It is a float so that the page count divides without truncation: 25
	 * channels / 8 = 3.125, and the ceiling gives 4 pages. It is static, so a value set by one
	 * instance carries over to the next.
	 */
	private static float APP_PAGE_SIZE = 0;
	
	/**
	 * Bitrate overlays of windows 1 to 4. Each is added to its frame on decode success, and
	 * message 650 sets its text to the reported value followed by kb/s.
	 */
	private View streamView1,streamView2,streamView3,streamView4;
	private TextView proName1,proName2,proName3,proName4;
	
	/**
	 * Recording timer and task of each window, null while the window is not recording.
	 * startTimeCountN only starts a timer when timerN is null, so calling it again does not stack
	 * timers.
	 */
	private Timer timer1 = null,timer2 = null,timer3 = null,timer4 = null;
	private TimerTask task1=null,task2=null,task3=null,task4=null;
	/**
	 * Message objects reused by the timer tasks: the first tick creates one, and later ticks
	 * obtain one from the pool.
	 */
	private Message msg1=null,msg2=null,msg3=null,msg4=null;
	/**
	 * TimerNuit is the 60 ms first delay and mileNuit the 100 ms period of the recording timers.
	 * CountN counts ticks, so ten ticks make one displayed second.
	 */
	private long TimerNuit = 60,mileNuit = 100,Count1=0,Count2=0,Count3=0,Count4=0;
	/**
	 * settingTimerNuit equals this id. That selects the tenth-of-a-second formatting in MyHandler,
	 * and no other unit is handled there.
	 */
	private int SETTING_100MILLISECOND_ID=0;
	private int settingTimerNuit=SETTING_100MILLISECOND_ID;
	
	/**
	 * Used to add snapshot and thumbnail records (addImage) and to remove the thumbnail record of
	 * a recording whose conversion fails.
	 */
	private DAO dao;
	/**
	 * popTag is true while the top and bottom popups show, and ptzTag while the PTZ pad shows.
	 * Single taps in fullscreen only hide the overlays when the PTZ pad is closed.
	 */
	private boolean popTag=false,ptzTag=false;
	
	/**
	 * Last bitrate report received by message 650; the value is kept only until the next report.
	 */
	private StreamData streamData;
	
	// 上次连接的通道
	private int reCon1=-1,reCon2=-1,reCon3=-1,reCon4=-1,reConTimes1=0,reConTimes2=0,reConTimes3=0,reConTimes4=0;
	/**
	 * Created on the first snapshot sound and kept for reuse; onDestroy releases it.
	 */
	private MediaPlayer shootMP;
	
	/**
	 * Device fields come from the launching intent. timeN holds the last formatted recording time
	 * of window N, which MyHandler checks against 59:58 for the automatic stop.
	 */
	private String deviceName,deviceId,deviceModle,time1,time2,time3,time4;
	
	//手势滑动需要的变量---放大缩小
	private int X0=0,X1=0,Y0=0,Y1=0;
	/**
	 * firstWidth and firstHeight are the current rendered size of the fullscreen video: Height x
	 * Width when unzoomed and twice each at the zoom limit. Both are compared with exact equality
	 * to detect those two states.
	 */
	private int firstWidth=0,firstHeight=0;
	/**
	 * Set when a second finger goes down, so the ACTION_UP that ends a pinch is neither taken as a
	 * tap nor applied as a drag.
	 */
	private boolean muiltTouch=false;
	/**
	 * scalX0 and scalY0 are where a one-finger touch went down. minscalX and minscalY are the
	 * smaller finger coordinates at the start of a pinch; adding X0/2 or Y0/2 to them gives the
	 * point between the fingers that zooming centers on.
	 */
	private int scalX0=0,scalY0=0,minscalX=0,minscalY=0;
	/**
	 * Top-left offset of the zoomed video, always zero or negative. Drag and pinch both clamp it
	 * so the video never leaves the screen.
	 */
	private int X=0,Y=0;
	//单双击双击同时操作误判
	private long timeTemp1=0,timeTemp2=0,timeTemp3=0,timeTemp4=0,timeTemp=0;
	// streamtag 码流标志  1表示标清 默认 2表示高清
	private int streamTag1=1,streamTag2=1,streamTag3=1,streamTag4=1,onlyRelay=0;
	//链接过程中是否连接中标志
	private boolean isconnect1=false,isconnect2=false,isconnect3=false,isconnect4=false;
	// ischange1 码流在改的过程中的标志。若为true，说明不能进行关闭，关闭操作无效
	private boolean ischange1=false,ischange2=false,ischange3=false,ischange4=false,ifsnlogin=false;
	/**
	 * deviceIp and dVersion come from the intent. They are passed unchanged to every native player
	 * and to the playback screen opened from mToRemote.
	 */
	private String deviceIp="";
	
	//设备版本号
	private String dVersion="";
	/**
	 * Order matters here. The screen size must be known before initWedget sets the zoom defaults
	 * and before any layout params are built. initWedget also creates the popup views, the handler
	 * and dataLoad, which initToListener and createChannelSelects then use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getScreenPlexis();
		setContentView(R.layout.muiltwindow_layout_activity);
		Intent i=getIntent();
		deviceName=i.getStringExtra("deviceName");
		deviceId=i.getStringExtra("deviceId");
		deviceModle=i.getStringExtra("deviceModle");
		// When true, the normal bottom buttons and the fullscreen snapshot and record buttons are
		// hidden, and the grid bar snBottomLin and the remote-playback button take their place.
		ifsnlogin=i.getBooleanExtra("snlogin", false);
		deviceIp=i.getStringExtra("deviceIp");
		dVersion=i.getStringExtra("deviceVersion");
		initWedget();
		initToListener();
		System.out.println("deviceModle:::"+deviceModle);
		createChannelSelects(deviceModle);
		muiltTitle.setText(deviceName);
		// onlyRelay is passed to every native player and becomes 1 when the openRelay preference
		// is set.
		boolean ifRelay=SystemConstants.application.getBooleanPreference("openRelay");
		if (ifRelay) {
			onlyRelay=1;
		}
		if(ifsnlogin){
			bottomOperate.setVisibility(View.GONE);
			bottomCut.setVisibility(View.GONE);
			bottomRecode.setVisibility(View.GONE);
			btCutPage.setVisibility(View.GONE);
			btRecode.setVisibility(View.GONE);
		}else{
			snBottomLin.setVisibility(View.GONE);
			mToRemote.setVisibility(View.GONE);
		}
		// Each window gets its own progress overlay so that several windows can connect at the
		// same time.
		pro1=getProgress();
		proName1=(TextView) pro1.findViewById(R.id.progName);
		pro2=getProgress();
		proName2=(TextView) pro2.findViewById(R.id.progName);
		pro3=getProgress();
		proName3=(TextView) pro3.findViewById(R.id.progName);
		pro4=getProgress();
		proName4=(TextView) pro4.findViewById(R.id.progName);
		
		// All four frames start at grid-cell size: with a 1080x1920 screen, Width/2-4 = 536 by
		// Height*2/7-4 = 544.
		fra1.setLayoutParams(getViewOrgin());
		fra2.setLayoutParams(getViewOrgin());
		fra3.setLayoutParams(getViewOrgin());
		fra4.setLayoutParams(getViewOrgin());
		
		// Window 1 starts selected. The highlight color marks the selected cell, and
		// changeWindowSelected paints the previous cell back.
		lin1.setBackgroundColor(Color.parseColor("#0fade1"));
		// The buttons start disabled; the decode-success message enables them once window 1 plays.
		bottomEnable();
		proName1.setVisibility(View.GONE);
		// Opens channel 0 in window 1. chan1 is already 0 here, so changeChannel would treat the
		// window as busy until decoding starts.
		video1=createVideo(video1,defaultWindow,chan1,2,pro1,fra1);
	}


	/**
	 * Pauses only windows whose decoding flag is set. onRestart tests the video views instead of
	 * these flags when resuming.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		DebugUtil.d("~~onStop~", "~~super.onStop()~~");
		if(videoingTag1){
			DebugUtil.d("~~onStop~", "~~super.onStop()~~1");
			NativeMediaPlayer.JniPausePlayer(1);
		}
		if (videoingTag2) {
			DebugUtil.d("~~onStop~", "~~super.onStop()~~2");
			NativeMediaPlayer.JniPausePlayer(2);
		}
		if (videoingTag3) {
			DebugUtil.d("~~onStop~", "~~super.onStop()~~3");
			NativeMediaPlayer.JniPausePlayer(3);
		}
		if (videoingTag4) {
			DebugUtil.d("~~onStop~", "~~super.onStop()~~4");
			NativeMediaPlayer.JniPausePlayer(4);
		}
		
	}

	/**
	 * Flips the meaning of stream: 1 stores tag 2 (high) and anything else stores tag 1
	 * (standard), and the label changes only when window is the selected one. Callers that only
	 * want to refresh the label pass the opposite of the current tag. For example, streamTag1 == 1
	 * leads to streamTagReset(1, 2), which keeps streamTag1 at 1 and shows the standard label.
	 */
	private void streamTagReset(int window,int stream){
		if(window == 1){
			if (stream == 1) {
				streamTag1=2;
				if (defaultWindow==1) {
					topBd.setText(getStringResouce(R.string.streamHd));
				}
			}else {
				streamTag1=1;
				if (defaultWindow==1) {
					topBd.setText(getStringResouce(R.string.streamBd));
				}
			}
		}else if(window == 2){
			if (stream == 1) {
				streamTag2=2;
				if (defaultWindow==2) {
					topBd.setText(getStringResouce(R.string.streamHd));
				}
			}else {
				streamTag2=1;
				if (defaultWindow==2) {
					topBd.setText(getStringResouce(R.string.streamBd));
				}
			}
		}else if(window == 3){
			if (stream == 1) {
				streamTag3=2;
				if (defaultWindow==3) {
					topBd.setText(getStringResouce(R.string.streamHd));
				}
			}else {
				streamTag3=1;
				if (defaultWindow==3) {
					topBd.setText(getStringResouce(R.string.streamBd));
				}
			}
		}else if(window == 4){
			if (stream == 1) {
				streamTag4=2;
				if (defaultWindow==4) {
					topBd.setText(getStringResouce(R.string.streamHd));
				}
			}else {
				streamTag4=1;
				if (defaultWindow==4) {
					topBd.setText(getStringResouce(R.string.streamBd));
				}
			}
		}
		// Any call also hides the stream-change notice, which is how a successful stream change
		// clears it.
		streamSetting.setVisibility(View.GONE);
	}
	
	/**
	 * Releases the shared click-sound player; the video players are closed earlier, on back or
	 * navigation.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shootMP != null) {
			shootMP.release();
			shootMP = null;
		}
	}

	/**
	 * Resumes every window that still has a view, keyed by window number as in onStop.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		DebugUtil.d("~~onRestart~", "~~super.onRestart()~~");
		if(video1!=null){
			NativeMediaPlayer.JniResumePlayer(1);
		}
		if (video2!=null) {
			NativeMediaPlayer.JniResumePlayer(2);
		}
		if (video3!=null) {
			NativeMediaPlayer.JniResumePlayer(3);
		}
		if (video4!=null) {
			NativeMediaPlayer.JniResumePlayer(4);
		}
	}

	/**
	 * Shows disabled icons and blocks clicks on whichever bottom bar is in use, the grid bar in
	 * the ifsnlogin case and the three grid buttons otherwise.
	 */
	private void bottomEnable(){
		if(ifsnlogin){
			snPlayIcon.setImageResource(R.drawable.btn_priview_stop_dis);
			snBottomLin.setBackgroundResource(R.drawable.btn_priview_icobg_dis);
			snBottomLin.setEnabled(false);
			snPlayText.setTextColor(Color.parseColor("#c9cbcc"));
		}else{
			bottomOperate.setImageResource(R.drawable.dvr_stop_0);
			bottomOperate.setEnabled(false);
			bottomCut.setImageResource(R.drawable.dvr_cut_0);
			bottomCut.setEnabled(false);
			bottomRecode.setImageResource(R.drawable.dvr_record_0);
			bottomRecode.setEnabled(false);
		}
	}
	
	/**
	 * Enables the bottom bar. In the normal mode it also sets the record icon from recodeN and the
	 * stream label from streamTagN of the selected window, so a window switch shows that window's
	 * state.
	 */
	private void bottomAble(){
		if (ifsnlogin) {
			snBottomLin.setEnabled(true);
			snPlayIcon.setImageResource(R.drawable.btn_priview_stop_nro);
			snBottomLin.setBackgroundResource(R.drawable.btn_priview_icobg_nor);
			snPlayText.setTextColor(Color.parseColor("#727b80"));
		}else{
			bottomOperate.setImageResource(R.drawable.dvr_stop);
			bottomOperate.setEnabled(true);
			bottomCut.setImageResource(R.drawable.dvr_cutpage);
			bottomCut.setEnabled(true);
			if(defaultWindow == 1){
				if(recode1){
					bottomRecode.setImageResource(R.drawable.dvr_recoding);
				}else{
					bottomRecode.setImageResource(R.drawable.dvr_record);
				}
				if (streamTag1==1) {
					topBd.setText(getStringResouce(R.string.streamBd));
				}else {
					topBd.setText(getStringResouce(R.string.streamHd));
				}
			}else if(defaultWindow == 2){
				if(recode2){
					bottomRecode.setImageResource(R.drawable.dvr_recoding);
				}else{
					bottomRecode.setImageResource(R.drawable.dvr_record);
				}
				if (streamTag2==1) {
					topBd.setText(getStringResouce(R.string.streamBd));
				}else {
					topBd.setText(getStringResouce(R.string.streamHd));
				}
			}else if(defaultWindow == 3){
				if(recode3){
					bottomRecode.setImageResource(R.drawable.dvr_recoding);
				}else{
					bottomRecode.setImageResource(R.drawable.dvr_record);
				}
				if (streamTag3==1) {
					topBd.setText(getStringResouce(R.string.streamBd));
				}else {
					topBd.setText(getStringResouce(R.string.streamHd));
				}
			}else if(defaultWindow == 4){
				if(recode4){
					bottomRecode.setImageResource(R.drawable.dvr_recoding);
				}else{
					bottomRecode.setImageResource(R.drawable.dvr_record);
				}
				if (streamTag4==1) {
					topBd.setText(getStringResouce(R.string.streamBd));
				}else {
					topBd.setText(getStringResouce(R.string.streamHd));
				}
			}
			bottomRecode.setEnabled(true);
		}
	}
	
	/**
	 * Handles a horizontal swipe in unzoomed fullscreen. A negative X moves to the next
	 * higher-numbered window that is decoding, skipping idle ones, and otherwise to the next lower
	 * one. For example, with window 1 shown, window 2 idle and window 3 playing, a left swipe
	 * calls windowOperate(1,3). Nothing happens when no window in that direction plays.
	 */
	private void flingOperate(int X){
		if (X<0) {
			if (defaultWindow==1) {
				if (videoingTag2) {
					changeWindowSelected(defaultWindow);
					lin2.setBackgroundColor(Color.parseColor("#0fade1"));
					windowOperate(1,2);
				}else if (!videoingTag2&&videoingTag3) {
					changeWindowSelected(defaultWindow);
					lin3.setBackgroundColor(Color.parseColor("#0fade1"));
					windowOperate(1,3);
				}else if (!videoingTag2&&!videoingTag3&&videoingTag4) {
					changeWindowSelected(defaultWindow);
					lin4.setBackgroundColor(Color.parseColor("#0fade1"));
					windowOperate(1,4);
				}
			}else if (defaultWindow==2) {
				if (videoingTag3) {
					changeWindowSelected(defaultWindow);
					lin3.setBackgroundColor(Color.parseColor("#0fade1"));
					windowOperate(2,3);
				}else if (!videoingTag3&&videoingTag4) {
					changeWindowSelected(defaultWindow);
					lin4.setBackgroundColor(Color.parseColor("#0fade1"));
					windowOperate(2,4);
				}
			}else if (defaultWindow==3) {
				if (videoingTag4) {
					changeWindowSelected(defaultWindow);
					lin4.setBackgroundColor(Color.parseColor("#0fade1"));
					windowOperate(3,4);
				}
			}
		}else {
			// X of zero also lands here, so a vertical-only drag can move toward lower windows.
			if (defaultWindow==2) {
				if (videoingTag1) {
					changeWindowSelected(defaultWindow);
					lin1.setBackgroundColor(Color.parseColor("#0fade1"));
					windowGestureLeft(2,1);
				}
			}else if (defaultWindow==3) {
				if (videoingTag2) {
					changeWindowSelected(defaultWindow);
					lin2.setBackgroundColor(Color.parseColor("#0fade1"));
					windowGestureLeft(3,2);
				}else if (!videoingTag2&&videoingTag1) {
					changeWindowSelected(defaultWindow);
					lin1.setBackgroundColor(Color.parseColor("#0fade1"));
					windowGestureLeft(3,1);
				}
			}else if (defaultWindow==4) {
				if (videoingTag3) {
					changeWindowSelected(defaultWindow);
					lin3.setBackgroundColor(Color.parseColor("#0fade1"));
					windowGestureLeft(4,3);
				}else if(!videoingTag3&&videoingTag2){
					changeWindowSelected(defaultWindow);
					lin2.setBackgroundColor(Color.parseColor("#0fade1"));
					windowGestureLeft(4,2);
				}else if (!videoingTag3&&!videoingTag2&&videoingTag1) {
					changeWindowSelected(defaultWindow);
					lin1.setBackgroundColor(Color.parseColor("#0fade1"));
					windowGestureLeft(4,1);
				}
			}
		}
	}
	
	/**
	 * Frame size inside a grid cell, 4 px smaller each way than the cell from getLinOrgin. Integer
	 * division applies: Height 1920 gives 3840/7 = 548, minus 4 = 544.
	 */
	private LayoutParams getViewOrgin(){
		LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.width=Width/2-4;
		params.height=Height*2/7-4;
		return params;
	}
	
	/** 左移处理
	 * @param close 关闭控制
	 * @param open 打开控制
	 */
	public void windowGestureLeft(int close, int open) {
		// Moves fullscreen from window close to a lower-numbered window open. It shrinks the
		// closed cell back to grid params, hides it with its video and row, then gives open's row,
		// cell and frame the full landscape size and renders it. Windows sharing a row hide their
		// sibling cell. Only the pairs listed below are handled, and any other pair just collapses
		// close.
		System.out.println("执行侧滑了"+open);
		if (close==2) {
			lin2.setLayoutParams(getLinOrgin());
			fra2.setLayoutParams(getViewOrgin());
			lin2.setVisibility(View.GONE);
			if (video2!=null) {
				video2.setVisibility(View.GONE);
			}
			winRow1.setLayoutParams(getRowOrgin());
			winRow1.setVisibility(View.GONE);
			if (open==1) {
				winRow1.setVisibility(View.VISIBLE);
				winRow1.setLayoutParams(getLinFull());
				lin1.setVisibility(View.VISIBLE);
				lin1.setLayoutParams(getLinFull());
				fra1.setLayoutParams(getLinFull());
				if (video1!=null) {
					video1.setVisibility(View.VISIBLE);
				}
				System.out.println("right:1");
				// Renders at Height+10 by Width with zero offset, so the new window starts
				// unzoomed whatever the zoom of the previous one.
				GLRenderer.renderVideo(1,0,0,Height+10,Width);
				NativeMediaPlayer.drawFrame(video1);
				defaultWindow=1;
				// Channels are zero-based, so channel 0 shows as CH1 in the title.
				topTitle.setText(deviceName + "-CH" + (chan1 + 1));
			}
		}else if (close==3) {
			lin3.setLayoutParams(getLinOrgin());
			fra3.setLayoutParams(getViewOrgin());
			lin3.setVisibility(View.GONE);
			if (video3!=null) {
				video3.setVisibility(View.GONE);
			}
			winRow2.setLayoutParams(getRowOrgin());
			winRow2.setVisibility(View.GONE);
			if (open==2) {
				winRow1.setVisibility(View.VISIBLE);
				winRow1.setLayoutParams(getLinFull());
				lin2.setVisibility(View.VISIBLE);
				lin1.setVisibility(View.GONE);
				lin2.setLayoutParams(getLinFull());
				fra2.setLayoutParams(getLinFull());
				if (video2!=null) {
					video2.setVisibility(View.VISIBLE);
				}
				System.out.println("right:2");
				GLRenderer.renderVideo(2,0,0,Height+10,Width);
				NativeMediaPlayer.drawFrame(video2);
				defaultWindow=2;
				topTitle.setText(deviceName + "-CH" + (chan2 + 1));
			}else if (open==1) {
				winRow1.setVisibility(View.VISIBLE);
				winRow1.setLayoutParams(getLinFull());
				lin1.setVisibility(View.VISIBLE);
				lin2.setVisibility(View.GONE);
				lin1.setLayoutParams(getLinFull());
				fra1.setLayoutParams(getLinFull());
				if (video1!=null) {
					video1.setVisibility(View.VISIBLE);
				}
				System.out.println("open == 1right:1");
				GLRenderer.renderVideo(1,0,0,Height+10,Width);
				NativeMediaPlayer.drawFrame(video1);
				defaultWindow=1;
				topTitle.setText(deviceName + "-CH" + (chan1 + 1));
			}
		}else if (close==4) {
			lin4.setLayoutParams(getLinOrgin());
			fra4.setLayoutParams(getViewOrgin());
			lin4.setVisibility(View.GONE);
			if (video4!=null) {
				video4.setVisibility(View.GONE);
			}
			winRow2.setLayoutParams(getRowOrgin());
			winRow2.setVisibility(View.GONE);
			if (open==3) {
				winRow2.setVisibility(View.VISIBLE);
				lin3.setVisibility(View.VISIBLE);
				fra3.setVisibility(View.VISIBLE);
				winRow2.setLayoutParams(getLinFull());
				lin3.setLayoutParams(getLinFull());
				fra3.setLayoutParams(getLinFull());
				if (video3!=null) {
					video3.setVisibility(View.VISIBLE);
				}
				System.out.println("right:3");
				GLRenderer.renderVideo(3,0,0,Height+10,Width);
				NativeMediaPlayer.drawFrame(video3);
				defaultWindow=3;
				topTitle.setText(deviceName + "-CH" + (chan3 + 1));
			}else if (open==2) {
				winRow1.setVisibility(View.VISIBLE);
				lin2.setVisibility(View.VISIBLE);
				fra2.setVisibility(View.VISIBLE);
				lin1.setVisibility(View.GONE);
				winRow1.setLayoutParams(getLinFull());
				lin2.setLayoutParams(getLinFull());
				fra2.setLayoutParams(getLinFull());
				if (video2!=null) {
					video2.setVisibility(View.VISIBLE);
				}
				System.out.println("right:2");
				GLRenderer.renderVideo(2,0,0,Height+10,Width);
				NativeMediaPlayer.drawFrame(video2);
				defaultWindow=2;
				topTitle.setText(deviceName + "-CH" + (chan2 + 1));
			}else if (open==1) {
				winRow1.setVisibility(View.VISIBLE);
				winRow1.setLayoutParams(getLinFull());
				lin1.setVisibility(View.VISIBLE);
				lin1.setLayoutParams(getLinFull());
				lin2.setVisibility(View.GONE);
				fra1.setLayoutParams(getLinFull());
				if (video1!=null) {
					video1.setVisibility(View.VISIBLE);
				}
				System.out.println("right:1");
				GLRenderer.renderVideo(1,0,0,Height+10,Width);
				NativeMediaPlayer.drawFrame(video1);
				defaultWindow=1;
				topTitle.setText(deviceName + "-CH" + (chan1 + 1));
			}
		}
		// The shared bottom buttons must show the recording state of the newly shown window.
		setRecodeShow();
		// Refreshes the stream label of the opened window without changing its tag; each branch
		// passes the opposite of the current tag because streamTagReset flips it. Any open other
		// than 1 to 3 falls into the last branch.
		if(open == 1){
			if (streamTag1==1) {
				streamTagReset(1, 2);
			}else {
				streamTagReset(1, 1);
			}
		}else if(open == 2){
			if (streamTag2==1) {
				streamTagReset(2, 2);
			}else {
				streamTagReset(2, 1);
			}
		}else if(open == 3){
			if (streamTag3==1) {
				streamTagReset(3, 2);
			}else {
				streamTagReset(3, 1);
			}
		}else{
			if (streamTag4==1) {
				streamTagReset(4, 2);
			}else {
				streamTagReset(4, 1);
			}
		}
	}

	/** 操作处理
	 * @param close 关闭控制
	 * @param open 打开控制
	 */
	public void windowOperate(int close, int open) {
		// Mirror of windowGestureLeft for swipes toward higher-numbered windows. It collapses
		// window close to its grid layout, then makes window open fill the landscape screen and
		// selects it. When the opened window shares a row with another, that sibling cell is
		// hidden so only one cell takes the row.
		if (close==1) {
			//说明关闭 的 window 是 1
			lin1.setLayoutParams(getLinOrgin());
			fra1.setLayoutParams(getViewOrgin());
			lin1.setVisibility(View.GONE);
			if (video1!=null) {
				video1.setVisibility(View.GONE);
			}
			winRow1.setLayoutParams(getRowOrgin());
			winRow1.setVisibility(View.GONE);
			if (open==2) {
				winRow1.setVisibility(View.VISIBLE);
				lin2.setVisibility(View.VISIBLE);
				fra2.setVisibility(View.VISIBLE);
				winRow1.setLayoutParams(getLinFull());
				lin2.setLayoutParams(getLinFull());
				fra2.setLayoutParams(getLinFull());
				if (video2!=null) {
					video2.setVisibility(View.VISIBLE);
				}
				GLRenderer.renderVideo(2,0,0,Height+10,Width);
				// drawFrame after renderVideo makes the new size and zero offset visible right
				// away, before the next decoded frame arrives.
				NativeMediaPlayer.drawFrame(video2);
				defaultWindow=2;
				topTitle.setText(deviceName + "-CH" + (chan2 + 1));
			}else if (open==3) {
				winRow2.setVisibility(View.VISIBLE);
				lin3.setVisibility(View.VISIBLE);
				fra3.setVisibility(View.VISIBLE);
				lin4.setVisibility(View.GONE);
				winRow2.setLayoutParams(getLinFull());
				lin3.setLayoutParams(getLinFull());
				fra3.setLayoutParams(getLinFull());
				if (video3!=null) {
					video3.setVisibility(View.VISIBLE);
				}
				GLRenderer.renderVideo(3,0,0,Height+10,Width);
				NativeMediaPlayer.drawFrame(video3);
				defaultWindow=3;
				topTitle.setText(deviceName + "-CH" + (chan3 + 1));
			}else if (open==4) {
				winRow2.setVisibility(View.VISIBLE);
				lin4.setVisibility(View.VISIBLE);
				fra4.setVisibility(View.VISIBLE);
				winRow2.setLayoutParams(getLinFull());
				lin3.setVisibility(View.GONE);
				lin4.setLayoutParams(getLinFull());
				fra4.setLayoutParams(getLinFull());
				if (video4!=null) {
					video4.setVisibility(View.VISIBLE);
				}
				GLRenderer.renderVideo(4,0,0,Height+10,Width);
				NativeMediaPlayer.drawFrame(video4);
				defaultWindow=4;
				topTitle.setText(deviceName + "-CH" + (chan4 + 1));
			}
		}else if (close==2) {
			lin2.setLayoutParams(getLinOrgin());
			fra2.setLayoutParams(getViewOrgin());
			if (video2!=null) {
				video2.setVisibility(View.GONE);
			}
			lin2.setVisibility(View.GONE);
			winRow1.setLayoutParams(getRowOrgin());
			winRow1.setVisibility(View.GONE);
			if (open==3) {
				winRow2.setVisibility(View.VISIBLE);
				lin3.setVisibility(View.VISIBLE);
				fra3.setVisibility(View.VISIBLE);
				lin4.setVisibility(View.GONE);
				winRow2.setLayoutParams(getLinFull());
				lin3.setLayoutParams(getLinFull());
				fra3.setLayoutParams(getLinFull());
				if (video3!=null) {
					video3.setVisibility(View.VISIBLE);
				}
				GLRenderer.renderVideo(3,0,0,Height+10,Width);
				NativeMediaPlayer.drawFrame(video3);
				defaultWindow=3;
				topTitle.setText(deviceName + "-CH" + (chan3 + 1));
			}else if (open==4) {
				winRow2.setVisibility(View.VISIBLE);
				lin4.setVisibility(View.VISIBLE);
				fra4.setVisibility(View.VISIBLE);
				lin3.setVisibility(View.GONE);
				winRow2.setLayoutParams(getLinFull());
				lin4.setLayoutParams(getLinFull());
				fra4.setLayoutParams(getLinFull());
				if (video4!=null) {
					video4.setVisibility(View.VISIBLE);
				}
				GLRenderer.renderVideo(4,0,0,Height+10,Width);
				NativeMediaPlayer.drawFrame(video4);
				defaultWindow=4;
				topTitle.setText(deviceName + "-CH" + (chan4 + 1));
			}
		}else if (close==3) {
			//说明关闭 的 window 是 3;
			lin3.setLayoutParams(getLinOrgin());
			fra3.setLayoutParams(getViewOrgin());
			if (video3!=null) {
				video3.setVisibility(View.GONE);
			}
			lin3.setVisibility(View.GONE);
			winRow2.setLayoutParams(getRowOrgin());
			winRow2.setVisibility(View.GONE);
			if (open==4) {
				winRow2.setVisibility(View.VISIBLE);
				lin4.setVisibility(View.VISIBLE);
				fra4.setVisibility(View.VISIBLE);
				winRow2.setLayoutParams(getLinFull());
				lin4.setLayoutParams(getLinFull());
				fra4.setLayoutParams(getLinFull());
				if (video4!=null) {
					video4.setVisibility(View.VISIBLE);
				}
				GLRenderer.renderVideo(4,0,0,Height+10,Width);
				NativeMediaPlayer.drawFrame(video4);
				defaultWindow=4;
				topTitle.setText(deviceName + "-CH" + (chan4 + 1));
			}
		}
		// Same label and recording refresh as in windowGestureLeft, driven by open.
		setRecodeShow();
		if(open == 1){
			if (streamTag1==1) {
				streamTagReset(1, 2);
			}else {
				streamTagReset(1, 1);
			}
		}else if(open == 2){
			if (streamTag2==1) {
				streamTagReset(2, 2);
			}else {
				streamTagReset(2, 1);
			}
		}else if(open == 3){
			if (streamTag3==1) {
				streamTagReset(3, 2);
			}else {
				streamTagReset(3, 1);
			}
		}else{
			if (streamTag4==1) {
				streamTagReset(4, 2);
			}else {
				streamTagReset(4, 1);
			}
		}
	}
	
	
	/**
	 * Also forces the stop icon on btStop, since this runs only after switching to a window picked
	 * because it is decoding.
	 */
	private void setRecodeShow(){
		btStop.setImageResource(R.drawable.dvr_bottom_stop);
		if (defaultWindow==1) {
			if (recode1) {
				btRecodeTag.setVisibility(View.VISIBLE);
				btRecodeTime.setVisibility(View.VISIBLE);
				btRecode.setImageResource(R.drawable.dvr_bottom_recording);
			}else {
				btRecodeTag.setVisibility(View.GONE);
				btRecodeTime.setVisibility(View.GONE);
				btRecode.setImageResource(R.drawable.dvr_bottom_record);
			}
		}else if (defaultWindow==2) {
			if (recode2) {
				btRecodeTag.setVisibility(View.VISIBLE);
				btRecodeTime.setVisibility(View.VISIBLE);
				btRecode.setImageResource(R.drawable.dvr_bottom_recording);
			}else {
				btRecodeTag.setVisibility(View.GONE);
				btRecodeTime.setVisibility(View.GONE);
				btRecode.setImageResource(R.drawable.dvr_bottom_record);
			}
		}else if (defaultWindow==3) {
			if (recode3) {
				btRecodeTag.setVisibility(View.VISIBLE);
				btRecodeTime.setVisibility(View.VISIBLE);
				btRecode.setImageResource(R.drawable.dvr_bottom_recording);
			}else {
				btRecodeTag.setVisibility(View.GONE);
				btRecodeTime.setVisibility(View.GONE);
				btRecode.setImageResource(R.drawable.dvr_bottom_record);
			}
		}else if (defaultWindow==4) {
			if (recode4) {
				btRecodeTag.setVisibility(View.VISIBLE);
				btRecodeTime.setVisibility(View.VISIBLE);
				btRecode.setImageResource(R.drawable.dvr_bottom_recording);
			}else {
				btRecodeTag.setVisibility(View.GONE);
				btRecodeTime.setVisibility(View.GONE);
				btRecode.setImageResource(R.drawable.dvr_bottom_record);
			}
		}
	}
	/**
	 * Full-width row with the cell height: on a 1080x1920 screen that is 1080 by 548.
	 */
	private LayoutParams getRowOrgin(){
		LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.width=Width;
		params.height=Height*2/7;
		return params;
	}
	
	/**
	 * Marks window winId as connecting, checks the P2P SDK, then builds a GLPlayView sized for the
	 * current mode, starts a native player on it and replaces the frame's children with the view
	 * and the progress overlay. It returns the new view, or null when the SDK check fails.
	 * Decoding success or failure arrives later as handler messages 1550 and 1551.
	 */
	private GLPlayView createVideo(GLPlayView video, final int winId, int channelId, int streamId, View pro, FrameLayout fra){
		if (winId==1) {
			isconnect1=true;
		}else if (winId==2) {
			isconnect2=true;
		}else if (winId==3) {
			isconnect3=true;
		}else if (winId==4) {
			isconnect4=true;
		}
		//检查P2P SDK是否初始化成功
		int statue=NativeMediaPlayer.JniP2pStatue();
		// On -1 the channel of the selected window is cleared rather than that of winId, and no
		// player is started.
		if(statue == -1){
			ToastUtils.showToast(this,getResources().getString(R.string.sdkinit), 0);
			if (defaultWindow==1) {
				chan1=-1;
			}else if (defaultWindow==2) {
				chan2=-1;
			}else if (defaultWindow==3) {
				chan3=-1;
			}else if (defaultWindow==4) {
				chan4=-1;
			}
			video=null;
		}else{
			// The grid uses Width/2+4 by Height*2/7; fullscreen uses the swapped screen size.
			int width=0,height=0;
			if (screenTag==1) {
				width=Width/2+4;
				height=Height*2/7;
			}else {
				width=Height;
				height=Width;
			}
			video = new GLPlayView(getApplication(), winId, width, height, handler,deviceId);
			video.getHolder().addCallback(this);
			mPlayer = new NativeMediaPlayer(handler);
			// The player is keyed by winId, which the static Jni calls below and the handler
			// messages also use.
			mPlayer.NativeCreateMediaPlayer(video, 2, "1", SystemConstants.application.getPreference("p2pIp"), deviceId, channelId, winId, streamId, 0, "1", "1",0,deviceIp,onlyRelay,dVersion);
			NativeMediaPlayer.JniGetP2PData(winId);//获取p2p流量数据
			NativeMediaPlayer.JniVideoPlay(winId);
			// Removes the previous view and both overlays, so a reused frame never shows two
			// videos.
			fra.removeAllViews();
			fra.addView(video);
			// Made visible before being added, so it shows over the video until message 1550 hides
			// it.
			pro.setVisibility(View.VISIBLE);
			fra.addView(pro);
		}
		return video;
	}
	/**
	 * 创建通道选择GridView
	 * @param models
	 */
	private void createChannelSelects(String models) {
		// The device model is parsed as a number, so a non-numeric model throws
		// NumberFormatException here.
		int modle=Integer.parseInt(models);
		int channels=0;
		pageControl = (PageControlView) findViewById(R.id.mpageControl);
		// These model ranges have one channel: the pager and its dots are hidden and the fixed row
		// is shown instead.
		if((modle >2000&&modle <2101)||(modle >4000&&modle <4101)){
			mScrollLayout.setVisibility(View.GONE);
			pageControl.setVisibility(View.GONE);
			chan1_row.setVisibility(View.VISIBLE);
		}else{
			// Each model range maps to a channel count, with 8 buttons per page. A model in no
			// range leaves channels at 0, so the list is empty and no page is added.
			if((modle >2100&&modle <2201)||(modle >4100&&modle <4201)){
				channels=8;
				APP_PAGE_SIZE = 8;
			}else if((modle >2200&&modle <2301)||(modle >4200&&modle <4301)){
				channels=16;
				APP_PAGE_SIZE = 8;
			}else if((modle >2300&&modle <2401)){
				channels=24;
				APP_PAGE_SIZE = 8;
			}else if((modle >2400&&modle <2501)||(modle >4400&&modle <4501)){
				channels=32;
				APP_PAGE_SIZE = 8;
			}else if((modle >4500&&modle <4601)||(modle >4300&&modle <4401)){
				channels=25;
				APP_PAGE_SIZE = 8;
			}else if((modle >4600&&modle <4701)){
				channels=9;
				APP_PAGE_SIZE = 8;
			}else if((modle >4700&&modle <4801)){
				channels=36;
				APP_PAGE_SIZE = 8;
			}else if((modle >4800&&modle <4901)){
				channels=64;
				APP_PAGE_SIZE = 8;
			}
			
			// Holds the zero-based channel numbers 0 to channels-1; each page adapter shows its
			// own slice of it.
			List<Integer> list = new ArrayList<Integer>();
			//通道列表
			for (int i = 0; i < channels; i++) {
				n+=1;
				list.add(i);
			}
			//计算页数
			int pageNo = (int) Math.ceil(list.size() / APP_PAGE_SIZE);
			// With 16 channels and 8 per page this builds 2 grids of 4 columns.
			for (int i = 0; i < pageNo; i++) {
				appPage = new GridView(this);
				adapter = new HorAdapter(this, list, i,handler,APP_PAGE_SIZE);
				appPage.setNumColumns(4);
				appPage.setAdapter(adapter);
				appPage.setVerticalSpacing(20);
				appPage.setGravity(Gravity.CENTER_VERTICAL);
				mScrollLayout.addView(appPage);
			}
			// The indicator and dataLoad read the pager's child count, so they are bound after all
			// pages are added.
			pageControl.bindScrollViewGroup(mScrollLayout);
			dataLoad.bindScrollViewGroup(mScrollLayout);
		}
		
	}
	
	/**
	 * Inflated without a parent, so each call gives a separate overlay that can be added to one
	 * frame.
	 */
	private View getProgress() {
		View view = LayoutInflater
				.from(MuiltWindowActivity.this).inflate(R.layout.progress, null);
		return view;
	}
	
	/**
	 * 单击 操作
	 * @param v
	 */
	private void singleClickOperate(View v,int screen) {
		// 选择窗口
		if (v==lin1) {
			// In the grid, a tap on an unselected cell moves the highlight and selection to it and
			// enables or disables the bottom buttons by whether that window decodes; a tap on the
			// selected cell does nothing. In fullscreen any tap toggles the overlays instead.
			if (screen==1) {
				if (defaultWindow!=1) {
					changeWindowSelected(defaultWindow);
					lin1.setBackgroundColor(Color.parseColor("#0fade1"));
					defaultWindow=1;
					if (videoingTag1) {
						bottomAble();
					}else{
						bottomEnable();
					}
				}
			}else {
				// Shows both overlays when hidden. When they are shown, they are hidden only if
				// the PTZ pad is closed, so a tap cannot leave the pad floating alone.
				if (!popTag) {
					showPop();
				}else{
					if (!ptzTag) {
						dissMissPop();
					}
				}
			}
		}else if (v==lin2) {
			if (screen==1) {
				if (defaultWindow!=2) {
					changeWindowSelected(defaultWindow);
					lin2.setBackgroundColor(Color.parseColor("#0fade1"));
					defaultWindow=2;
					if (videoingTag2) {
						bottomAble();
					}else{
						bottomEnable();
					}
				}
			}else {
				if (!popTag) {
					showPop();
				}else{
					if (!ptzTag) {
						dissMissPop();
					}
				}
			}
		}else if (v==lin3) {
			if (screen==1) {
				if (defaultWindow!=3) {
					changeWindowSelected(defaultWindow);
					lin3.setBackgroundColor(Color.parseColor("#0fade1"));
					defaultWindow=3;
					if (videoingTag3) {
						bottomAble();
					}else{
						bottomEnable();
					}
				}
			}else {
				if (!popTag) {
					showPop();
				}else{
					if (!ptzTag) {
						dissMissPop();
					}
				}
			}
		}else if (v==lin4) {
			if (screen==1) {
				if (defaultWindow!=4) {
					changeWindowSelected(defaultWindow);
					lin4.setBackgroundColor(Color.parseColor("#0fade1"));
					defaultWindow=4;
					if (videoingTag4) {
						bottomAble();
					}else{
						bottomEnable();
					}
				}
			}else {
				if (!popTag) {
					showPop();
				}else{
					if (!ptzTag) {
						dissMissPop();
					}
				}
			}
		}
	}
	
	/**
	 * Returns the smaller value, x1 on a tie.
	 */
	private int getMinData(int x1,int x2){
		if (x1<=x2) {
			return x1;
		}else {
			return x2;
		}
		
	}
	
	
	/**
	 * Re-renders the selected window with the current zoom size and offset, and only when it
	 * decodes.
	 */
	private void reSetView(){
		if (defaultWindow==1&&videoingTag1) {
			GLRenderer.renderVideo(1,X,Y,firstWidth,firstHeight);
			NativeMediaPlayer.drawFrame(video1);
		}else if (defaultWindow==2&&videoingTag2) {
			GLRenderer.renderVideo(2,X,Y,firstWidth,firstHeight);
			NativeMediaPlayer.drawFrame(video2);
		}else if (defaultWindow==3&&videoingTag3) {
			GLRenderer.renderVideo(3,X,Y,firstWidth,firstHeight);
			NativeMediaPlayer.drawFrame(video3);
		}else if (defaultWindow==4&&videoingTag4) {
			GLRenderer.renderVideo(4,X,Y,firstWidth,firstHeight);
			NativeMediaPlayer.drawFrame(video4);
		}
	}
	
	/**
	 * Always consumes the event. First it finds whether the selected window decodes and its
	 * channel, which the PTZ buttons need. In the grid, taps on cells are sorted into single and
	 * double taps; in fullscreen, the cells get tap, drag and pinch handling and the PTZ buttons
	 * send commands.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isRun=false;
		int channel=-1;
		if (defaultWindow==1) {
			if (videoingTag1) {
				isRun=true;
				channel=chan1;
			}else {
				isRun=false;
			}
		}else if (defaultWindow==2) {
			if (videoingTag2) {
				isRun=true;
				channel=chan2;
			}else {
				isRun=false;
			}
		}else if (defaultWindow==3) {
			if (videoingTag3) {
				isRun=true;
				channel=chan3;
			}else {
				isRun=false;
			}
		}else if (defaultWindow==4) {
			if (videoingTag4) {
				isRun=true;
				channel=chan4;
			}else {
				isRun=false;
			}
		}
		System.out.println("isRun=="+isRun+screenTag);
		// The grid branch only needs taps. The view id picks the cell, and each cell keeps its own
		// last-release time.
		if (screenTag==1) {
			switch (v.getId()) {
			case R.id.mlin1:
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					// A press within 300 ms after the previous release of the same cell counts as
					// a double tap. The first press compares against 0 and always counts as
					// single, so a double tap runs the single-tap action first.
					if (System.currentTimeMillis()-timeTemp1>0&&System.currentTimeMillis()-timeTemp1<300) {
						doubleClickOperate(lin1,screenTag);
					}else {
						singleClickOperate(lin1,screenTag);
					}
				}
				// Releases are timed, so the gap is measured from lifting the finger to the next
				// press.
				if(event.getAction() == MotionEvent.ACTION_UP){
					timeTemp1=System.currentTimeMillis();
				}
				break;
			case R.id.mlin2:
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					if (System.currentTimeMillis()-timeTemp2>0&&System.currentTimeMillis()-timeTemp2<300) {
						doubleClickOperate(lin2,screenTag);
					}else {
						singleClickOperate(lin2,screenTag);
					}
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					timeTemp2=System.currentTimeMillis();
				}
				break;
			case R.id.mlin3:
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					if (System.currentTimeMillis()-timeTemp3>0&&System.currentTimeMillis()-timeTemp3<300) {
						doubleClickOperate(lin3,screenTag);
					}else {
						singleClickOperate(lin3,screenTag);
					}
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					timeTemp3=System.currentTimeMillis();
				}
				break;
			case R.id.mlin4:
				// 选择窗口
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					if (System.currentTimeMillis()-timeTemp4>0&&System.currentTimeMillis()-timeTemp4<300) {
						doubleClickOperate(lin4,screenTag);
					}else {
						singleClickOperate(lin4,screenTag);
					}
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					timeTemp4=System.currentTimeMillis();
				}
				break;
			default:
				break;
			}
		}else {
			//手势判断
			if (v==lin1||v==lin2||v==lin3||v==lin4) {
				// Masking the action exposes ACTION_POINTER_DOWN for the second finger.
				switch (event.getAction()&MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					//按下手势记录X Y的起始位置 
					scalX0=Math.abs((int)event.getX());
					scalY0=Math.abs((int)event.getY());
					break;
				case MotionEvent.ACTION_UP:
					//用一个标志，保证双指操作后不当作拖动处理
					if (muiltTouch) {
						// The release that ends a pinch only clears the flag.
						muiltTouch=false;
					}else{
						System.out.println("ScreanTag:"+screenTag);
						//为了保证单击双击不受到拖动的影响
						if (Math.abs(Math.abs(event.getY())-scalY0)<20&&Math.abs(Math.abs(event.getX())-scalX0)<20) {
							// Movement under 20 px on both axes is a tap. A tap within 300 ms of
							// the previous tap is a double tap, which leaves fullscreen. Taps act
							// on the selected window whatever cell received the touch.
							if (System.currentTimeMillis()-timeTemp<300) {
								//双击操作
								if (defaultWindow==1) {
									doubleClickOperate(lin1,screenTag);
								}else if (defaultWindow==2) {
									doubleClickOperate(lin2,screenTag);
								}else if (defaultWindow==3) {
									doubleClickOperate(lin3,screenTag);
								}else {
									doubleClickOperate(lin4,screenTag);
								}
							}else {
								//单击操作
								if (defaultWindow==1) {
									singleClickOperate(lin1,screenTag);
								}else if (defaultWindow==2) {
									singleClickOperate(lin2,screenTag);
								}else if (defaultWindow==3) {
									singleClickOperate(lin3,screenTag);
								}else {
									singleClickOperate(lin4,screenTag);
								}
							}
							timeTemp=System.currentTimeMillis();
						}else {
							//是拖动的话，需要记录点的偏移
							int tempX=Math.abs((int)event.getX())-scalX0;
							// Drag distance from press to release. The video moves once per drag,
							// on release, not while the finger moves.
							int tempY=Math.abs((int)event.getY())-scalY0;
							
							// An unzoomed video cannot pan, so a drag becomes a window swipe
							// instead.
							if (firstHeight==Width&&firstWidth==Height) {
								flingOperate(tempX);
							}else {
								// Height*|tempX|/Height equals |tempX|, so the pan step is the
								// finger distance in pixels.
								int scalX=(Height)*Math.abs(tempX)/(Height);
								int scalY=(Width)*Math.abs(tempY)/(Width);
								//修改坐标，点+偏移，点是负数，左上为（0,0）
								if (tempX>=0&&tempY<=0) {
									// Each case moves X and Y by the drag and clamps them to the
									// range from -(firstWidth-Height) to 0 for X and from
									// -(firstHeight-Width) to 0 for Y. Moving toward zero clamps
									// at 0, and growing the offset clamps at the overflow size.
									if (Math.abs(X)-scalX>0) {
										X=-(Math.abs(X)-scalX);
									}else {
										X=0;
									}
									if (Math.abs(Y)-scalY>0) {
										Y=-(Math.abs(Y)-scalY);
									}else {
										Y=0;
									}
								}else if (tempX>0&&tempY>0) {
									if (Math.abs(X)-scalX>0) {
										X=-(Math.abs(X)-scalX);
									}else {
										X=0;							
									}
									// Clamp example: Width 1080, firstHeight 1500, Y -300 and
									// scalY 200: 300+200+1080 = 1580 is not below 1500, so Y
									// becomes -(1500-1080) = -420.
									if ((Math.abs(Y)+scalY)+Width<firstHeight) 
									{
										Y=-(Math.abs(Y)+scalY);
									}else {
										Y=-(firstHeight-Width);//极限位移
									}
								}else if (tempX<0&&tempY<0) {
									// Example: Height 1920, firstWidth 2880, X -300 and a drag of
									// 200 px left: 300+200 = 500 < 960, so X becomes -500.
									if ((Math.abs(X)+scalX)<firstWidth-Height) 
									{
										X=-(Math.abs(X)+scalX);
									}else {
										X=-(firstWidth-Height);
									}
									if (Math.abs(Y)-scalY>0) {
										Y=-(Math.abs(Y)-scalY);
									}else {
										Y=0;
									}
								}else {
									if ((Math.abs(X)+scalX)<firstWidth-Height) 
									{
										X=-(Math.abs(X)+scalX);
									}else 
									{
										X=-(firstWidth-Height);
									}
									if ((Math.abs(Y)+scalY)+Width<firstHeight) 
									{
										Y=-(Math.abs(Y)+scalY);
									}else 
									{
										Y=-(firstHeight-Width);
									}
								}
								// Renders the selected window at the new offset; the last branch
								// does not check that window 4 is the selected one.
								if (defaultWindow==1&&videoingTag1) {
									GLRenderer.renderVideo(1,X,Y,firstWidth,firstHeight);
									NativeMediaPlayer.drawFrame(video1);
								}else if (defaultWindow==2&&videoingTag2) {
									GLRenderer.renderVideo(2,X,Y,firstWidth,firstHeight);
									NativeMediaPlayer.drawFrame(video2);
								}else if (defaultWindow==3&&videoingTag3) {
									GLRenderer.renderVideo(3,X,Y,firstWidth,firstHeight);
									NativeMediaPlayer.drawFrame(video3);
								}else if (videoingTag4) {
									GLRenderer.renderVideo(4,X,Y,firstWidth,firstHeight);
									NativeMediaPlayer.drawFrame(video4);
								}
							}
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					//双指缩放
					if (event.getPointerCount()==2) {
						// tempX and tempY measure how much the finger spread changed since the
						// previous MOVE event. X0 and Y0 are set on ACTION_POINTER_DOWN and then
						// follow the latest spread.
						X1=Math.abs((int)event.getX(1))-Math.abs((int)event.getX(0));
						Y1=Math.abs((int)event.getY(1))-Math.abs((int)event.getY(0));
						int tempX=Math.abs(X1)-Math.abs(X0);
						int tempY=Math.abs(Y1)-Math.abs(Y0);
						X0=X1;
						Y0=Y1;
						// The axis whose spread changed more drives the step, and the other axis
						// follows in screen proportion. Equal changes on both axes do nothing
						// except re-render.
						if (Math.abs(tempX)>Math.abs(tempY)) {
							// Integer arithmetic, then widened: the step is |tempX|. scalY scales
							// it by Width/Height, for example 60 * 1080 / 1920 = 33.75.
							float scalX=Height*Math.abs(tempX)/(Height);
							float scalY=Width*scalX/Height;
							if (tempX<0) {
								//已是原始大小时不再缩小
								if (firstWidth==Height) {
									// Already unzoomed, so shrinking stops here without
									// re-rendering.
									break;
								}else {
									// A step that would go below the unzoomed size snaps both
									// dimensions back to Height x Width with zero offset.
									if (firstWidth-scalX<Height||firstWidth-scalX==Height) {
										firstWidth=Height;
										X=0;
										firstHeight=Width;
										Y=0;
										reSetView();
										break;
									}else {
										firstWidth-=(int)scalX;
										// Shrinking pulls the offset toward zero in proportion to
										// where the pinch center lies across the screen, so the
										// area under the fingers stays near its place.
										X=-(Math.abs(X)-(int)((minscalX+X0/2)*scalX/(Height)));
										if (firstHeight==Width) {
											DebugUtil.d("~~narrow X", "firstHeight==Width");
											break;
										}else {
											if (firstHeight-(int)scalY<Width||firstHeight-(int)scalY==Width) {
												firstHeight=Width;
												Y=0;
												X=0;
												firstWidth=Height;
												reSetView();
												break;
											}else {
												firstHeight-=(int)scalY;
												Y=-(Math.abs(Y)-(int)((Width-(minscalY+Y0/2))*scalY/(Width)));
											}
										}
									}
								}
							}else if (tempX>0) {
								// Twice the unzoomed width is the zoom limit.
								if (firstWidth==Height*2) {
									//放大极限
									break;
								}else {
									// Overshooting the limit sets both dimensions to exactly 2x.
									// The offset first grows by the remaining distance weighted by
									// the pinch center, so the zoom ends centered near the
									// fingers.
									if (firstWidth+scalX>Height*2) {
										X=-(Math.abs(X)+(Height*2-firstWidth)*(minscalX+X0/2)/Height);
										firstWidth=Height*2;
										Y=-(Math.abs(Y)+(Width*2-firstHeight)*(Width-(minscalY+Y0/2))/Width);
										firstHeight=Width*2;
										reSetView();
										break;
									}else {
										// Example: Height 1920, Width 1080, unzoomed, with the
										// spread growing by 60 px: firstWidth 1980 and firstHeight
										// 1080+33 = 1113.
										firstWidth+=(int)scalX;
										X=-(Math.abs(X)+(int)((minscalX+X0/2)*scalX/(Height)));
										if (firstHeight==Width*2) {
											//放大极限
											break;
										}else {
											if (firstHeight+(int)scalY>Width*2) {
												Y=-(Math.abs(Y)+(Width*2-firstHeight)*(Width-(minscalY+Y0/2))/Width);
												firstHeight=Width*2;
												X=-(Math.abs(X)+(Height*2-firstWidth)*(minscalX+X0/2)/Height);
												firstWidth=Height*2;
												reSetView();
												break;
											}else {
												Y=-(Math.abs(Y)+(int)(scalY)*(Width-(minscalY+Y0/2))/(Width));
												firstHeight+=(int)scalY;
											}
										}
									}
								}
							}
						}else if (Math.abs(tempX)<Math.abs(tempY)) {
							// Same logic for a mostly vertical pinch: the vertical spread change
							// sets the step and the horizontal one follows in proportion.
							float scalY=Width*Math.abs(tempY)/(Width);
							float scalX=Height*scalY/Width;
							if (tempY<0) {
								//已是原始大小时不再缩小
								if (firstWidth==Height) {
									break;
								}else {
									if (firstWidth-(int)scalX<Height||firstWidth-(int)scalX==Height) {
										firstWidth=Height;
										X=0;
										Y=0;
										firstHeight=Width;
										reSetView();
										break;
									}else {
										firstWidth-=(int)scalX;
										X=-(Math.abs(X)-(int)((minscalX+X0/2)*scalX/(Height)));
										if (firstHeight==Width) {
											break;
										}else {
											if (firstHeight-scalY<Width||firstHeight-scalY==Width) {
												firstHeight=Width;
												Y=0;
												X=0;
												firstWidth=Height;
												reSetView();
												break;
											}else {
												firstHeight-=(int)scalY;
												Y=-(Math.abs(Y)-(int)((Width-(minscalY+Y0/2))*scalY)/(Width));
												DebugUtil.d("Y_YNarrow", ""+Y);
											}
										}
									}
								}
							}else if (tempY>0) {
								if (firstWidth==Height*2) {
									//放大极限
									break;
								}else {
									if (firstWidth+scalX>Height*2) {
										X=-(Math.abs(X)+(Height*2-firstWidth)*(minscalX+X0/2)/Height);
										firstWidth=Height*2;
										Y=-(Math.abs(Y)+(Width*2-firstHeight)*(Width-(minscalY+Y0/2))/Width);
										firstHeight=Width*2;
										reSetView();
										break;
									}else {
										firstWidth+=(int)scalX;
										X=-(Math.abs(X)+(int)((minscalX+X0/2)*scalX)/(Height));
										if (firstHeight==Width*2) {
											//放大极限
											break;
										}else {
											if (firstHeight+scalY>Width*2||firstHeight+scalY==Width*2) {
												Y=-(Math.abs(Y)+(Width*2-firstHeight)*(Width-(minscalY+Y0/2))/Width);
												firstHeight=Width*2;
												X=-(Math.abs(X)+(Height*2-firstWidth)*(minscalX+X0/2)/Height);
												firstWidth=Height*2;
												reSetView();
												break;
											}else {
												Y=-(Math.abs(Y)+(int)((Width-(minscalY+Y0/2))*scalY)/(Width));
												firstHeight+=(int)scalY;
											}
										}
									}
								}
							}
						}
						// Applies whatever size and offset the pinch left, including cases that
						// broke out before changing anything.
						reSetView();
					}
					break;
				// The spread and pinch center are measured when the second finger lands, so the
				// first MOVE compares against them.
				case MotionEvent.ACTION_POINTER_DOWN:
					//两指操作 所以是初始点，应该相减并取绝对值的偏移
					X0=Math.abs((int)event.getX(1))-Math.abs((int)event.getX(0));
					Y0=Math.abs((int)event.getY(1))-Math.abs((int)event.getY(0));
					// The smaller coordinate plus half the spread gives the midpoint between the
					// fingers.
					minscalX=getMinData(Math.abs((int)event.getX(1)),Math.abs((int)event.getX(0)));
					minscalY=getMinData(Math.abs((int)event.getY(1)),Math.abs((int)event.getY(0)));
					muiltTouch=true;
					break;
				default:
					break;
				}
			}
			// Checked for every fullscreen touch, so the cells fall to default here. The PTZ pad's
			// buttons send a command on press and another on release, only while the selected
			// window decodes, and swap their pressed image.
			switch (v.getId()) {
			case R.id.enlarge:
				if (event.getAction() == MotionEvent.ACTION_DOWN&&isRun) {
					NativeMediaPlayer.JniPTZAction(defaultWindow,channel,17);
					enlage.setBackgroundResource(R.drawable.dvr_conttrol_enlarge_onpress);
				}
				if (event.getAction() == MotionEvent.ACTION_UP&&isRun) {
					NativeMediaPlayer.JniPTZAction(defaultWindow,channel,18);
					enlage.setBackgroundResource(R.drawable.dvr_conttrol_enlarge);
				}
				break;
			case R.id.turnTop:
				if (event.getAction() == MotionEvent.ACTION_DOWN&&isRun) {
					NativeMediaPlayer.JniPTZAction(defaultWindow,channel,1);
					turnUp.setBackgroundResource(R.drawable.dvr_conttrol_up_onpress);
				}
				if (event.getAction() == MotionEvent.ACTION_UP&&isRun) {
					NativeMediaPlayer.JniPTZAction(defaultWindow,channel,2);
					turnUp.setBackgroundResource(R.drawable.dvr_conttrol_up);
				}
				break;
			case R.id.norrow:
				if (event.getAction() == MotionEvent.ACTION_DOWN&&isRun) {
					NativeMediaPlayer.JniPTZAction(defaultWindow,channel,19);
					ensmall.setBackgroundResource(R.drawable.dvr_conttrol_narrow_onpress);
				}
				if (event.getAction() == MotionEvent.ACTION_UP&&isRun) {
					NativeMediaPlayer.JniPTZAction(defaultWindow,channel,20);
					ensmall.setBackgroundResource(R.drawable.dvr_conttrol_narrow);
				}
				break;
			case R.id.trunLeft:
				if (event.getAction() == MotionEvent.ACTION_DOWN&&isRun) {
					NativeMediaPlayer.JniPTZAction(defaultWindow,channel,5);
					turnLeft.setBackgroundResource(R.drawable.dvr_conttrol_left_onpress);
				}
				if (event.getAction() == MotionEvent.ACTION_UP&&isRun) {
					NativeMediaPlayer.JniPTZAction(defaultWindow,channel,6);
					turnLeft.setBackgroundResource(R.drawable.dvr_conttrol_left);
				}
				break;
			case R.id.trunDowm:
				if (event.getAction() == MotionEvent.ACTION_DOWN&&isRun) {
					NativeMediaPlayer.JniPTZAction(defaultWindow,channel,3);
					turnDown.setBackgroundResource(R.drawable.dvr_conttrol_down_onpress);
				}
				if (event.getAction() == MotionEvent.ACTION_UP&&isRun) {
					NativeMediaPlayer.JniPTZAction(defaultWindow,channel,4);
					turnDown.setBackgroundResource(R.drawable.dvr_conttrol_down);
				}
				break;
			case R.id.trunRight:
				if (event.getAction() == MotionEvent.ACTION_DOWN&&isRun) {
					NativeMediaPlayer.JniPTZAction(defaultWindow,channel,7);
					turnRight.setBackgroundResource(R.drawable.dvr_conttrol_right_onpress);
				}
				if (event.getAction() == MotionEvent.ACTION_UP&&isRun) {
					NativeMediaPlayer.JniPTZAction(defaultWindow,channel,8);
					turnRight.setBackgroundResource(R.drawable.dvr_conttrol_right);
				}
				break;
			default:
				break;
			}
		}
		// Consuming every event keeps MOVE and UP coming to this listener.
		return true;
	}
	/**
	 * 双击 操作
	 * @param v
	 */
	private void doubleClickOperate(View v,int screen) {
		// A grid double tap turns the tapped window fullscreen in landscape and sets the stop,
		// title and record widgets from its state. A fullscreen double tap closes the popups,
		// returns to portrait and rebuilds the grid around the selected window.
		if(screen==1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (v==lin1) {
				//将点击的该窗口的视频全屏，然后将该window 进行缩放
				changeScreen(1);
				if (videoingTag1) {
					btStop.setImageResource(R.drawable.dvr_bottom_stop);
				}else {
					btStop.setImageResource(R.drawable.dvr_bottom_play);
				}
				topTitle.setText(deviceName + "-CH" + (chan1 + 1));
				if (recode1) {
					btRecode.setImageResource(R.drawable.dvr_bottom_recording);
				} else {
					btRecode.setImageResource(R.drawable.dvr_bottom_record);
					btRecodeTag.setVisibility(View.GONE);
					btRecodeTime.setVisibility(View.GONE);
				}
			} else if (v==lin2) {
				System.out.println("点击区域：2");
				changeScreen(2);
				if (videoingTag2) {
					btStop.setImageResource(R.drawable.dvr_bottom_stop);
				}else {
					btStop.setImageResource(R.drawable.dvr_bottom_play);
				}
				topTitle.setText(deviceName + "-CH" + (chan2 + 1));
				if (recode2) {
					btRecode.setImageResource(R.drawable.dvr_bottom_recording);
				} else {
					btRecode.setImageResource(R.drawable.dvr_bottom_record);
					btRecodeTag.setVisibility(View.GONE);
					btRecodeTime.setVisibility(View.GONE);
				}
			} else if (v==lin3) {
				System.out.println("点击区域：3");
				changeScreen(3);
				if (videoingTag3) {
					btStop.setImageResource(R.drawable.dvr_bottom_stop);
				}else {
					btStop.setImageResource(R.drawable.dvr_bottom_play);
				}
				topTitle.setText(deviceName + "-CH" + (chan3 + 1));
				if (recode3) {
					btRecode.setImageResource(R.drawable.dvr_bottom_recording);
				} else {
					btRecode.setImageResource(R.drawable.dvr_bottom_record);
					btRecodeTag.setVisibility(View.GONE);
					btRecodeTime.setVisibility(View.GONE);
				}
			} else if (v==lin4) {
				System.out.println("点击区域：4");
				if (videoingTag4) {
					btStop.setImageResource(R.drawable.dvr_bottom_stop);
				}else {
					btStop.setImageResource(R.drawable.dvr_bottom_play);
				}
				changeScreen(4);
				topTitle.setText(deviceName + "-CH" + (chan4 + 1));
				if (recode4) {
					btRecode.setImageResource(R.drawable.dvr_bottom_recording);
				} else {
					btRecode.setImageResource(R.drawable.dvr_bottom_record);
					btRecodeTag.setVisibility(View.GONE);
					btRecodeTime.setVisibility(View.GONE);
				}
			}
			// screenTag changes only 500 ms later, on a worker thread, so touches during the
			// rotation are still handled as grid touches.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(500);
						screenTag=2;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}else{
			// The overlays are closed before the rotation so none stays floating over the grid.
			if (popTag) {
				dissMissPop();
			}
			if (ptzTag) {
				ptzPop.dismiss();
				ptzTag=false;
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			changToMuilt(defaultWindow);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					screenTag=1;
				}
			}).start();
			
		}
	}
	
	/**
	 * Both overlays are anchored to parent at the screen's top and bottom edges.
	 */
	private void showPop() {
		if (this!=null) {
			topPop.showAtLocation(parent, Gravity.TOP, 0, 0);
			bottomPop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			popTag=true;
		}
	}
	/**
	 * Hides both overlays together and keeps popTag in step.
	 */
	private void dissMissPop() {
		topPop.dismiss();
		bottomPop.dismiss();
		popTag=false;
	}
	
	/**
	 * 注册单击监听：在双击间隔内没有第二次点击时才回调单击
	 */
	public void registerDoubleClickListener(View view, final OnDoubleClickListener listener) {
		// Wraps a click listener so that a single click is reported only when no second click
		// follows within 200 ms. waitDouble is shared between the UI thread and the delay thread.
		// The callback runs through a Handler built with the listener, so it runs on the thread
		// that called this method.
		if (listener != null) {
	        view.setOnClickListener(new View.OnClickListener() {

	            private static final int DOUBLE_CLICK_TIME = 200;
	            private boolean waitDouble = true;
	            private Handler handler = new Handler() {
	                public void handleMessage(Message msg) {
	                    listener.OnSingleClick((View) msg.obj);
	                }
	            };

	            public void onClick(final View v) {
	            	// The first click starts the delay; a second click during it sets waitDouble
	            	// back to true, which cancels the pending single-click report.
	            	if(waitDouble) {
	            		waitDouble=false;
	                            new Thread() {
	                            public void run() {
	                            	try {
	    								Thread.sleep(DOUBLE_CLICK_TIME);
	    							} catch (InterruptedException e) {
	    								e.printStackTrace();
	    							}
	                        	// Still false means no second click came, so the single click is
	                        	// reported and the state resets for the next click.
	                        	if(!waitDouble) {
	                        		waitDouble=true;
	                                    Message msg=handler.obtainMessage();
	                                    msg.obj = v;
	                                    handler.sendMessage(msg);
	                            }
	                        }
	                    }.start();
	            	} else {
	            		waitDouble=true;
	            	}
	            }

	        });
		}
	}
	
	/**
	 * Callback for registerDoubleClickListener, given the view that was clicked once.
	 */
	public static interface OnDoubleClickListener {
	    void OnSingleClick(View view);
	}
	
	/**
	 * Shows the grid bars that setViewGone hides for fullscreen.
	 */
	private void setViewVisible(){
		top.setVisibility(View.VISIBLE);
		bottom.setVisibility(View.VISIBLE);
		channalRow.setVisibility(View.VISIBLE);
	}

	
	/**
	 * Cell size in the grid, half the screen width by two sevenths of its height: 540 by 548 on a
	 * 1080x1920 screen.
	 */
	private LayoutParams getLinOrgin(){
		LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.width=Width/2;
		params.height=Height*2/7;
		return params;
	}
	
	/**
	 * Inflated without a parent, so each window gets its own bitrate overlay.
	 */
	private View getStreamData(){
		View v=LayoutInflater.from(this).inflate(R.layout.streamdata_pop, null);
		return v;
	}


	/**
	 * Rebuilds the grid after fullscreen. The record icon of the selected window shows recording,
	 * idle or disabled; the bars and the hidden row and cells are restored; each other window with
	 * a view is shown again and rendered at cell size; and the selected window's cell and frame go
	 * back to grid params. The buttons are enabled only when that window decodes.
	 */
	protected void changToMuilt(int dWindow) {
		// Leaving fullscreen resets the zoom size to unzoomed and the offset to zero, so the next
		// fullscreen starts at Height x Width.
		firstHeight=Width;
		firstWidth=Height;
		X=0;
		Y=0;
		
		// Each branch un-hides what changeScreen hid for that window: the other row and the
		// sibling cell in the same row.
		if (dWindow==1) {
			if(recode1){
				bottomRecode.setImageResource(R.drawable.dvr_recoding);
			}else if(videoingTag1){
				bottomRecode.setImageResource(R.drawable.dvr_record);
			}else{
				bottomRecode.setImageResource(R.drawable.dvr_record_0);
			}
			setViewVisible();
			winRow2.setVisibility(View.VISIBLE);
			lin2.setVisibility(View.VISIBLE);
			if (video2!=null) {
				video2.setVisibility(View.VISIBLE);
				NativeMediaPlayer.drawFrame(video2);
				GLRenderer.renderVideo(2, 0, 0, Width/2, Height*2/7-4);
			}
			if (video3!=null) {
				video3.setVisibility(View.VISIBLE);
				NativeMediaPlayer.drawFrame(video3);
				GLRenderer.renderVideo(3, 0, 0, Width/2, Height*2/7-4);
			}
			if (video4!=null) {
				video4.setVisibility(View.VISIBLE);
				NativeMediaPlayer.drawFrame(video4);
				GLRenderer.renderVideo(4, 0, 0, Width/2, Height*2/7-4);
			}
			winRow1.setLayoutParams(getRowOrgin());
			lin3.setVisibility(View.VISIBLE);
			lin4.setVisibility(View.VISIBLE);
			lin1.setLayoutParams(getLinOrgin());
			fra1.setLayoutParams(getViewOrgin());
			if (video1!=null) {
				// Renders at Width/2 by Height*2/7-4 with zero offset, so any fullscreen zoom is
				// dropped in the grid.
				GLRenderer.renderVideo(1, 0, 0, Width/2, Height*2/7-4);
				NativeMediaPlayer.drawFrame(video1);
				if (videoingTag1) {
					bottomAble();
				}
			}
		}else if (dWindow==2) {
			if(recode2){
				bottomRecode.setImageResource(R.drawable.dvr_recoding);
			}else if(videoingTag2){
				bottomRecode.setImageResource(R.drawable.dvr_record);
			}else{
				bottomRecode.setImageResource(R.drawable.dvr_record_0);
			}
			setViewVisible();
			winRow2.setVisibility(View.VISIBLE);
			lin1.setVisibility(View.VISIBLE);
			
			if (video1!=null) {
				video1.setVisibility(View.VISIBLE);
				NativeMediaPlayer.drawFrame(video1);
				GLRenderer.renderVideo(1, 0, 0, Width/2, Height*2/7-4);
			}
			if (video3!=null) {
				video3.setVisibility(View.VISIBLE);
				NativeMediaPlayer.drawFrame(video3);
				GLRenderer.renderVideo(3, 0, 0, Width/2, Height*2/7-4);
			}
			if (video4!=null) {
				video4.setVisibility(View.VISIBLE);
				NativeMediaPlayer.drawFrame(video4);
				GLRenderer.renderVideo(4, 0, 0, Width/2, Height*2/7-4);
			}
			winRow1.setLayoutParams(getRowOrgin());
			lin3.setVisibility(View.VISIBLE);
			lin4.setVisibility(View.VISIBLE);
			lin2.setLayoutParams(getLinOrgin());
			fra2.setLayoutParams(getViewOrgin());
			if (video2!=null) {
				GLRenderer.renderVideo(2, 0, 0, Width/2, Height*2/7-4);
				NativeMediaPlayer.drawFrame(video2);
				if (videoingTag2) {
					bottomAble();
				}
			}
		}else if (dWindow==3) {
			if(recode3){
				bottomRecode.setImageResource(R.drawable.dvr_recoding);
			}else if(videoingTag3){
				bottomRecode.setImageResource(R.drawable.dvr_record);
			}else{
				bottomRecode.setImageResource(R.drawable.dvr_record_0);
			}
			setViewVisible();
			winRow1.setVisibility(View.VISIBLE);
			lin4.setVisibility(View.VISIBLE);
			if (video1!=null) {
				video1.setVisibility(View.VISIBLE);
				NativeMediaPlayer.drawFrame(video1);
				GLRenderer.renderVideo(1, 0, 0, Width/2, Height*2/7-4);
			}
			if (video2!=null) {
				video2.setVisibility(View.VISIBLE);
				NativeMediaPlayer.drawFrame(video2);
				GLRenderer.renderVideo(2, 0, 0, Width/2, Height*2/7-4);
			}
			if (video4!=null) {
				video4.setVisibility(View.VISIBLE);
				NativeMediaPlayer.drawFrame(video4);
				GLRenderer.renderVideo(4, 0, 0, Width/2, Height*2/7-4);
			}
			winRow2.setLayoutParams(getRowOrgin());
			lin1.setVisibility(View.VISIBLE);
			lin2.setVisibility(View.VISIBLE);
			lin3.setLayoutParams(getLinOrgin());
			fra3.setLayoutParams(getViewOrgin());
			if (video3!=null) {
				GLRenderer.renderVideo(3, 0, 0, Width/2, Height*2/7-4);
				NativeMediaPlayer.drawFrame(video3);
				if (videoingTag3) {
					bottomAble();
				}
			}
		}else if (dWindow==4) {
			if(recode4){
				bottomRecode.setImageResource(R.drawable.dvr_recoding);
			}else if(videoingTag4){
				bottomRecode.setImageResource(R.drawable.dvr_record);
			}else{
				bottomRecode.setImageResource(R.drawable.dvr_record_0);
			}
			setViewVisible();
			winRow1.setVisibility(View.VISIBLE);
			lin1.setVisibility(View.VISIBLE);
			lin2.setVisibility(View.VISIBLE);
			lin3.setVisibility(View.VISIBLE);
			if (video1!=null) {
				video1.setVisibility(View.VISIBLE);
				NativeMediaPlayer.drawFrame(video1);
				GLRenderer.renderVideo(1, 0, 0, Width/2, Height*2/7-4);
			}
			if (video2!=null) {
				video2.setVisibility(View.VISIBLE);
				NativeMediaPlayer.drawFrame(video2);
				GLRenderer.renderVideo(2, 0, 0, Width/2, Height*2/7-4);
			}
			if (video3!=null) {
				video3.setVisibility(View.VISIBLE);
				NativeMediaPlayer.drawFrame(video3);
				GLRenderer.renderVideo(3, 0, 0, Width/2, Height*2/7-4);
			}
			winRow2.setLayoutParams(getRowOrgin());
			lin4.setLayoutParams(getLinOrgin());
			fra4.setLayoutParams(getViewOrgin());
			if (video4!=null) {
				GLRenderer.renderVideo(4, 0, 0, Width/2, Height*2/7-4);
				NativeMediaPlayer.drawFrame(video4);
				if (videoingTag4) {
					bottomAble();
				}
			}
		}
	}

	/**
	 * Turns window into the only visible one. The old selection is unhighlighted, the stream label
	 * refreshed, the new one highlighted and selected, the other videos and grid bars hidden, the
	 * sibling cell and other row hidden, and its row, cell and frame sized full screen. Rendering
	 * uses a zero offset, so fullscreen starts unzoomed.
	 */
	protected void changeScreen(int window) {
		changeWindowSelected(defaultWindow);
		if (window==1) {
			if(streamTag1 == 1){
				streamTagReset(1, 2);
			}else{
				streamTagReset(1, 1);
			}
			lin1.setBackgroundColor(Color.parseColor("#0fade1"));
			defaultWindow=1;
			if (video2!=null) {
				video2.setVisibility(View.GONE);
			}
			if (video3!=null) {
				video3.setVisibility(View.GONE);
			}
			if (video4!=null) {
				video4.setVisibility(View.GONE);
			}
			setViewGone();
			lin2.setVisibility(View.GONE);
			winRow2.setVisibility(View.GONE);
			// isShown also checks the parents, so the row is made visible when needed, including
			// after a hidden row from earlier switches.
			if (!winRow1.isShown()) {
				winRow1.setVisibility(View.VISIBLE);
			}
			winRow1.setLayoutParams(getLinFull());
			if (!lin1.isShown()) {
				lin1.setVisibility(View.VISIBLE);
			}
			lin1.setLayoutParams(getLinFull());
			if (!fra1.isShown()) {
				fra1.setVisibility(View.VISIBLE);
			}
			fra1.setLayoutParams(getLinFull());
			if (video1!=null) {
				GLRenderer.renderVideo(1, 0, 0, Height, Width);
				NativeMediaPlayer.drawFrame(video1);
			}
		}else if (window==2) {
			if(streamTag2 == 1){
				streamTagReset(2, 2);
			}else{
				streamTagReset(2, 1);
			}
			lin2.setBackgroundColor(Color.parseColor("#0fade1"));
			defaultWindow=2;
			if (video1!=null) {
				video1.setVisibility(View.GONE);
			}
			if (video3!=null) {
				video3.setVisibility(View.GONE);
			}
			if (video4!=null) {
				video4.setVisibility(View.GONE);
			}
			setViewGone();
			lin1.setVisibility(View.GONE);
			winRow2.setVisibility(View.GONE);
			if (!winRow1.isShown()) {
				winRow1.setVisibility(View.VISIBLE);
			}
			winRow1.setLayoutParams(getLinFull());
			if (!lin2.isShown()) {
				lin2.setVisibility(View.VISIBLE);
			}
			lin2.setLayoutParams(getLinFull());
			if (!fra2.isShown()) {
				fra2.setVisibility(View.VISIBLE);
			}
			fra2.setLayoutParams(getLinFull());
			if (video2!=null) {
				GLRenderer.renderVideo(2, 0, 0, Height+5, Width);
				NativeMediaPlayer.drawFrame(video2);
			}
		}else if (window==3) {
			if(streamTag3 == 1){
				streamTagReset(3, 2);
			}else{
				streamTagReset(3, 1);
			}
			lin3.setBackgroundColor(Color.parseColor("#0fade1"));
			defaultWindow=3;
			if (video1!=null) {
				video1.setVisibility(View.GONE);
			}
			if (video2!=null) {
				video2.setVisibility(View.GONE);
			}
			if (video4!=null) {
				video4.setVisibility(View.GONE);
			}
			setViewGone();
			lin4.setVisibility(View.GONE);
			winRow1.setVisibility(View.GONE);
			if (!winRow2.isShown()) {
				winRow2.setVisibility(View.VISIBLE);
			}
			winRow2.setLayoutParams(getLinFull());
			if (!lin3.isShown()) {
				lin3.setVisibility(View.VISIBLE);
			}
			lin3.setLayoutParams(getLinFull());
			if (!fra3.isShown()) {
				fra3.setVisibility(View.VISIBLE);
			}
			fra3.setLayoutParams(getLinFull());
			if (video3!=null) {
				GLRenderer.renderVideo(3, 0, 0, Height+5, Width);
				NativeMediaPlayer.drawFrame(video3);
			}
		}else if (window==4) {
			if(streamTag4 == 1){
				streamTagReset(4, 2);
			}else{
				streamTagReset(4, 1);
			}
			lin4.setBackgroundColor(Color.parseColor("#0fade1"));
			defaultWindow=4;
			if (video1!=null) {
				video1.setVisibility(View.GONE);
			}
			if (video2!=null) {
				video2.setVisibility(View.GONE);
			}
			if (video3!=null) {
				video3.setVisibility(View.GONE);
			}
			setViewGone();
			lin3.setVisibility(View.GONE);
			winRow1.setVisibility(View.GONE);
			if (!winRow2.isShown()) {
				winRow2.setVisibility(View.VISIBLE);
			}
			winRow2.setLayoutParams(getLinFull());
			if (!lin4.isShown()) {
				lin4.setVisibility(View.VISIBLE);
			}
			lin4.setLayoutParams(getLinFull());
			if (!fra4.isShown()) {
				fra4.setVisibility(View.VISIBLE);
			}
			fra4.setLayoutParams(getLinFull());
			if (video4!=null) {
				GLRenderer.renderVideo(4, 0, 0, Height+5, Width);
				NativeMediaPlayer.drawFrame(video4);
			}
		}
	}

	/**
	 * Full landscape size: the portrait height becomes the width, for example 1920 by 1080.
	 */
	private LayoutParams getLinFull(){
		LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.width=Height;
		params.height=Width;
		return params;
	}
	
	/**
	 * Plays a camera click from the system media folder when the notification volume is not zero.
	 * MediaPlayer.create returns null if the file cannot be played, and then no sound plays. The
	 * player is kept for the next snapshot.
	 */
	public void shootSound()
	{
	       AudioManager meng = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	       int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	       meng.setMode(AudioManager.MODE_NORMAL);

	       if (volume != 0)
		   {
			   if (shootMP == null)
				   shootMP = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
			   if (shootMP != null) {
			       shootMP.start();
			   }
		   }
	}

	/**
	 * Hides the grid bars so the fullscreen video can take the whole screen.
	 */
	private void setViewGone(){
		top.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);
		channalRow.setVisibility(View.GONE);
	}
	
	/**
	 * Every view used here must already be bound: the grid views by initWedget and the popup views
	 * by getTopWindow, getBottomWindow and getPTZControl. The PTZ buttons use touch listeners so
	 * that press and release can send separate commands.
	 */
	private void initToListener() {
		muiltBack.setOnClickListener(this);
		lin1.setOnTouchListener(this);
		lin2.setOnTouchListener(this);
		lin3.setOnTouchListener(this);
		lin4.setOnTouchListener(this);
		chanBtn1.setOnClickListener(this);
		chanBtn2.setOnClickListener(this);
		chanBtn3.setOnClickListener(this);
		chanBtn4.setOnClickListener(this);
		bottomOperate.setOnClickListener(this);
		bottomCut.setOnClickListener(this);
		bottomRecode.setOnClickListener(this);
		topBack.setOnClickListener(this);
		topPTZ.setOnClickListener(this);
		btCutPage.setOnClickListener(this);
		btRecode.setOnClickListener(this);
		btStop.setOnClickListener(this);
		ensmall.setOnClickListener(this);
		enlage.setOnTouchListener(this);
		ensmall.setOnTouchListener(this);
		turnDown.setOnTouchListener(this);
		turnLeft.setOnTouchListener(this);
		turnRight.setOnTouchListener(this);
		turnUp.setOnTouchListener(this);
		topBd.setOnClickListener(this);
		topHd.setOnClickListener(this);
		snBottomLin.setOnClickListener(this);
		mToRemote.setOnClickListener(this);
	}
	
	
	
	/**
	 * 连接失败后，断开重连操作
	 * @param video
	 * @param window
	 * @param channelId
	 * @param streamId
	 * @param pro
	 * @param fra
	 * @return
	 */
	public GLPlayView ReconnectVideo(GLPlayView video, final int window,
				int channelId, int streamId, View pro, FrameLayout fra) {
		// Used by the connection-failure handler for the single retry. Unlike createVideo, it
		// neither sets isconnectN nor checks the SDK, and it does not clear the frame, since the
		// caller has just removed its views. Its size is the grid cell size or the full landscape
		// size.
		if (screenTag==1) {
			video = new GLPlayView(getApplication(), window, Width/2-4, Height*2/7-4, handler,deviceId);
		}else {
			video = new GLPlayView(getApplication(), window, Height, Width, handler,deviceId);
		}
		video.getHolder().addCallback(this);
		mPlayer = new NativeMediaPlayer(handler);
		mPlayer.NativeCreateMediaPlayer(video, 2, "1", SystemConstants.application.getPreference("p2pIp"), deviceId, channelId, window, streamId, 0, "1", "1",0,deviceIp,onlyRelay,dVersion);
		NativeMediaPlayer.JniGetP2PData(window);//获取p2p流量数据
		NativeMediaPlayer.JniVideoPlay(window);
		fra.addView(video);
		pro.setVisibility(View.VISIBLE);
		fra.addView(pro);
		return video;
	}

	/**
	 * 点击通道按钮，操作
	 * @param window
	 */
	public void changeChannel(int window) {
		// Loads the channel stored under deafultBtn into window. The store is written by the chann
		// buttons and read again when message 2014722 arrives. A channel already shown in another
		// window is closed there first, so each channel plays in one window only.
		int defBtn = (Integer) SystemConstants.application.getBusinessDate("deafultBtn");
		if (window == 1) {
			int statue=NativeMediaPlayer.JniP2pStatue();
			if(statue < 0){
				ToastUtils.showToast(MuiltWindowActivity.this,getResources().getString(R.string.sdkinit), 0);
				if (window==1) {
					chan1=-1;
				}else if (window==2) {
					chan2=-1;
				}else if (window==3) {
					chan3=-1;
				}else if (window==4) {
					chan4=-1;
				}
			}else{
				// A window with a channel that does not yet decode is still connecting, so the
				// request is refused with a notice.
				if (chan1 != -1 && !videoingTag1) {
					ToastUtils.showToast(MuiltWindowActivity.this,getResources().getString(R.string.connecting), 0);
					return;
				}
				// The window is empty. If the channel plays elsewhere, that window is closed
				// before the new player starts.
				if (chan1==-1) {
					// 打开视频之前检测有没有打开的通道，如果没有：则打开，如果有比较打开的是不是该连接，如果不是就关闭打开的关闭，打开连接
					if (defBtn == chan2) {
						closeVideo(2);
						video1 = createVideo(video1, defaultWindow,defBtn, 2, pro1, fra1);
					} else if (defBtn == chan3) {
						closeVideo(3);
						video1 = createVideo(video1, defaultWindow,defBtn, 2, pro1, fra1);
					}else if (defBtn == chan4) {
						closeVideo(4);
						video1 = createVideo(video1,defaultWindow, defBtn, 2, pro1, fra1);
					}else {
						video1 = createVideo(video1,window, defBtn, 2, pro1, fra1);
					}
					chan1=defBtn;
				}else {
					// 打开视频之前检测有没有打开的通道，如果没有：则打开，如果有比较打开的是不是该连接，如果不是就关闭打开的关闭，打开连接
					if (defBtn == chan2) {
						// The window is busy. Its own player is closed first, the new one started,
						// and then the window that held the requested channel is closed.
						closeVideo(1);
						video1 = createVideo(video1, window, defBtn, 2, pro1, fra1);
						closeVideo(2);
					} else if (defBtn == chan3) {
						closeVideo(1);
						video1 = createVideo(video1,window, defBtn, 2, pro1, fra1);
						closeVideo(3);
					}else if (defBtn == chan4) {
						closeVideo(1);
						video1 = createVideo(video1, window, defBtn, 2, pro1, fra1);
						closeVideo(4);
					}else if (defBtn == chan1) {
						// Asking for the channel the window already shows only gives a notice.
						ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.channelHadConn), 0);
					}else {
						closeVideo(1);
						video1 = createVideo(video1,window, defBtn, 2, pro1, fra1);
					}
					chan1=defBtn;
				}
				// A manual load hides the retry text that a reconnect attempt may have left on the
				// overlay.
				if (proName1.isShown()) {
					proName1.setVisibility(View.GONE);
				}
			}
		} else if (window == 2) {
			if (chan2 != -1 && !videoingTag2) {
				ToastUtils.showToast(MuiltWindowActivity.this,getResources().getString(R.string.connecting), 0);
				return;
			}
			if (chan2==-1) {
				if (defBtn == chan1) {
					closeVideo(1);
					video2 = createVideo(video2, window, defBtn, 2, pro2, fra2);
				} else if (defBtn == chan3) {
					closeVideo(3);
					video2 = createVideo(video2, window, defBtn, 2, pro2, fra2);
				}else if (defBtn == chan4) {
					closeVideo(4);
					video2 = createVideo(video2, window, defBtn, 2, pro2, fra2);
				}else if (defBtn == chan2) {
					ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.channelHadConn), 0);
				}else {
					video2 = createVideo(video2, window, defBtn, 2, pro2, fra2);
				}
				// For windows 2 to 4 the channel is stored only when a view was created, so an SDK
				// failure leaves the window empty.
				if (video2!=null) {
					chan2=defBtn;
				}
			}else {
				if (defBtn == chan1) {
					closeVideo(2);
					video2 = createVideo(video2, window, defBtn, 2, pro2, fra2);
					closeVideo(1);
				} else if (defBtn == chan3) {
					closeVideo(2);
					video2 = createVideo(video2, window, defBtn, 2, pro2, fra2);
					closeVideo(3);
				}else if (defBtn == chan4) {
					closeVideo(2);
					video2 = createVideo(video2, window, defBtn, 2, pro2, fra2);
					closeVideo(4);
				}else if (defBtn == chan2) {
					ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.channelHadConn), 0);
				}else {
					closeVideo(2);
					video2 = createVideo(video2, window, defBtn, 2, pro2, fra2);
				}
				if (video2!=null) {
					chan2=defBtn;
				}
			}
			if (proName2.isShown()) {
				proName2.setVisibility(View.GONE);
			}
		} else if (window == 3) {
			if (chan3 != -1 && !videoingTag3) {
				ToastUtils.showToast(MuiltWindowActivity.this,getResources().getString(R.string.connecting), 0);
				return;
			}
			if (chan3==-1) {
				if (defBtn == chan1) {
					closeVideo(1);
					video3 = createVideo(video3, window, defBtn, 2, pro3, fra3);
				} else if (defBtn == chan2) {
					closeVideo(2);
					video3 = createVideo(video3, window, defBtn, 2, pro3, fra3);
				}else if (defBtn == chan4) {
					closeVideo(4);
					video3 = createVideo(video3, window, defBtn, 2, pro3, fra3);
				}else {
					video3 = createVideo(video3, window, defBtn, 2, pro3, fra3);
				}
				if (video3!=null) {
					chan3=defBtn;
				}
			}else {
				if (defBtn == chan1) {
					closeVideo(3);
					video3 = createVideo(video3, window, defBtn, 2, pro3, fra3);
					closeVideo(1);
				} else if (defBtn == chan2) {
					closeVideo(3);
					video3 = createVideo(video3, window, defBtn, 2, pro3, fra3);
					closeVideo(2);
				}else if (defBtn == chan4) {
					closeVideo(3);
					video3 = createVideo(video3, window, defBtn, 2, pro3, fra3);
					closeVideo(4);
				}else if (defBtn == chan3) {
					ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.channelHadConn), 0);
				}else {
					closeVideo(3);
					video3 = createVideo(video3, window, defBtn, 2, pro3, fra3);
				}
				if (video3!=null) {
					chan3=defBtn;
				}
			}
			if (proName3.isShown()) {
				proName3.setVisibility(View.GONE);
			}
		}else if (window == 4) {
			if (chan4 != -1 && !videoingTag4) {
				ToastUtils.showToast(MuiltWindowActivity.this,getResources().getString(R.string.connecting), 0);
				return;
			}
			if (chan4==-1) {
				if (defBtn == chan1) {
					closeVideo(1);
					video4 = createVideo(video4, window, defBtn, 2, pro4, fra4);
				} else if (defBtn == chan2) {
					closeVideo(2);
					video4 = createVideo(video4, window, defBtn, 2, pro4, fra4);
				}else if (defBtn == chan3) {
					closeVideo(3);
					video4 = createVideo(video4, window, defBtn, 2, pro4, fra4);
				}else {
					video4 = createVideo(video4, window, defBtn, 2, pro4, fra4);
				}
				if (video4!=null) {
					chan4=defBtn;
				}
			}else {
				if (defBtn == chan1) {
					closeVideo(4);
					video4 = createVideo(video4, window, defBtn, 2, pro4, fra4);
					closeVideo(1);
				} else if (defBtn == chan2) {
					closeVideo(4);
					video4 = createVideo(video4, window, defBtn, 2, pro4, fra4);
					closeVideo(2);
				}else if (defBtn == chan3) {
					closeVideo(4);
					video4 = createVideo(video4, window, defBtn, 2, pro4, fra4);
					closeVideo(3);
				}else if (defBtn == chan4) {
					ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.channelHadConn), 0);
				}else {
					closeVideo(4);
					video4 = createVideo(video4, window, defBtn, 2, pro4, fra4);
				}
				if (video4!=null) {
					chan4=defBtn;
				}
			}
			if (proName4.isShown()) {
				proName4.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Looks up a string resource by id.
	 */
	private String getStringResouce(int id){
		return getResources().getString(id);
	}
	
	/**
	 * 返回：全屏时退回多画面，否则关闭所有视频后退出
	 */
	@Override
	public void onBackPressed() {
		// In fullscreen, back returns to the grid at once, with no delay before screenTag changes.
		// In the grid it closes every window holding a channel, which also stops recordings, and
		// then finishes the activity.
		if (screenTag==2) {
			//全屏状态
			if (popTag) {
				dissMissPop();
			}
			if (ptzTag) {
				ptzPop.dismiss();
				ptzTag=false;
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			screenTag=1;
			changToMuilt(defaultWindow);
		}else {
			//资源释放
			if (chan1!=-1) {closeVideo(1);}
			if (chan2!=-1) {closeVideo(2);}
			if (chan3!=-1) {closeVideo(3);}
			if (chan4!=-1) {closeVideo(4);}
			super.onBackPressed();
		}
	}
	
	/**
	 * 关闭对应的录像
	 * @param window
	 */
	private void closeRecode(int window){
		// Stops the recording of window only when it records; used when a connection fails.
		if (window==1) {
			if(recode1){
				stopRecode(1);
				orginRecordState(1);
			}
		}else if (window==2) {
			if(recode2){
				stopRecode(2);
				orginRecordState(2);
			}
		}else if (window==3) {
			if(recode3){
				stopRecode(3);
				orginRecordState(3);
			}
		}else if (window==4) {
			if(recode4){
				stopRecode(4);
				orginRecordState(4);
			}
		}
	}
	
	/**
	 * 关闭视频资源操作，对应每个窗口的状态值改变如:videoing,connecting这些状态
	 * @param window
	 */
	private void closeVideo(int window){
		// Stops the window's recording, then closes its native player and clears its views.
		// closeTagN is set first so the failure message that may follow is not retried. reConN
		// keeps the channel so the stop/play button can reopen it, and chanN becomes -1.
		if (window==1) {
			if(recode1){
				stopRecode(1);
				orginRecordState(1);
			}
			closeTag1=true;
			videoingTag1=false;
			NativeMediaPlayer.JniCloseVideoPlayer(1, chan1);
			fra1.removeAllViews();
			video1=null;
			reCon1=chan1;
			chan1 = -1;
		}else if (window==2) {
			if(recode2){
				stopRecode(2);
				orginRecordState(2);
			}
			closeTag2=true;
			videoingTag2=false;
			NativeMediaPlayer.JniCloseVideoPlayer(2, chan2);
			fra2.removeAllViews();
			video2=null;
			reCon2=chan2;
			chan2 = -1;
		}else if (window==3) {
			if(recode3){
				stopRecode(3);
				orginRecordState(3);
			}
			closeTag3=true;
			videoingTag3=false;
			NativeMediaPlayer.JniCloseVideoPlayer(3, chan3);
			fra3.removeAllViews();
			video3=null;
			reCon3=chan3;
			chan3 = -1;
		}else if (window==4) {
			if(recode4){
				stopRecode(4);
				orginRecordState(4);
			}
			closeTag4=true;
			videoingTag4=false;
			NativeMediaPlayer.JniCloseVideoPlayer(4, chan4);
			fra4.removeAllViews();
			video4=null;
			reCon4=chan4;
			chan4 = -1;
		}
	}

	/**
	 * Binds the grid views and builds the three popups, which bind their own child views. It also
	 * creates dataLoad, the handler on the calling thread's looper, the DAO, the unzoomed zoom
	 * size and the four bitrate overlays. It relies on Width and Height being set already.
	 */
	private void initWedget() {
		muiltBack=(ImageView) findViewById(R.id.muilt_back);
		muiltTitle=(TextView) findViewById(R.id.muiltTitle);
		mScrollLayout = (ScrollLayout) findViewById(R.id.mscrollLayout);
		
		top=(RelativeLayout) findViewById(R.id.top);
		parent = (LinearLayout) findViewById(R.id.muiltparent);
		bottom=(LinearLayout) findViewById(R.id.bottomOperate);
		channalRow=(LinearLayout) findViewById(R.id.channelsRow);
		winRow2=(LinearLayout) findViewById(R.id.winRow2);
		winRow1=(LinearLayout) findViewById(R.id.winRow1);
		chan1_row=(LinearLayout) findViewById(R.id.chan_row1);
		
		fra1=(FrameLayout) findViewById(R.id.fra1);
		fra2=(FrameLayout) findViewById(R.id.fra2);
		fra3=(FrameLayout) findViewById(R.id.fra3);
		fra4=(FrameLayout) findViewById(R.id.fra4);
		
		lin1=(LinearLayout) findViewById(R.id.mlin1);
		lin2=(LinearLayout) findViewById(R.id.mlin2);
		lin3=(LinearLayout) findViewById(R.id.mlin3);
		lin4=(LinearLayout) findViewById(R.id.mlin4);
		
		chanBtn1=(ImageView) findViewById(R.id.chann1);
		chanBtn2=(ImageView) findViewById(R.id.chann2);
		chanBtn3=(ImageView) findViewById(R.id.chann3);
		chanBtn4=(ImageView) findViewById(R.id.chann4);
		
		bottomOperate=(ImageView) findViewById(R.id.muiltStopVideo);
		bottomCut=(ImageView) findViewById(R.id.muiltCutPage);
		bottomRecode=(ImageView) findViewById(R.id.muiltRecordVideo);

		// Building the popups binds topTitle, topBd, btStop and the other popup fields, which
		// later code uses whether or not a popup is showing.
		topPop=getTopWindow();
		bottomPop=getBottomWindow();
		ptzPop=getPTZControl();
		dataLoad = new DataLoading();
		
		// onCreate runs on the main thread, so this is the main looper and handler work touches
		// views safely.
		handler=new MyHandler(Looper.myLooper());
		dao=new DAO(this);
		
		// Unzoomed fullscreen size, as later reset by changToMuilt.
		firstWidth=Height;
		firstHeight=Width;
		
		streamView1=getStreamData();
		streamText1=(TextView) streamView1.findViewById(R.id.streamText);
		streamView2=getStreamData();
		streamText2=(TextView) streamView2.findViewById(R.id.streamText);
		streamView3=getStreamData();
		streamText3=(TextView) streamView3.findViewById(R.id.streamText);
		streamView4=getStreamData();
		streamText4=(TextView) streamView4.findViewById(R.id.streamText);
		snBottomLin=(LinearLayout) findViewById(R.id.sn_lin);
		snPlayIcon=(ImageView) findViewById(R.id.snPlay);
		snPlayText=(TextView) findViewById(R.id.snPlayText);
		mToRemote=(ImageView) findViewById(R.id.mToRemote);
	}

	/**
	 * Reads the display size in pixels once. Rotation does not update it, which is why fullscreen
	 * code swaps the two values.
	 */
	private void getScreenPlexis() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Width = dm.widthPixels;
		Height = dm.heightPixels;
	}


	/**
	 * Required by SurfaceHolder.Callback; GLPlayView handles its own surface here.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Dispatches clicks by view id. Fullscreen controls act on defaultWindow; the chann buttons
	 * save a channel number and call changeChannel; the back and remote buttons close every open
	 * window first. Repeating buttons are filtered through ButtonUtil.isFastDoubleClick.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottomStopVideo:
			// 停止或重新播放当前窗口视频
			if(!ButtonUtil.isFastDoubleClick(R.id.bottomStopVideo)){
				// Stop/play in fullscreen. It acts only when the selected window is neither
				// connecting nor changing stream. Stopping calls closeVideo; playing reopens the
				// channel saved in reConN, so a window that was never opened has nothing to
				// replay.
				if (defaultWindow==1) {
					if (!isconnect1&&!ischange1) {
						//videoingTag1意为停止还是播放
						if (videoingTag1) {
							//结束视频操作
							closeVideo(1);
							btStop.setImageResource(R.drawable.dvr_bottom_play);
						}else{
							// reConN is set by closeVideo and by a failed connection, and it stays
							// -1 until the window has had a channel.
							if(reCon1 != -1) {
								video1=createVideo(video1,1,reCon1,2,pro1,fra1);
								streamTag1=1;
								//单个连接超时的情况下需要去掉该进度的Text
								if (proName1.isShown()) {
									proName1.setVisibility(View.GONE);
								}
								System.out.println("重连通道~~~~:"+reCon1);
								btStop.setImageResource(R.drawable.dvr_bottom_stop);
								topTitle.setText(deviceName + "-CH" + (reCon1 + 1));
								chan1=reCon1;
							}
						}
					}
				}else if (defaultWindow==2) {
					if (!isconnect2&&!ischange2) {
						if (videoingTag2) {
							//结束视频操作
							closeVideo(2);
							btStop.setImageResource(R.drawable.dvr_bottom_play);
						}else {
							if(reCon2 != -1) {
								video2=createVideo(video2, 2, reCon2, 2, pro2, fra2);
								streamTag2=1;
								//单个连接超时的情况下需要去掉该进度的Text
								if (proName2.isShown()) {
									proName2.setVisibility(View.GONE);
								}
								btStop.setImageResource(R.drawable.dvr_bottom_stop);
								topTitle.setText(deviceName + "-CH" + (reCon2 + 1));
								chan2=reCon2;
							}
						}
					}
				}else if (defaultWindow==3){
					if (!isconnect3&&!ischange3) {
						if (videoingTag3) {
							//结束视频操作
							closeVideo(3);
							btStop.setImageResource(R.drawable.dvr_bottom_play);
						}else {
							if(reCon3 != -1) {
								video3=createVideo(video3,3 ,reCon3,2, pro3, fra3);
								streamTag3=1;
								//单个连接超时的情况下需要去掉该进度的Text
								if (proName3.isShown()) {
									proName3.setVisibility(View.GONE);
								}
								btStop.setImageResource(R.drawable.dvr_bottom_stop);
								topTitle.setText(deviceName + "-CH" + (reCon3 + 1));
								chan3=reCon3;
							}
						}
					}
				}else if (defaultWindow==4) {
					if (!isconnect4&&!ischange4) {
						if (videoingTag4) {
							//结束视频操作
							closeVideo(4);
							btStop.setImageResource(R.drawable.dvr_bottom_play);
						}else {
							if(reCon4 != -1) {
								video4=createVideo(video4,4 ,reCon4,2,pro4, fra4);
								streamTag4=1;
								//单个连接超时的情况下需要去掉该进度的Text
								if (proName4.isShown()) {
									proName4.setVisibility(View.GONE);
								}
								btStop.setImageResource(R.drawable.dvr_bottom_stop);
								topTitle.setText(deviceName + "-CH" + (reCon4 + 1));
								chan4=reCon4;
							} 
						}
					}
				}
			}
			break;
		case R.id.bottomCutpage:
			// Only a decoding window can be captured. The flags are stored and a frame is drawn,
			// and the pressed icon stays until message 1015 or 1016 reaches the handler, which
			// restores it.
			if(!ButtonUtil.isFastDoubleClick(R.id.bottomCutpage)){
				if (defaultWindow==1) {
					if (videoingTag1) {
						SystemConstants.application.saveBusinessDate("cutPage", true);
						SystemConstants.application.saveBusinessDate("cutWin", defaultWindow);
						btCutPage.setImageResource(R.drawable.dvr_snap_onpress);
						NativeMediaPlayer.drawFrame(video1);
					}
				}else if (defaultWindow==2) {
					if (videoingTag2) {
						SystemConstants.application.saveBusinessDate("cutPage", true);
						SystemConstants.application.saveBusinessDate("cutWin", defaultWindow);
						btCutPage.setImageResource(R.drawable.dvr_snap_onpress);
						NativeMediaPlayer.drawFrame(video2);
					}
				}else if (defaultWindow==3) {
					if (videoingTag3) {
						SystemConstants.application.saveBusinessDate("cutPage", true);
						SystemConstants.application.saveBusinessDate("cutWin", defaultWindow);
						btCutPage.setImageResource(R.drawable.dvr_snap_onpress);
						NativeMediaPlayer.drawFrame(video3);
					}
				}else if (defaultWindow==4) {
					if (videoingTag4) {
						SystemConstants.application.saveBusinessDate("cutPage", true);
						SystemConstants.application.saveBusinessDate("cutWin", defaultWindow);
						btCutPage.setImageResource(R.drawable.dvr_snap_onpress);
						NativeMediaPlayer.drawFrame(video4);
					}
				}
			}
			break;
		case R.id.bottomRecode:
			// Toggles recording of the selected window when it decodes. The icon, the time label
			// and a notice change here; startRecode or stopRecode do the file and timer work;
			// recodeN is updated last.
			if(!ButtonUtil.isFastDoubleClick(R.id.bottomRecode)){
				if (defaultWindow==1) {
					if (videoingTag1) {
						if (recode1) {
							btRecode.setImageResource(R.drawable.dvr_bottom_record);
							ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.stopRecord), 0);
							stopRecode(1);
							orginRecordState(1);
							btRecodeTime.setVisibility(View.GONE);
						} else {
							btRecode.setImageResource(R.drawable.dvr_bottom_recording);
							btRecodeTime.setVisibility(View.VISIBLE);
							ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.beginRecord), 0);
							startRecode(1);
							setRecordState(1);
						}
					}
				}else if (defaultWindow==2) {
					if (videoingTag2) {
						if (recode2) {
							btRecode.setImageResource(R.drawable.dvr_bottom_record);
							ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.stopRecord), 0);
							stopRecode(2);
							orginRecordState(2);
							btRecodeTime.setVisibility(View.GONE);
						} else {
							btRecode.setImageResource(R.drawable.dvr_bottom_recording);
							btRecodeTime.setVisibility(View.VISIBLE);
							ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.beginRecord), 0);
							startRecode(2);
							setRecordState(2);
						}
					}
				}else if (defaultWindow==3) {
					if (videoingTag3) {
						if (recode3) {
							btRecode.setImageResource(R.drawable.dvr_bottom_record);
							ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.stopRecord), 0);
							stopRecode(3);
							orginRecordState(3);
							btRecodeTime.setVisibility(View.GONE);
						} else {
							btRecode.setImageResource(R.drawable.dvr_bottom_recording);
							btRecodeTime.setVisibility(View.VISIBLE);
							ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.beginRecord), 0);
							startRecode(3);
							setRecordState(3);
						}
					}
				}else if (defaultWindow==4) {
					if (videoingTag4) {
						if (recode4) {
							btRecode.setImageResource(R.drawable.dvr_bottom_record);
							ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.stopRecord), 0);
							stopRecode(4);
							orginRecordState(4);
							btRecodeTime.setVisibility(View.GONE);
						} else {
							btRecode.setImageResource(R.drawable.dvr_bottom_recording);
							btRecodeTime.setVisibility(View.VISIBLE);
							ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.beginRecord), 0);
							startRecode(4);
							setRecordState(4);
						}
					}
				}
			}
			break;
		case R.id.topPTZ:
			// Toggles the PTZ pad at the right edge of the screen.
			if (ptzTag) {
				ptzPop.dismiss();
				ptzTag=false;
			}else{
				ptzPop.showAtLocation(parent, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 0, 0);
				ptzTag=true;
			}
			break;
		case R.id.topBack:
			if (ptzTag) {
				ptzPop.dismiss();
			}
			if (popTag) {
				dissMissPop();
			}
			// Closes every window holding a channel, which also stops any recording, before
			// leaving through the base back handling.
			if(chan1 != -1) {
				//关闭所有的视频资源，释放显存
				closeVideo(1);
			}
			if (chan2!=-1) {
				closeVideo(2);
			}
			if (chan3!=-1) {
				closeVideo(3);
			}
			if (chan4!=-1) {
				closeVideo(4);
			}
			super.onBackPressed();
			break;
		case R.id.topHd:
			if(!ButtonUtil.isFastDoubleClick(R.id.topHd)){
				changeStreamToHd();
			}
			break;
		case R.id.topBd:
			if(!ButtonUtil.isFastDoubleClick(R.id.topBd)){
			}
			break;
		case R.id.muilt_back:
			//关闭所有的视频资源，释放显存
			if(chan1 != -1) {
				closeVideo(1);
			}
			if (chan2!=-1) {
				closeVideo(2);
			}
			if (chan3!=-1) {
				closeVideo(3);
			}
			if (chan4!=-1) {
				closeVideo(4);
			}
			super.onBackPressed();
			break;
		case R.id.mToRemote:
			//关闭所有的视频资源后进入远程回放页面
			if(chan1 != -1) {
				closeVideo(1);
			}
			if (chan2!=-1) {
				closeVideo(2);
			}
			if (chan3!=-1) {
				closeVideo(3);
			}
			if (chan4!=-1) {
				closeVideo(4);
			}
			// The playback screen gets the device data, with the model number passed as channels
			// and snlogin forced to true.
			Intent i=new Intent(MuiltWindowActivity.this, RecodVideoPlayerActivity.class);
			i.putExtra("deviceName", deviceName);
			i.putExtra("deviceId", deviceId);
			i.putExtra("snlogin", true);
			i.putExtra("channels", Integer.parseInt(deviceModle));
			i.putExtra("deviceIp", deviceIp);
			i.putExtra("isMuilt", true);
			i.putExtra("deviceVersion", dVersion);
			startActivity(i);
			break;
		case R.id.chann1:
			// The channel number is stored first, because changeChannel reads it back from the
			// same store.
			SystemConstants.application.saveBusinessDate("deafultBtn", 0);
			changeChannel(defaultWindow);
			break;
		case R.id.chann2:
			SystemConstants.application.saveBusinessDate("deafultBtn", 1);
			changeChannel(defaultWindow);
			break;
		case R.id.chann3:
			SystemConstants.application.saveBusinessDate("deafultBtn", 2);
			changeChannel(defaultWindow);
			break;
		case R.id.chann4:
			SystemConstants.application.saveBusinessDate("deafultBtn", 3);
			changeChannel(defaultWindow);
			break;
		// Grid stop: closes the selected window whatever its state.
		case R.id.muiltStopVideo:
			closeVideo(defaultWindow);
			break;
		case R.id.muiltCutPage:
			if(!ButtonUtil.isFastDoubleClick(R.id.muiltCutPage)){
				// Leaves the switch without changing the icon when the selected window does not
				// decode.
				if (defaultWindow==1) {
					if (!videoingTag1) {
						break;
					}
					SystemConstants.application.saveBusinessDate("cutPage", true);
					SystemConstants.application.saveBusinessDate("cutWin", defaultWindow);
					NativeMediaPlayer.drawFrame(video1);
				}else if (defaultWindow==2) {
					if (!videoingTag2) {
						break;
					}
					SystemConstants.application.saveBusinessDate("cutPage", true);
					SystemConstants.application.saveBusinessDate("cutWin", defaultWindow);
					NativeMediaPlayer.drawFrame(video2);
				}else if (defaultWindow==3) {
					if (!videoingTag3) {
						break;
					}
					SystemConstants.application.saveBusinessDate("cutPage", true);
					SystemConstants.application.saveBusinessDate("cutWin", defaultWindow);
					NativeMediaPlayer.drawFrame(video3);
				}else if (defaultWindow==4) {
					if (!videoingTag4) {
						break;
					}
					SystemConstants.application.saveBusinessDate("cutPage", true);
					SystemConstants.application.saveBusinessDate("cutWin", defaultWindow);
					NativeMediaPlayer.drawFrame(video4);
				}
				// Pressed snapshot icon; the 1015 and 1016 messages put back the normal one.
				bottomCut.setImageResource(R.drawable.takephoto_btn_press);
			}
			break;
			
		case R.id.muiltRecordVideo:
			// Grid record toggle; same state changes as the fullscreen record button but with the
			// grid button's icons.
			if(!ButtonUtil.isFastDoubleClick(R.id.muiltRecordVideo)){
				if (defaultWindow==1) {
					if (videoingTag1) {
						if (recode1) {
							bottomRecode.setImageResource(R.drawable.dvr_record);
							ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.stopRecord), 0);
							stopRecode(1);
							orginRecordState(1);
						} else {
							bottomRecode.setImageResource(R.drawable.dvr_recoding);
							ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.beginRecord), 0);
							startRecode(1);
							setRecordState(1);
						}
					}
				}else if (defaultWindow==2) {
					if (videoingTag2) {
						if (recode2) {
							bottomRecode.setImageResource(R.drawable.dvr_record);
							ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.stopRecord), 0);
							stopRecode(2);
							orginRecordState(2);
						} else {
							bottomRecode.setImageResource(R.drawable.dvr_recoding);
							ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.beginRecord), 0);
							startRecode(2);
							setRecordState(2);
						}
					}
				}else if (defaultWindow==3) {
					if (videoingTag3) {
						if (recode3) {
							bottomRecode.setImageResource(R.drawable.dvr_record);
							ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.stopRecord), 0);
							stopRecode(3);
							orginRecordState(3);
						} else {
							bottomRecode.setImageResource(R.drawable.dvr_recoding);
							ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.beginRecord), 0);
							startRecode(3);
							setRecordState(3);
						}
					}
				}else if (defaultWindow==4) {
					if (videoingTag4) {
						if (recode4) {
							bottomRecode.setImageResource(R.drawable.dvr_record);
							ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.stopRecord), 0);
							stopRecode(4);
							orginRecordState(4);
						} else {
							bottomRecode.setImageResource(R.drawable.dvr_recoding);
							ToastUtils.showToast(MuiltWindowActivity.this,getStringResouce(R.string.beginRecord), 0);
							startRecode(4);
							setRecordState(4);
						}
					}
				}
			}
			break;
		// Stop button of the ifsnlogin bar, same as the grid stop.
		case R.id.sn_lin:
			closeVideo(defaultWindow);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks the native player to switch the selected window from standard to high stream. Recording
	 * is stopped first. Setting videoingTagN false and ischangeN true blocks stop/play, recording
	 * and snapshots until message 1922 or 1924 arrives, and the notice shows meanwhile.
	 */
	private void changeStreamToHd() {
		if (defaultWindow == 1) {
			if (videoingTag1&&streamTag1==1) {
				if(recode1){
					stopRecode(1);
					orginRecordState(1);
				}
				videoingTag1=false;
				ischange1=true;
				NativeMediaPlayer.JniVideoPlayerChangeStream(1, 1);
				streamSetting.setVisibility(View.VISIBLE);
				streamSettingText.setText(getResources().getString(R.string.changeToHd));
			}
		}else if(defaultWindow==2) {
			if (videoingTag2&&streamTag2==1) {
				if(recode2){
					stopRecode(2);
					orginRecordState(2);
				}
				videoingTag2=false;
				ischange2=true;
				NativeMediaPlayer.JniVideoPlayerChangeStream(2, 1);
				streamSetting.setVisibility(View.VISIBLE);
				streamSettingText.setText(getResources().getString(R.string.changeToHd));
			}
		}else if(defaultWindow==3) {
			if (videoingTag3&&streamTag3==1) {
				if(recode3){
					stopRecode(3);
					orginRecordState(3);
				}
				videoingTag3=false;
				ischange3=true;
				NativeMediaPlayer.JniVideoPlayerChangeStream(3, 1);
				streamSetting.setVisibility(View.VISIBLE);
				streamSettingText.setText(getResources().getString(R.string.changeToHd));
			}
		}else if(defaultWindow==4) {
			if (videoingTag4&&streamTag4==1) {
				if(recode4){
					stopRecode(4);
					orginRecordState(4);
				}
				videoingTag4=false;
				ischange4=true;
				NativeMediaPlayer.JniVideoPlayerChangeStream(4, 1);
				streamSetting.setVisibility(View.VISIBLE);
				streamSettingText.setText(getResources().getString(R.string.changeToHd));
			}
		}
	}
	
	/**
	 * The reverse switch to standard stream, gated on tag 2, with the same blocking flags and
	 * notice. For window 4, ischange4 is set before the tag is checked.
	 */
	private void changeStreamToBd() {
		if (defaultWindow == 1) {
			if (videoingTag1&&streamTag1==2) {
				if(recode1){
					stopRecode(1);
					orginRecordState(1);
				}
				ischange1=true;
				NativeMediaPlayer.JniVideoPlayerChangeStream(1, 2);
				videoingTag1=false;
				streamSetting.setVisibility(View.VISIBLE);
				streamSettingText.setText(getResources().getString(R.string.changeToBd));
			}
		}else if(defaultWindow==2) {
			if (videoingTag2&&streamTag2==2) {
				if(recode2){
					stopRecode(2);
					orginRecordState(2);
				}
				ischange2=true;
				NativeMediaPlayer.JniVideoPlayerChangeStream(2, 2);
				videoingTag2=false;
				streamSetting.setVisibility(View.VISIBLE);
				streamSettingText.setText(getResources().getString(R.string.changeToBd));
			}
		}else if(defaultWindow==3) {
			if (videoingTag3&&streamTag3==2) {
				if(recode3){
					stopRecode(3);
					orginRecordState(3);
				}
				ischange3=true;
				NativeMediaPlayer.JniVideoPlayerChangeStream(3, 2);
				videoingTag3=false;
				streamSetting.setVisibility(View.VISIBLE);
				streamSettingText.setText(getResources().getString(R.string.changeToBd));
			}
		}else if(defaultWindow==4) {
			if (videoingTag4) {
				ischange4=true;
				if(streamTag4==2){
					if(recode4){
						stopRecode(4);
						orginRecordState(4);
					}
					NativeMediaPlayer.JniVideoPlayerChangeStream(4, 2);
					videoingTag4=false;
					streamSetting.setVisibility(View.VISIBLE);
					streamSettingText.setText(getResources().getString(R.string.changeToBd));
				}
			}
		}
	}
	
	/**
	 * Marks window as recording; callers call it after startRecode.
	 */
	private void setRecordState(int window) {
		if (window == 1) {
			recode1 = true;
		} else if (window == 2) {
			recode2 = true;
		} else if (window == 3) {
			recode3 = true;
		} else if (window == 4) {
			recode4 = true;
		}
	}

	/**
	 * Starts recording the window to an .h264 file under external storage p2p/h264, whose folder
	 * FileUtil.getDir is called to prepare. The file name starts with thum_ followed by the
	 * current time. The name and the thubmills and cutWin flags are stored before a frame is
	 * drawn, the same flag-then-draw pattern snapshots use. The tick timer starts last.
	 */
	private void startRecode(int openWindow) {
		dirPath=Environment.getExternalStorageDirectory().getPath() + "/p2p/h264/";
		FileUtil.getDir(dirPath);
		btRecodeTag.setVisibility(View.VISIBLE);
		if (openWindow == 1) {
			// getCurrentTime has second resolution, so two recordings started within the same
			// second share a name.
			orginStreamName1 = "thum_" + getCurrentTime();
			SystemConstants.application.saveBusinessDate("thumbName", orginStreamName1);
			SystemConstants.application.saveBusinessDate("thubmills", true);
			SystemConstants.application.saveBusinessDate("cutWin", 1);
			NativeMediaPlayer.drawFrame(video1);
			NativeMediaPlayer.JniVideoPlayerStartRecord(1, dirPath + orginStreamName1 + ".h264");
			startTimeCount1();
		} else if (openWindow == 2) {
			orginStreamName2 = "thum_" + getCurrentTime();
			SystemConstants.application.saveBusinessDate("thumbName", orginStreamName2);
			SystemConstants.application.saveBusinessDate("thubmills", true);
			SystemConstants.application.saveBusinessDate("cutWin", 2);
			NativeMediaPlayer.drawFrame(video2);
			NativeMediaPlayer.JniVideoPlayerStartRecord(2, dirPath + orginStreamName2 + ".h264");
			startTimeCount2();
		} else if (openWindow == 3) {
			orginStreamName3 = "thum_" + getCurrentTime();
			SystemConstants.application.saveBusinessDate("thumbName", orginStreamName3);
			SystemConstants.application.saveBusinessDate("thubmills", true);
			SystemConstants.application.saveBusinessDate("cutWin", 3);
			NativeMediaPlayer.drawFrame(video3);
			NativeMediaPlayer.JniVideoPlayerStartRecord(3, dirPath + orginStreamName3 + ".h264");
			startTimeCount3();
		} else if (openWindow == 4) {
			orginStreamName4 = "thum_" + getCurrentTime();
			SystemConstants.application.saveBusinessDate("thumbName", orginStreamName4);
			SystemConstants.application.saveBusinessDate("thubmills", true);
			SystemConstants.application.saveBusinessDate("cutWin", 4);
			NativeMediaPlayer.drawFrame(video4);
			NativeMediaPlayer.JniVideoPlayerStartRecord(4, dirPath + orginStreamName4 + ".h264");
			startTimeCount4();
		}
	}

	/**
	 * 开始计时操作
	 */
	private void startTimeCount1() {
		// Ticks every 100 ms after a 60 ms delay, posting SECOND1 to the handler, which counts and
		// formats the time. Skipped when a timer already runs.
		if (timer1 == null) {
			if (task1 == null) {
				task1 = new TimerTask() {
					@Override
					public void run() {
						if (msg1 == null) {
							msg1 = new Message();
						} else {
							msg1 = Message.obtain();
						}
						msg1.what = SECOND1;
						handler.sendMessage(msg1);
					}
				};
			}
			// Timer(true) runs the task on a daemon thread, which does not keep the process alive.
			timer1 = new Timer(true);
			timer1.schedule(task1, TimerNuit,mileNuit);
		}
	}

	private void startTimeCount2() {
		if (timer2 == null) {
			if (task2 == null) {
				task2 = new TimerTask() {
					@Override
					public void run() {
						if (msg2 == null) {
							msg2 = new Message();
						} else {
							msg2 = Message.obtain();
						}
						msg2.what = SECOND2;
						handler.sendMessage(msg2);
					}
				};
			}
			timer2 = new Timer(true);
			timer2.schedule(task2, TimerNuit,mileNuit);
		}
	}

	private void startTimeCount3() {
		if (timer3 == null) {
			if (task3 == null) {
				task3 = new TimerTask() {
					@Override
					public void run() {
						if (msg3 == null) {
							msg3 = new Message();
						} else {
							msg3 = Message.obtain();
						}
						msg3.what = SECOND3;
						handler.sendMessage(msg3);
					}
				};
			}
			timer3 = new Timer(true);
			timer3.schedule(task3, TimerNuit,mileNuit);
		}
	}

	private void startTimeCount4() {
		if (timer4 == null) {
			if (task4 == null) {
				task4 = new TimerTask() {
					@Override
					public void run() {
						if (msg4 == null) {
							msg4 = new Message();
						} else {
							msg4 = Message.obtain();
						}
						msg4.what = SECOND4;
						handler.sendMessage(msg4);
					}
				};
			}
			timer4 = new Timer(true);
			timer4.schedule(task4, TimerNuit,mileNuit);
		}
	}
	
	/**
	 * Builds a file-safe timestamp: the year, zero-padded month and day joined by '-', then '!',
	 * then zero-padded hour, minute and second joined by ','. Calendar months start at 0, hence
	 * the +1.
	 */
	public String getCurrentTime() {
		Calendar c=Calendar.getInstance();
		String time = c.get(Calendar.YEAR)+
				"-"+formatTime(c.get(Calendar.MONTH)+1)
				+"-"+formatTime(c.get(Calendar.DAY_OF_MONTH))
				+"!"+formatTime(c.get(Calendar.HOUR_OF_DAY))
				+","+formatTime(c.get(Calendar.MINUTE))
				+","+formatTime(c.get(Calendar.SECOND));
		return time;
	}
	
	/**
	 * Pads to two digits: 7 gives "07", 12 stays "12".
	 */
	private String formatTime(int t){
		return ((t>=10)?(""+t):("0"+t));
	}
	
	/**
	 * Clears the recording flag of window; callers call it after stopRecode.
	 */
	private void orginRecordState(int window) {
		if (window == 1) {
			recode1 = false;
		} else if (window == 2) {
			recode2 = false;
		} else if (window == 3) {
			recode3 = false;
		} else if (window == 4) {
			recode4 = false;
		}
	}

	/**
	 * Stops the tick timer and hides the recording widgets, stops the native recording, then
	 * converts the .h264 file to an .mp4 under p2p/video on a worker thread. A negative conversion
	 * result deletes the thumbnail image, the raw file and the thumbnail record.
	 */
	private void stopRecode(final int window) {
		if (window == 1) {
			stopTimeCount1();
			btRecodeTime.setVisibility(View.GONE);
			btRecode.setImageResource(R.drawable.dvr_bottom_record);
			if (btRecodeTag.isShown()) {
				btRecodeTag.setVisibility(View.GONE);
			}
		} else if (window == 2) {
			stopTimeCount2();
			btRecodeTime.setVisibility(View.GONE);
			btRecode.setImageResource(R.drawable.dvr_bottom_record);
			if (btRecodeTag.isShown()) {
				btRecodeTag.setVisibility(View.GONE);
			}
		} else if (window == 3) {
			stopTimeCount3();
			btRecodeTime.setVisibility(View.GONE);
			btRecode.setImageResource(R.drawable.dvr_bottom_record);
			if (btRecodeTag.isShown()) {
				btRecodeTag.setVisibility(View.GONE);
			}
		} else if (window == 4) {
			stopTimeCount4();
			btRecodeTime.setVisibility(View.GONE);
			btRecode.setImageResource(R.drawable.dvr_bottom_record);
			if (btRecodeTag.isShown()) {
				btRecodeTag.setVisibility(View.GONE);
			}
		}
		// Stopped before conversion, so the raw file is complete when the worker reads it.
		NativeMediaPlayer.JniVideoPlayerStopRecord(window);
		
		// The video folder is prepared on the calling thread before the worker writes into it.
		final String dPath = Environment.getExternalStorageDirectory().getPath() + "/p2p/video/";
		FileUtil.getDir(dPath);
		final String imgPath = Environment.getExternalStorageDirectory().getPath() + "/p2p/image/";
		final String h264=Environment.getExternalStorageDirectory().getPath() + "/p2p/h264/";
		//转码为MP4，失败时删除对应的缩略图和h264文件
		// The worker uses the names as they are when it is started, not those of a newer recording.
		final String recDir=dirPath;
		final String recName1=orginStreamName1,recName2=orginStreamName2,recName3=orginStreamName3,recName4=orginStreamName4;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (window==1) {
					System.out.println("---"+recName1);
					// The source path uses dirPath as it was at the start of the recording, while
					// the cleanup path is rebuilt from external storage.
					int result1 = NativeMediaPlayer.JniToMp4File(recDir+recName1+".h264", dPath+recName1+".mp4", window);
					if (result1<0) {
						File file = new File(imgPath+recName1+".jpeg");
						File file1 = new File(h264+recName1+".h264");
						if (file.exists()) {
							file.delete();
						}
						if (file1.exists()) {
							file1.delete();
						}
						dao.deleteImage(recName1);
					}
				}else if (window==2) {
					System.out.println("---"+recName2);
					int result2 = NativeMediaPlayer.JniToMp4File(recDir+recName2+".h264", dPath+recName2+".mp4", window);
					if (result2<0) {
						File file = new File(imgPath+recName2+".jpeg");
						File file1 = new File(h264+recName2+".h264");
						if (file.exists()) {
							file.delete();
						}
						if (file1.exists()) {
							file1.delete();
						}
						dao.deleteImage(recName2);
					}
				}else if (window==3) {
					System.out.println("---"+recName3);
					int result3 = NativeMediaPlayer.JniToMp4File(recDir+recName3+".h264", dPath+recName3+".mp4", window);
					if (result3<0) {
						File file = new File(imgPath+recName3+".jpeg");
						File file1 = new File(h264+recName3+".h264");
						if (file.exists()) {
							file.delete();
						}
						if (file1.exists()) {
							file1.delete();
						}
						dao.deleteImage(recName3);
					}
				}else if (window==4) {
					System.out.println("---"+recName4);
					int result4 = NativeMediaPlayer.JniToMp4File(recDir+recName4+".h264", dPath+recName4+".mp4", window);
					if (result4<0) {
						File file = new File(imgPath+recName4+".jpeg");
						File file1 = new File(h264+recName4+".h264");
						if (file.exists()) {
							file.delete();
						}
						if (file1.exists()) {
							file1.delete();
						}
						dao.deleteImage(recName4);
					}
				}
			}
		}).start();
		
	}

	/**
	 * 结束计时操作
	 */
	private void stopTimeCount1() {
		// cancel on a null task or timer throws NullPointerException, which the catch absorbs, so
		// stopping a window that never started is harmless. Count1 goes back to 0 for the next
		// recording.
		try {
			task1.cancel();
			task1 = null;
			timer1.cancel();
			timer1.purge();
			timer1 = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Count1 = 0;
	}

	private void stopTimeCount2() {
		try {
			task2.cancel();
			task2 = null;
			timer2.cancel();
			timer2.purge();
			timer2 = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Count2 = 0;
	}

	private void stopTimeCount3() {
		try {
			task3.cancel();
			task3 = null;
			timer3.cancel();
			timer3.purge();
			timer3 = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Count3 = 0;
	}

	private void stopTimeCount4() {
		try {
			task4.cancel();
			task4 = null;
			timer4.cancel();
			timer4.purge();
			timer4 = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Count4 = 0;
	}
	/**
	 * Paints the given window's cell in the unselected color; callers then paint the new
	 * selection.
	 */
	private void changeWindowSelected(int defaultWindow) {
		if (defaultWindow==1) {
			lin1.setBackgroundColor(Color.parseColor("#2D2929"));
		}else if (defaultWindow==2) {
			lin2.setBackgroundColor(Color.parseColor("#2D2929"));
		}else if (defaultWindow==3) {
			lin3.setBackgroundColor(Color.parseColor("#2D2929"));
		}else if (defaultWindow==4) {
			lin4.setBackgroundColor(Color.parseColor("#2D2929"));
		}
	}
	
	/**
	 * Besides building the popup, this sets topTitle, topBack, topBd and topHd. It must run before
	 * initToListener attaches listeners to them.
	 */
	private PopupWindow getTopWindow() {
		View v = LayoutInflater.from(this).inflate(R.layout.muilttop_pop, null);
		PopupWindow pop = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		topTitle = (TextView) v.findViewById(R.id.topTitle);
		topBack = (ImageView) v.findViewById(R.id.topBack);
		topBd =(TextView) v.findViewById(R.id.topBd);
		topHd = (ImageView) v.findViewById(R.id.topHd);
		topBd.setText(getStringResouce(R.string.streamBd));
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		return pop;
	}
	/**
	 * Binds the fullscreen bottom controls and the stream-change notice. initToListener and
	 * streamTagReset use them, so this must run in initWedget first.
	 */
	private PopupWindow getBottomWindow() {
		View v = LayoutInflater.from(this).inflate(R.layout.muilt_bottom, null);
		PopupWindow pop = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		btRecodeTime=(TextView) v.findViewById(R.id.recodeTime);
		btRecodeTag=(ImageView) v.findViewById(R.id.bottomRecodeTag);
		streamSetting=(LinearLayout) v.findViewById(R.id.streamSetting);
		streamSettingText=(TextView) v.findViewById(R.id.streamSettingText);
		btCutPage=(ImageView) v.findViewById(R.id.bottomCutpage);
		topPTZ=(ImageView) v.findViewById(R.id.topPTZ);
		btRecode=(ImageView) v.findViewById(R.id.bottomRecode);
		btStop=(ImageView) v.findViewById(R.id.bottomStopVideo);	
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		return pop;
	}
	
	/**
	 * Binds the six PTZ buttons; onTouch sends a command on press and another on release for each.
	 */
	@SuppressLint("InlinedApi")
	private PopupWindow getPTZControl() {
		View v = LayoutInflater.from(this).inflate(R.layout.muilt_ptz_pop, null);
		PopupWindow pop = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		enlage=(Button) v.findViewById(R.id.enlarge);
		ensmall=(Button) v.findViewById(R.id.norrow);
		turnUp=(Button) v.findViewById(R.id.turnTop);
		turnDown=(Button) v.findViewById(R.id.trunDowm);
		turnLeft=(Button) v.findViewById(R.id.trunLeft);
		turnRight=(Button) v.findViewById(R.id.trunRight);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		return pop;
	}
	/**
	 * Runs on the main looper. It receives the recording ticks, the snapshot and thumbnail
	 * results, channel requests, bitrate reports and the native player's decode, stream-change and
	 * connection-failure results. Each result carries a window number in msg.obj and updates that
	 * window's flags and overlays.
	 */
	class MyHandler extends Handler{
		private MyHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SECOND1:
				// One tick is 100 ms, so Count1 754 gives 75 whole seconds and 4 tenths, formatted
				// as 01:15:4. The label updates only when window 1 is shown fullscreen.
				Count1++;
				int totalSec=0;
				int yunshu=0;
				if (settingTimerNuit==SETTING_100MILLISECOND_ID) {
					totalSec=(int) (Count1/10);
					yunshu=(int) (Count1%10);
				}
				int mai=totalSec/60;//分钟
				int sec=totalSec%60;//秒
				try {
					if (settingTimerNuit==SETTING_100MILLISECOND_ID) {
						time1 = String.format("%1$02d:%2$02d:%3$d",
								mai, sec,yunshu);
						if (screenTag==2&&defaultWindow==1) {
							btRecodeTime.setText(time1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				// Auto stop just before an hour: 59:58 first appears at Count 35980 (3598 s).
				// After stopRecode, timer1 is null and later ticks stop.
				if (time1.startsWith("59:58")) {
					if (defaultWindow==1) {
						bottomRecode.setImageResource(R.drawable.dvr_record);
					}
					stopRecode(1);
					orginRecordState(1);
				}
				break;
			case SECOND2:
				Count2++;
				int totalSec2=0;
				int yunshu2=0;
				if (settingTimerNuit==SETTING_100MILLISECOND_ID) {
					totalSec2=(int) (Count2/10);
					yunshu2=(int) (Count2%10);
				}
				int mai2=totalSec2/60;
				int sec2=totalSec2%60;
				try {
					if (settingTimerNuit==SETTING_100MILLISECOND_ID) {
						time2 = String.format("%1$02d:%2$02d:%3$d",
								mai2, sec2,yunshu2);
						if (screenTag==2&&defaultWindow==2) {
							btRecodeTime.setText(time2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				if (time2.startsWith("59:58")) {
					if (defaultWindow==2) {
						bottomRecode.setImageResource(R.drawable.dvr_record);
					}
					stopRecode(2);
					orginRecordState(2);
				}
				break;
			case SECOND3:
				Count3++;
				int totalSec3=0;
				int yunshu3=0;
				if (settingTimerNuit==SETTING_100MILLISECOND_ID) {
					totalSec3=(int) (Count3/10);
					yunshu3=(int) (Count3%10);
				}
				int mai3=totalSec3/60;
				int sec3=totalSec3%60;
				try {
					if (settingTimerNuit==SETTING_100MILLISECOND_ID) {
						time3 = String.format("%1$02d:%2$02d:%3$d",
								mai3, sec3,yunshu3);
						if (screenTag==2&&defaultWindow==3) {
							btRecodeTime.setText(time3);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				if (time3.startsWith("59:58")) {
					if (defaultWindow==3) {
						bottomRecode.setImageResource(R.drawable.dvr_record);
					}
					stopRecode(3);
					orginRecordState(3);
				}
				break;
			case SECOND4:
				Count4++;
				int totalSec4=0;
				int yunshu4=0;
				if (settingTimerNuit==SETTING_100MILLISECOND_ID) {
					totalSec4=(int) (Count4/10);
					yunshu4=(int) (Count4%10);
				}
				int mai4=totalSec4/60;
				int sec4=totalSec4%60;
				try {
					if (settingTimerNuit==SETTING_100MILLISECOND_ID) {
						time4 = String.format("%1$02d:%2$02d:%3$d",
								mai4, sec4,yunshu4);
						if (screenTag==2&&defaultWindow==4) {
							btRecodeTime.setText(time4);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				if (time4.startsWith("59:58")) {
					if (defaultWindow==4) {
						bottomRecode.setImageResource(R.drawable.dvr_record);
					}
					stopRecode(4);
					orginRecordState(4);
				}
				break;
			// Snapshot success: plays the click, stores the image record with the device name and
			// restores the snapshot icon of the current mode.
			case 1015:
				//截图成功
				shootSound();
				ImageInfo info=(ImageInfo) msg.obj;
				info.setdName(deviceName);
				dao.addImage(info);
				if (screenTag==1) {
					bottomCut.setImageResource(R.drawable.dvr_cutpage);
				}else {
					btCutPage.setImageResource(R.drawable.dvr_snap);
				}
				ToastUtils.showToast(MuiltWindowActivity.this, getResources().getString(R.string.cutSucc), 0);
				break;
			// Snapshot failure only restores the icon and shows a notice.
			case 1016:
				//截图失败
				if (screenTag==1) {
					bottomCut.setImageResource(R.drawable.dvr_cutpage);
				}else {
					btCutPage.setImageResource(R.drawable.dvr_snap);
				}
				ToastUtils.showToast(MuiltWindowActivity.this, getResources().getString(R.string.cutFaile), 0);
				break;
			// Stores an image record sent by another part of the app, without sound or notice.
			case 1932:
				ImageInfo img=(ImageInfo) msg.obj;
				img.setdName(deviceName);
				dao.addImage(img);
				break;
			// Loads the channel saved under deafultBtn into the selected window, as the chann
			// buttons do.
			case 2014722:
				changeChannel(defaultWindow);
				break;
			// Bitrate report; the player id picks the window's overlay, and unknown ids are
			// ignored.
			case 650:
				//码流速率
				streamData=(StreamData) msg.obj;
				if (streamData.getPlayerId()==1) {
					streamText1.setText(streamData.getStreamData()+"kb/s");
				}else if (streamData.getPlayerId()==2) {
					streamText2.setText(streamData.getStreamData()+"kb/s");
				}else if (streamData.getPlayerId()==3) {
					streamText3.setText(streamData.getStreamData()+"kb/s");
				}else if (streamData.getPlayerId()==4) {
					streamText4.setText(streamData.getStreamData()+"kb/s");
				}
				break;
			case 1550:
				//解码成功
				int playId=(Integer) msg.obj;
				DebugUtil.d("~~DECODESUCCESS~~", playId+"");
				if(playId == 1){
					// A decode report for a window closed by this code is dropped, and closeTagN
					// stays set.
					if (!closeTag1) {
						videoingTag1=true;
						isconnect1=false;
						pro1.setVisibility(View.GONE);
						fra1.addView(streamView1);
						reConTimes1=0;
						btStop.setImageResource(R.drawable.dvr_bottom_stop);
					}else {
						return;
					}
				}else if (playId==2) {
					if (!closeTag2) {
						videoingTag2=true;
						isconnect2=false;
						pro2.setVisibility(View.GONE);
						reConTimes2=0;
						fra2.addView(streamView2);
						btStop.setImageResource(R.drawable.dvr_bottom_stop);
					}else {
						return;
					}
				}else if (playId==3) {
					if (!closeTag3) {
						videoingTag3=true;
						isconnect3=false;
						pro3.setVisibility(View.GONE);
						reConTimes3=0;
						fra3.addView(streamView3);
						btStop.setImageResource(R.drawable.dvr_bottom_stop);
					}else {
						return;
					}
				}else if (playId==4) {
					if (!closeTag4) {
						videoingTag4=true;
						isconnect4=false;
						pro4.setVisibility(View.GONE);
						reConTimes4=0;
						fra4.addView(streamView4);
						btStop.setImageResource(R.drawable.dvr_bottom_stop);
					}else {
						return;
					}
				}
				// Only the selected window's success enables the bottom buttons; the overlay and
				// flags above update for every window.
				if (defaultWindow==playId) {
					bottomAble();
				}
				break;
			// Stream change done: decoding resumes, and passing the current tag to streamTagReset
			// flips it. A window at tag 1 after changeStreamToHd becomes tag 2 with the high
			// label. Any id other than 1 to 3 is treated as window 4.
			case 1922:
				//切换码流成功
				int id=(Integer) msg.obj;
				DebugUtil.d("~~CHANGESTREAMSUCC~~", id+"");
				if (id==1) {
					videoingTag1=true;
					ischange1=false;
					streamTagReset(1, streamTag1);
				}else if (id==2) {
					videoingTag2=true;
					ischange2=false;
					streamTagReset(2, streamTag2);
				}else if (id==3) {
					videoingTag3=true;
					ischange3=false;
					streamTagReset(3, streamTag3);
				}else {
					videoingTag4=true;
					ischange4=false;
					streamTagReset(4, streamTag4);
				}
				ToastUtils.showToast(MuiltWindowActivity.this, getResources().getString(R.string.changeStreamSuccess), 1);
				break;
			// Stream change failed: the notice is hidden and decoding marked resumed with the tag
			// unchanged.
			case 1924:
				//切换码流失败
				int pId=(Integer) msg.obj;
				DebugUtil.d("CHANGESTREAMFAILED~~", pId+"");
				streamSetting.setVisibility(View.GONE);
				if (pId==1) {
					videoingTag1=true;
					ischange1=false;
				}else if (pId==2) {
					videoingTag2=true;
					ischange2=false;
				}else if (pId==3) {
					videoingTag3=true;
					ischange3=false;
				}else if (pId==4) {
					videoingTag4=true;
					ischange4=false;
				}
				ToastUtils.showToast(MuiltWindowActivity.this, getResources().getString(R.string.changeStreamFailed), 1);
				break;
			// Connection failure for a window. The bottom buttons are disabled if that window is
			// selected, any recording is stopped, and the window is retried once unless this code
			// closed it.
			case 1551:
				//连接视频失败
				int winId=(Integer) msg.obj;
				if (winId>=0) {
					DebugUtil.d("~~CONNVIDEOFAILED~~", winId+"");
					if (defaultWindow==winId) {
						bottomEnable();
					}
					closeRecode(winId);
					if (winId==1) {//窗口1连接失败
						isconnect1=false;
						//不是手动关闭则进行重连
						if (!closeTag1) {
							// An unexpected failure closes the native player, remembers the
							// channel and clears the frame. The tag is reset to standard because
							// the retry asks for stream 2, as createVideo callers do.
							videoingTag1=false;
							System.out.println("close 11111111111111111111111");
							NativeMediaPlayer.JniCloseVideoPlayer(1, chan1);
							reCon1=chan1;
							video1=null;
							fra1.removeAllViews();
							//重连前将码流标志重置为标清
							streamTagReset(1, 2);
							// Only one retry. If it also fails, reConTimes1 is already 1, so the
							// window gives up, keeps chan1 -1 and shows the play icon in
							// fullscreen.
							if (reConTimes1<1) {
								video1=ReconnectVideo(video1,1,reCon1,2,pro1,fra1);
								reConTimes1+=1;
								DebugUtil.d("~~~~reConnTimews1~~~", "times:"+reConTimes1);
								if (!proName1.isShown()) {
									proName1.setVisibility(View.VISIBLE);
								}
							}else{
								chan1=-1;
								reConTimes1=0;
								if(screenTag==2){
									btStop.setImageResource(R.drawable.dvr_bottom_play);
								}
							}
						}else {
							// A failure that follows closeVideo only clears the close mark and the
							// retry count.
							closeTag1=false;
							reConTimes1=0;
							System.out.println("11111111111111111111111111");
						}
					}else if (winId==2) {
						isconnect2=false;
						if (!closeTag2) {
							videoingTag2=false;
							NativeMediaPlayer.JniCloseVideoPlayer(2, chan2);
							reCon2=chan2;
							video2=null;
							fra2.removeAllViews();
							streamTagReset(2, 2);
							//重连操作
							if (reConTimes2<1) {  
								video2=ReconnectVideo(video2,2,reCon2,2,pro2,fra2);
								reConTimes2+=1;
								DebugUtil.d("~~~~reConnTimews2~~~", "times:"+reConTimes2);
								if (!proName2.isShown()) {
									proName2.setVisibility(View.VISIBLE);
								}
							}else{
								chan2=-1;
								reConTimes2=0;
								if(screenTag==2){
									btStop.setImageResource(R.drawable.dvr_bottom_play);
								}
							}
						}else {
							closeTag2=false;
							reConTimes2=0;
						}
					}else if (winId==3) {
						isconnect3=false;
						if (!closeTag3) {
							videoingTag3=false;
							NativeMediaPlayer.JniCloseVideoPlayer(3, chan3);
							reCon3=chan3;
							video3=null;
							fra3.removeAllViews();
							streamTagReset(3, 2);
							//重连操作
							if (reConTimes3<1) {
								video3=ReconnectVideo(video3,3,reCon3,2,pro3,fra3);
								reConTimes3+=1;
								DebugUtil.d("~~~~reConnTimews3~~~", "times:"+reConTimes3);
								if (!proName3.isShown()) {
									proName3.setVisibility(View.VISIBLE);
								}
							}else{
								chan3=-1;
								reConTimes3=0;
								if (screenTag==2) {
									btStop.setImageResource(R.drawable.dvr_bottom_play);
								}
							}
						}else {
							closeTag3=false;
							reConTimes3=0;
						}
					}else if (winId==4) {
						isconnect4=false;
						if (!closeTag4) {
							videoingTag4=false;
							NativeMediaPlayer.JniCloseVideoPlayer(4, chan4);
							reCon4=chan4;
							video4=null;
							fra4.removeAllViews();
							streamTagReset(4, 2);
							//重连操作
							if (reConTimes4<1) {
								video4=ReconnectVideo(video4,4,reCon4,2,pro4,fra4);
								reConTimes4+=1;
								DebugUtil.d("~~~~reConnTimews4~~~", "times:"+reConTimes4);
								if (!proName4.isShown()) {
									proName4.setVisibility(View.VISIBLE);
								}
							}else{
								chan4=-1;
								reConTimes4=0;
								if (screenTag==2) {
									btStop.setImageResource(R.drawable.dvr_bottom_play);
								}
							}
						}else {
							closeTag4=false;
							reConTimes4=0;
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Records the pager's page count when bound and installs a screen-change listener whose
	 * callback does nothing.
	 */
	class DataLoading {
	    private int count;
	    public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
	            this.count = scrollViewGroup.getChildCount(); 
	            System.out.println("--count--"+count);
	            scrollViewGroup.setOnScreenChangeListenerDataLoad(new ScrollLayout.OnScreenChangeListenerDataLoad() {
	            public void onScreenChange(int currentIndex) {
	                    }
	            });
	    }
	}
}
