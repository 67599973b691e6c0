/*
 * Plays one live video source full screen through a native player drawn into a GL view, with
 * overlay bars for switching between two streams, taking snapshots and recording. onCreate builds
 * the stream address from intent extras and calls createVideo, which creates a GLPlayView and a
 * NativeMediaPlayer and starts playback. The native side reports back through MyHandler, which
 * enables the controls on connect, retries once on disconnect, shows the bitrate and stores
 * snapshot records. Recording starts a native .h264 capture plus a Timer that posts ticks to the
 * same handler, and stopping converts the capture to .mp4 on a background thread. Two-finger moves
 * zoom the picture between one and two times the screen size, and one-finger drags pan it; both
 * pass offsets to GLRenderer.
 */
package com.xc.hdscreen.ui.rtsp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.R;
import com.xc.hdscreen.bean.ImageInfo;
import com.xc.hdscreen.bean.StreamData;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.dao.DAO;
import com.xc.hdscreen.ui.BaseActivity;
import com.xc.hdscreen.utils.ButtonUtil;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.GLRenderer;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**video单源页面*/
public class DirectVideoActivity extends BaseActivity implements
		SurfaceHolder.Callback, OnClickListener, OnTouchListener {

	/**
	 * Root layout that anchors the top and bottom popup bars.
	 */
	private LinearLayout pageContent;
	/** 播放器对象 */
	private NativeMediaPlayer mPlayer;
	/**
	 * Surface of the current connection. createVideo replaces it, and it is set to null wherever
	 * the player is closed and the container emptied.
	 */
	private GLPlayView video;
	/**
	 * u is the base address from the intent and url is the stream-1 address built from it in
	 * onCreate; the stream-0 address is rebuilt from u each time it is needed.
	 */
	private String url, u, deviceName, type, pIp, user, pwd, uuid;

	/**
	 * Latest bitrate sample delivered by handler message 650.
	 */
	private StreamData streamData;
	/**
	 * windowId is set to 1 in onCreate and identifies this player in every static native call.
	 */
	private int pPort, channel, windowId;// 端口号，通道号ID

	/** 视屏连通性进度条 */
	private View pro;
	/** 视屏布局 */
	private FrameLayout videolinear;
	/**
	 * Measured once in getplixes; the zoom and pan code treats them as the 1x bounds of the
	 * picture.
	 */
	private int screenWidth, screenHeight;
	private TextView topTitle;// 顶部啊标题文字
	private ImageView topBack, topHd, topPTZ, btCutPage, btRecode, btStop,
			btRecodeTag;// 返回，，， 标清、高清 switch ，云台，截图 ，录像 ，视频停止
	private TextView topBd; // a TextView in muilttop_pop, as the other players use it
	private TextView btRecodeTime, streamText, streamSettingText;// 录制时间、码流、切换码流设置文本
	/** 码流 */
	private LinearLayout streamSetting;
	private PopupWindow topPop, bottomPop, streamPop;// 顶部，底部 ,码流弹出菜单

	/**
	 * Stream id for the first connection only; every later createVideo call passes 0 directly.
	 */
	public static final int CHANNEL = 0;
	/** 标记弹出菜单、播放、录像等状态 */
	private boolean popTag = false, videoingTg = false, recordingTag = false,
			close = false, stopTag = true, isconnecting = false,
			ischangeStream = false;
	/**
	 * Stores snapshot records and deletes a recording's record when mp4 conversion fails.
	 */
	private DAO dao;
	/** 定时器线程声明 */
	private Timer timer = null;
	/**
	 * timer and task are created together in startTimeCount and cleared together in stopTimeCount,
	 * so a non-null timer means the recording clock is running.
	 */
	private TimerTask task = null;
	/**
	 * Count is the number of 100 ms ticks since recording started; TimerNuit is the 60 ms delay
	 * before the first tick and mileNuit the 100 ms period, so ten ticks make one second on the
	 * clock.
	 */
	private long Count = 0, TimerNuit = 60,
			mileNuit = 100/* 时间单位设置毫秒为单位*/;
	/**
	 * No code here assigns settingTimerNuit, so it stays at the 100 ms unit and the tick
	 * formatting in the handler always runs.
	 */
	private int SETTING_100MILLISECOND_ID /* 100毫秒 */= 0, settingTimerNuit = SETTING_100MILLISECOND_ID;
	/**
	 * streamTag 1 means the stream at url (ending in 1) is live, 0 means the stream ending in 0.
	 * reConnectTime counts automatic retries since the last successful connect; only one is made.
	 */
	private int streamTag  = 1, reConnectTime = 0;
	/**
	 * Directory and base name of the recording in progress, set by startRecod and read by
	 * stopRecod.
	 */
	private String orginStreamName = "", dirPath = "";

	/**
	 * Message reused by the timer task for each tick.
	 */
	private Message msg = null;
	/**
	 * Bound to the looper of the thread that calls initWedget, the UI thread from onCreate, so
	 * native and timer messages are handled there.
	 */
	private MyHandler handler;

	/**
	 * Set by onStop only when a stream was live, so onRestart resumes only a player it paused
	 * itself.
	 */
	private boolean pause = false;
	/**
	 * Pinch state: X0/Y0 is the previous finger spread, X1/Y1 the current one,
	 * firstWidth/firstHeight the rendered picture size, minscalX/minscalY the smaller finger
	 * coordinates when the second finger landed, and scalX0/scalY0 where the first finger went
	 * down.
	 */
	private int X0 = 0, X1 = 0, Y0 = 0, Y1 = 0, firstWidth = 0, firstHeight = 0,
			minscalX = 0, minscalY = 0, scalX0 = 0, scalY0 = 0;
	/**
	 * Render offsets passed to GLRenderer.renderVideo. The code stores them as negated magnitudes
	 * and reads them back through Math.abs.
	 */
	private int X = 0, Y = 0;
	/**
	 * Set when the second finger lands so that the ACTION_UP ending a pinch neither toggles the
	 * bars nor pans.
	 */
	private boolean muiltTouch = false;
	/**
	 * 1 when the "openRelay" preference is on; passed to every NativeCreateMediaPlayer call.
	 */
	private int onlyRelay = 0;

	/**
	 * Reads the device and connection details from the intent, builds the first stream address,
	 * creates the widgets and starts the first connection with all controls disabled until the
	 * connect message arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_single_layout);

		// Must run before initWedget, which copies the screen size into firstWidth/firstHeight,
		// and before createVideo sizes the view from it.
		getplixes();
		Intent i = getIntent();
		deviceName = i.getStringExtra("deviceName");
		u = i.getStringExtra("url");
		type = i.getStringExtra("type");
		uuid = i.getStringExtra("dId");
		pIp = i.getStringExtra("pIp");
		user = i.getStringExtra("user");
		pwd = i.getStringExtra("pwd");
		pPort = i.getIntExtra("pPort", 0);
		channel = i.getIntExtra("channel", 1);
		windowId = 1;

		// Type "1" appends "/1" to the base address. Types "2" and "3" append "1" directly; for u
		// "a/3" that gives url "a/31" and adds "CH4" to the name, the number after the last slash
		// plus one. Any other type leaves url null.
		if (type.equals("1"))
			url = u + "/" + 1;
		else if (type.equals("2") || type.equals("3")) {
			url = u + 1;
			// Integer.parseInt throws NumberFormatException if the text after the last slash is
			// not a number.
			deviceName += "CH" + (Integer.parseInt(u.substring(u.lastIndexOf("/") + 1, u.length())) + 1);
		}

		DebugUtil.d("~~~url~~", url);

		// initWedget must run first: the popup builders it calls assign topTitle, topBd and the
		// other buttons used by the next lines.
		initWedget();
		initToListener();
		topTitle.setText(deviceName);
		// Snapshot, record and both stream buttons stay disabled until message 1550 calls
		// buttonStateAble.
		buttonStateEnable();
		// This is read before the first createVideo call, so every connection uses the preference.
		boolean ifRelay = SystemConstants.application
				.getBooleanPreference("openRelay");
		if (ifRelay)
			onlyRelay = 1;
		// Both branches mark the SD button unclickable and connect to url with stream id CHANNEL.
		if (type.equals("1")) {
			// 默认标清播放
			topBd.setBackgroundResource(R.drawable.dvr_bd_not_clickable);
			createVideo(url, pIp, pPort, user, pwd, CHANNEL);
		} else {
			topBd.setBackgroundResource(R.drawable.dvr_bd_not_clickable);
			createVideo(url, pIp, pPort, user, pwd, CHANNEL);
		}
	}

	// onstop调用这里
	@Override
	protected void onStop() {
		// Pauses only a live stream. Type "2" uses the general player pause and every other type
		// uses the RTSP pause; onRestart makes the same split when resuming.
		super.onStop();
		if (videoingTg) {
			pause = true;
			if (type.equals("2"))
				NativeMediaPlayer.JniPausePlayer(windowId);
			else
				NativeMediaPlayer.JniPauseRTSPPlayer(windowId);
		}
	}

	// 重新启动onRestart()函数会被调用，不会进入onCreate(Bundle)函数。OnStar()函数实际上会紧随这个函数之后执行。
	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("~~~onRestart()~~");

		// A null video means the stream was torn down since the pause, so there is nothing to
		// resume.
		if (pause) {
			pause = false;
			if (video != null) {
				if (type.equals("2"))
					NativeMediaPlayer.JniResumePlayer(windowId);
				else
					NativeMediaPlayer.JniResumeRTSPPlayer(windowId);
			}
		}
	}

	/****************** 码流的弹出Pop **************************/

	@SuppressLint("InlinedApi")
	private PopupWindow getStreamDataPop() {
		// Builds the bitrate popup and keeps its text view in streamText so message 650 can write
		// into it.
		View v = LayoutInflater.from(this).inflate(R.layout.streamdata_pop,
				null);
		PopupWindow pop = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		streamText = (TextView) v.findViewById(R.id.streamText);
		return pop;
	}

	/**
	 * Disables snapshot, record and both stream buttons; called before the first connection and on
	 * every disconnect.
	 */
	private void buttonStateEnable() {
		btCutPage.setEnabled(false);
		btRecode.setEnabled(false);
		topBd.setEnabled(false);
		topHd.setEnabled(false);
	}

	/**
	 * Re-enables snapshot and record, but only the stream button that leads to the other stream:
	 * HD when streamTag is 1, SD when it is 0.
	 */
	private void buttonStateAble() {
		btCutPage.setEnabled(true);
		btRecode.setEnabled(true);
		if (streamTag == 1)
			topHd.setEnabled(true);
		else
			topBd.setEnabled(true);
	}

	/**
	 * Shows both bars anchored to pageContent and records the state in popTag, which the tap
	 * handler and back handling read.
	 */
	private void showPop() {
		if (!topPop.isShowing() && this != null)
			topPop.showAtLocation(pageContent, Gravity.TOP, 0, 0);
		if (!bottomPop.isShowing() && this != null)
			bottomPop.showAtLocation(pageContent, Gravity.BOTTOM, 0, 0);
		popTag = true;
	}

	private void dissmissPop() {
		if (topPop.isShowing())
			topPop.dismiss();
		if (bottomPop.isShowing())
			bottomPop.dismiss();
		popTag = false;
	}

	/**
	 * Every control routes to onClick, which switches on the view id.
	 */
	private void initToListener() {
		topBack.setOnClickListener(this);
		topBd.setOnClickListener(this);
		topHd.setOnClickListener(this);
		topPTZ.setOnClickListener(this);
		btCutPage.setOnClickListener(this);
		btRecode.setOnClickListener(this);
		btStop.setOnClickListener(this);
	}

	/**
	 * The popup builders fill most widget fields as a side effect. firstWidth/firstHeight start at
	 * the screen size, which the zoom code treats as 1x.
	 */
	private void initWedget() {
		videolinear = (FrameLayout) this.findViewById(R.id.video);
		pageContent = (LinearLayout) this
				.findViewById(R.id.pageContent);
		topPop = getTopWindow();
		bottomPop = getBottomWindow();
		handler = new MyHandler(Looper.myLooper());
		dao = new DAO(this);

		firstWidth = screenWidth;
		firstHeight = screenHeight;

		streamPop = getStreamDataPop();

	}

	/**
	 * Creates a new surface and native player for one connection, starts playback and attaches the
	 * surface and a progress spinner to videolinear. Callers close the old player and empty
	 * videolinear before calling it again. The view is made 5 px wider than the screen.
	 */
	private void createVideo(String connUrl, String ip, int port, String user,
			String pwd, int streamId) {

		video = new GLPlayView(this.getApplication(), windowId,
				(int) (screenWidth + 5), screenHeight, handler, 0 + "");
		video.getHolder().addCallback(this);
		pro = LayoutInflater.from(this).inflate(R.layout.progress, null);
		// 实例化播放器
		mPlayer = new NativeMediaPlayer(handler);
		// Type "2" passes the device address, port, credentials and stream id; every other type
		// passes only the URL with fixed values for the rest.
		if (type.equals("2")) {
			mPlayer.NativeCreateMediaPlayer(this.video, 3, connUrl,
					ip, 0 + "", channel, windowId, streamId, port, user,
					pwd, 2, "", onlyRelay,"");
			NativeMediaPlayer.JniGetPrivateData(windowId);

			System.out.println("connUrl::" + connUrl);
			System.out.println("serverip::" + ip);
			System.out.println("channel::" + channel);
			System.out.println("windowsId::" + windowId);
			System.out.println("streamId::" + streamId);
			System.out.println("port::" + port);
			System.out.println("user::" + user);
		} else
			mPlayer.NativeCreateMediaPlayer(this.video, 1, connUrl,
					0 + "", 0 + "", channel, windowId, 0, 0, "1", "1", 2, "",
					onlyRelay,"");

		// Playback is started before the view is attached; the outcome arrives later as message
		// 1550 (connected) or 1551 (disconnected).
		NativeMediaPlayer.JniVideoPlay(windowId);
		videolinear.addView(video);
		videolinear.addView(pro);
		isconnecting = true;
		// Touches on the surface drive zoom, pan and the bar toggle in onTouch.
		video.setOnTouchListener(this);
	}

	/**
	 * Fills screenWidth/screenHeight from the default display metrics.
	 */
	private void getplixes() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * createVideo registers this activity for surface callbacks; all three are empty, so surface
	 * changes trigger nothing here.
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

	/****************** 顶部 **************************/

	private PopupWindow getTopWindow() {
		// Builds the top bar and assigns the title, back, SD and HD widgets from its layout.
		View v = LayoutInflater.from(this).inflate(R.layout.muilttop_pop, null);
		PopupWindow pop = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		topTitle = (TextView) v.findViewById(R.id.topTitle);
		topBack = (ImageView) v.findViewById(R.id.topBack);
		topBd = (TextView) v.findViewById(R.id.topBd);
		topHd = (ImageView) v.findViewById(R.id.topHd);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		return pop;
	}

	/****************** 底部 **************************/

	private PopupWindow getBottomWindow() {
		// Builds the bottom bar, assigns the record, snapshot and stop widgets and hides the PTZ
		// button.
		View v = LayoutInflater.from(this).inflate(R.layout.muilt_bottom, null);
		PopupWindow pop = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		btRecodeTime = (TextView) v.findViewById(R.id.recodeTime);
		btRecodeTag = (ImageView) v.findViewById(R.id.bottomRecodeTag);

		streamSetting = (LinearLayout) v.findViewById(R.id.streamSetting);
		streamSettingText = (TextView) v.findViewById(R.id.streamSettingText);

		topPTZ = (ImageView) v.findViewById(R.id.topPTZ);
		topPTZ.setVisibility(View.GONE);
		btCutPage = (ImageView) v.findViewById(R.id.bottomCutpage);
		btRecode = (ImageView) v.findViewById(R.id.bottomRecode);
		btStop = (ImageView) v.findViewById(R.id.bottomStopVideo);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		return pop;
	}

	/**
	 * Handles native player messages and recording clock ticks on the looper given at
	 * construction.
	 */
	class MyHandler extends Handler {
		private MyHandler(Looper looper) {
			super(looper);

		}

		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 1550:// 实时视频连接成功
				// 判断是不是切换码流成功
				if (ischangeStream) {
					// A switch that succeeds flips streamTag and swaps which stream button is
					// enabled: moving from 1 to 0 enables SD and greys HD, and the reverse does
					// the opposite.
					ischangeStream = false;
					if (streamTag == 1) {
						streamTag = 0;
						topHd.setImageResource(R.drawable.dvr_hd_not_clickable);
						topHd.setEnabled(false);
						topBd.setBackgroundResource(R.drawable.dvr_bottom_bd);
						topBd.setEnabled(true);
					} else if (streamTag == 0) {
						streamTag = 1;
						topHd.setImageResource(R.drawable.dvr_top_hd);
						topHd.setEnabled(true);
						topBd.setBackgroundResource(R.drawable.dvr_bd_not_clickable);
						topBd.setEnabled(false);
					}
					ToastUtils.showToast(
							DirectVideoActivity.this,
							getResources().getString(
									R.string.changeStreamSuccess),
							Toast.LENGTH_SHORT);
					streamSetting.setVisibility(View.GONE);
				}
				// A successful connect re-arms the single automatic retry and hides the spinner.
				reConnectTime = 0;// 标记重新连接次数
				videoingTg = true;
				isconnecting = false;
				pro.setVisibility(View.GONE);
				buttonStateAble();
				break;
			case 1551:// 实时视频连接断开
				// On disconnect the bitrate popup is closed and the controls are disabled before
				// any retry.
				if (streamPop != null && streamPop.isShowing())
					streamPop.dismiss();
				DebugUtil.d("~~~~~~关闭~~~", "disconnect");
				// A switch that fails leaves streamTag unchanged and re-enables the button that
				// was pressed.
				if (ischangeStream) {
					if (streamTag == 1) {
						topHd.setImageResource(R.drawable.dvr_top_hd);
						topHd.setEnabled(true);
					} else if (streamTag == 0) {
						topBd.setBackgroundResource(R.drawable.dvr_bottom_bd);
						topBd.setEnabled(true);
					}
					ToastUtils.showToast(
							DirectVideoActivity.this,
							getResources().getString(
									R.string.changeStreamFailed), 200);
					streamSetting.setVisibility(View.GONE);
				}
				ischangeStream = false;
				videoingTg = false;
				isconnecting = false;
				buttonStateEnable();
				// close is set by back and by the stop button before they close the player, so the
				// disconnect they cause is not retried; the flag is cleared here.
				if (!close) {
					if (recordingTag) {
						recordingTag = false;
						btRecode.setImageResource(R.drawable.dvr_bottom_record);
						btRecodeTag.setVisibility(View.GONE);
						btRecodeTime.setVisibility(View.GONE);
						stopRecod();
					}
					// The failed player and its views are torn down before a retry creates new
					// ones.
					NativeMediaPlayer.JniCloseVideoPlayer(windowId, 0);
					pro = null;
					video = null;
					videolinear.removeAllViews();
					// The first disconnect after a connect retries the current stream; a second
					// one gives up, shows the bars and switches the stop button to play with
					// stopTag false, so the user can restart by hand.
					if (reConnectTime < 1) {
						if (streamTag == 1)
							createVideo(url, pIp, pPort, user, pwd, 0);
						else {
							String currUrl = "";
							if (type.equals("1"))
								currUrl = u + "/" + 0;
							else if (type.equals("2")
									|| type.equals("3"))
								currUrl = u + 0;
							createVideo(currUrl, pIp, pPort, user, pwd, 0);
						}
						reConnectTime++;
						DebugUtil.d("~~重连次数~~", "times:" + reConnectTime);
						ToastUtils.showToast(
								DirectVideoActivity.this,
								getResources().getString(
										R.string.connVideoFailed), 200);
					} else {
						showPop();
						btStop.setImageResource(R.drawable.dvr_bottom_play);
						stopTag = false;
						System.out.println("连接失败");
						ToastUtils.showToast(
								DirectVideoActivity.this,
								getResources().getString(
										R.string.deviceConnFailed), 50);
					}

				} else {
					close = false;
				}
				break;
			// Shows the bitrate sample, e.g. 512 becomes "512kb/s".
			case 650:
				streamData = (StreamData) msg.obj;
				streamText.setText(streamData.getStreamData() + "kb/s");
				break;

			// Stores the delivered image record tagged with this device's id.
			case 1932:
				ImageInfo image = (ImageInfo) msg.obj;
				image.setdId(uuid);
				dao.addImage(image);
				break;

			// Snapshot finished: stores the record, restores the snapshot icon pressed in onClick
			// and shows a toast; 1016 restores the icon and reports failure.
			case 1015:
				ImageInfo img = (ImageInfo) msg.obj;
				img.setdId(uuid);
				dao.addImage(img);
				btCutPage.setImageResource(R.drawable.dvr_snap);

				ToastUtils.showToast(
						DirectVideoActivity.this,
						getResources().getString(R.string.cutSucc),
						Toast.LENGTH_SHORT);
				break;
			case 1016:
				btCutPage.setImageResource(R.drawable.dvr_snap);

				ToastUtils.showToast(
						DirectVideoActivity.this,
						getResources().getString(R.string.cutFaile),
						Toast.LENGTH_SHORT);
				break;

			// One clock tick from startTimeCount. Count 6254 gives 625 s and 4 tenths, then 10 min
			// 25 s, displayed as "10:25:4".
			case 1990:
				Count++;
				int fen = 0, miao = 0, haomiao = 0;
				if (settingTimerNuit == SETTING_100MILLISECOND_ID) {
					miao = (int) (Count / 10);
					haomiao = (int) (Count % 10);
				}
				fen = miao / 60;
				miao = miao % 60;
				try {
					if (settingTimerNuit == SETTING_100MILLISECOND_ID)
						btRecodeTime.setText(String.format("%1$02d:%2$02d:%3$d",
								fen, miao, haomiao));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Recording stops by itself when the clock reads 59:58, which is Count 35980 (3598
				// s times ten ticks).
				if (btRecodeTime.getText().toString().startsWith("59:58")) {
					ToastUtils.showToast(DirectVideoActivity.this,
							getResources().getString(R.string.stopRecord),
							Toast.LENGTH_SHORT);
					recordingTag = false;
					btRecodeTime.setVisibility(View.GONE);
					btRecodeTag.setVisibility(View.GONE);
					btRecode.setImageResource(R.drawable.dvr_bottom_record);
					stopRecod();
				}
				break;
			}

		}
	}

	/**
	 * Dispatches the bar buttons. Most actions are ignored unless a stream is live, and the stop
	 * button is ignored while a connection is pending.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 顶部
		case R.id.topBack:
			// Does the same as onBackPressed, then calls the superclass version directly so that
			// cleanup is not repeated.
			if (recordingTag) {
				recordingTag = false;
				btRecode.setImageResource(R.drawable.dvr_bottom_record);
				btRecodeTag.setVisibility(View.GONE);
				btRecodeTime.setVisibility(View.GONE);
				stopRecod();
			}
			if (popTag)
				dissmissPop();
			if (streamPop.isShowing())
				streamPop.dismiss();
			// close is set before closing so the resulting disconnect message does not start a
			// retry.
			close = true;
			closeVideo();
			super.onBackPressed();
			break;
		// 底部
		case R.id.bottomStopVideo:
			// 防止手抖暂停两次
			if (ButtonUtil.isFastDoubleClick(R.id.bottomStopVideo))
				break;
			System.out.println("isconnecting" + isconnecting);
			// Ignored while connecting, so a pending player is neither closed nor duplicated.
			if (isconnecting)
				break;
			// stopTag true means a stream is playing and this press stops it; false means stopped,
			// and the press reconnects to the stream given by streamTag.
			if (stopTag) {
				btStop.setImageResource(R.drawable.dvr_bottom_play);
				stopTag = false;
				if (recordingTag) {
					recordingTag = false;
					btRecode.setImageResource(R.drawable.dvr_bottom_record);
					btRecodeTag.setVisibility(View.GONE);
					btRecodeTime.setVisibility(View.GONE);
					stopRecod();
				}
				close = true;
				closeVideo();
				pro = null;
				video = null;
				videolinear.removeAllViews();
				videoingTg = false;
			} else {
				btStop.setImageResource(R.drawable.dvr_bottom_stop);
				stopTag = true;
				// Re-arms the automatic retry for the new connection.
				reConnectTime = 0;// 标记重新连接次数
				if (streamTag == 1)
					createVideo(url, pIp, pPort, user, pwd, 0);
				else {
					String currUrl = "";
					if (type.equals("1"))
						currUrl = u + "/" + 0;
					else if (type.equals("2")
							|| type.equals("3"))
						currUrl = u + 0;
					createVideo(currUrl, pIp, pPort, user, pwd, 0);
				}
			}
			break;
		case R.id.topBd:// 切换码流 高清标清

			// SD acts only while live on stream 0: it stops any recording, restarts the player on
			// url (stream 1) and sets ischangeStream so message 1550 or 1551 finishes the switch.
			if (videoingTg && streamTag == 0) {
				if (recordingTag) {
					recordingTag = false;
					btRecode.setImageResource(R.drawable.dvr_bottom_record);
					btRecodeTag.setVisibility(View.GONE);
					btRecodeTime.setVisibility(View.GONE);
					stopRecod();
				}
				topBd.setEnabled(false);
				topHd.setEnabled(false);
				closeVideo();
				video = null;
				videolinear.removeAllViews();
				ischangeStream = true;
				videoingTg = false;
				createVideo(url, pIp, pPort, user, pwd, 0);
				streamSetting.setVisibility(View.VISIBLE);
				streamSettingText.setText(getResources().getString(
						R.string.changeToBd));
			}
			break;
		case R.id.topHd:

			// HD acts only while live on stream 1 and reconnects to the stream-0 address built
			// from u.
			if (!videoingTg || streamTag != 1)
				break;
			if (recordingTag) {
				recordingTag = false;
				btRecode.setImageResource(R.drawable.dvr_bottom_record);
				btRecodeTag.setVisibility(View.GONE);
				btRecodeTime.setVisibility(View.GONE);
				stopRecod();
			}
			topBd.setEnabled(false);
			topHd.setEnabled(false);
			closeVideo();
			video = null;
			videolinear.removeAllViews();
			ischangeStream = true;
			videoingTg = false;
			String currUrl = "";
			if (type.equals("1"))
				currUrl = u + "/" + 0;
			else if (type.equals("2") || type.equals("3"))
				currUrl = u + 0;
			createVideo(currUrl, pIp, pPort, user, pwd, 0);
			streamSetting.setVisibility(View.VISIBLE);
			streamSettingText.setText(getResources().getString(
					R.string.changeToHd));
			break;
		// Snapshot: stores the cutPage flag and the window id in the application store, then draws
		// a frame; the result arrives as message 1015 or 1016.
		case R.id.bottomCutpage:
			// 防止手抖暂停两次
			if (ButtonUtil.isFastDoubleClick(R.id.bottomCutpage)
					|| !videoingTg)
				break;
			SystemConstants.application.saveBusinessDate("cutPage", true);
			SystemConstants.application.saveBusinessDate("cutWin", windowId);
			btCutPage.setImageResource(R.drawable.dvr_snap_onpress);
			NativeMediaPlayer.drawFrame(video);

			break;
		// Toggles recording; ignored on a fast repeat press or when no stream is live.
		case R.id.bottomRecode:
			// 防止手抖暂停两次
			if (ButtonUtil.isFastDoubleClick(R.id.bottomRecode)
					|| !videoingTg)
				break;
			if (recordingTag) {
				ToastUtils.showToast(DirectVideoActivity.this, getResources()
						.getString(R.string.stopRecord), Toast.LENGTH_SHORT);
				recordingTag = false;
				btRecode.setImageResource(R.drawable.dvr_bottom_record);
				btRecodeTag.setVisibility(View.GONE);
				btRecodeTime.setVisibility(View.GONE);
				stopRecod();
			} else {
				ToastUtils.showToast(this, getResources().getString(
						R.string.beginRecord), Toast.LENGTH_SHORT);
				recordingTag = true;
				btRecode.setImageResource(R.drawable.dvr_bottom_recording);
				btRecodeTag.setVisibility(View.VISIBLE);
				btRecodeTime.setVisibility(View.VISIBLE);
				startRecod();
			}
			break;
		}
	}

	/**
	 * Starts a native recording to /p2p/h264/ under external storage, named "thum_" plus
	 * getCurrentTime. Before drawing a frame it stores thumbName, thubmills and cutWin in the
	 * application store, then starts the clock.
	 */
	private void startRecod() {
		dirPath = Environment.getExternalStorageDirectory().getPath()
				+ "/p2p/h264/";
		FileUtil.getDir(dirPath);
		orginStreamName = "thum_" + getCurrentTime();
		SystemConstants.application.saveBusinessDate("thumbName",
				orginStreamName);
		SystemConstants.application.saveBusinessDate("thubmills", true);
		SystemConstants.application.saveBusinessDate("cutWin", windowId);
		NativeMediaPlayer.drawFrame(video);
		NativeMediaPlayer.JniVideoPlayerStartRecord(windowId, dirPath
				+ orginStreamName + ".h264");
		startTimeCount();
	}

	/**
	 * Does nothing while a timer exists, so a second start cannot double the tick rate. The Timer
	 * is a daemon: first tick after 60 ms, then one every 100 ms.
	 */
	private void startTimeCount() {
		if (timer == null) {
			if (task == null) {
				task = new TimerTask() {
					public void run() {
						// Runs on the timer thread. The tick is posted as message 1990 so the
						// clock text is updated on the handler's thread.
						if (msg == null) {
							msg = new Message();
						} else {
							msg = Message.obtain();
						}
						msg.what = 1990;
						handler.sendMessage(msg);
					}
				};
			}
			timer = new Timer(true);
			timer.schedule(task, TimerNuit, mileNuit);
		}

	}

	/**
	 * Formats the current local time as year-MM-DD!HH,mm,ss with two-digit fields; Calendar months
	 * start at 0, so January becomes "01".
	 */
	public String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		String time = c.get(Calendar.YEAR) + "-"
				+ formatTime(c.get(Calendar.MONTH) + 1) + "-"
				+ formatTime(c.get(Calendar.DAY_OF_MONTH)) + "!"
				+ formatTime(c.get(Calendar.HOUR_OF_DAY)) + ","
				+ formatTime(c.get(Calendar.MINUTE)) + ","
				+ formatTime(c.get(Calendar.SECOND));
		return time;
	}

	/**
	 * Pads single digits with a zero: 7 gives "07", 12 stays "12".
	 */
	private String formatTime(int t) {
		return t >= 10 ? t + "" : "0" + t;
	}

	/**
	 * Stops the clock, then the native recording, then converts the finished .h264 capture to
	 * /p2p/video/<name>.mp4 on a new thread.
	 */
	private void stopRecod() {
		stopTimeCount();
		NativeMediaPlayer.JniVideoPlayerStopRecord(windowId);
		final String dPath = Environment.getExternalStorageDirectory()
				.getPath() + "/p2p/video/";
		final String imgPath = Environment.getExternalStorageDirectory()
				.getPath() + "/p2p/image/";
		final String h264 = Environment.getExternalStorageDirectory().getPath()
				+ "/p2p/h264/";
		FileUtil.getDir(dPath);

		// Conversion to .mp4 runs off the UI thread. The thread uses dirPath and orginStreamName
		// as they are when it is started.
		final String recDir = dirPath;
		final String recName = orginStreamName;
		new Thread(new Runnable() {
			@Override
			public void run() {

				int ret = NativeMediaPlayer.JniToMp4File(recDir
						+ recName + ".h264", dPath + recName
						+ ".mp4", windowId);
				// A negative result means conversion failed: the matching .jpeg in /p2p/image/,
				// the .h264 capture and the DAO record named after the recording are removed. On
				// success the .h264 file is left in place.
				if (ret < 0) {

					File file = new File(imgPath + recName + ".jpeg");
					File file1 = new File(h264 + recName + ".h264");
					if (file.exists())
						file.delete();
					if (file1.exists())
						file1.delete();
					dao.deleteImage(recName);
				}
			}
		}).start();
		btRecode.setImageResource(R.drawable.dvr_bottom_record);
		btRecodeTag.setVisibility(View.GONE);
		btRecodeTime.setVisibility(View.GONE);

	}

	/**
	 * If no timer is running, task is null and the NullPointerException is caught and printed;
	 * Count is reset to 0 in either case.
	 */
	private void stopTimeCount() {
		try {
			task.cancel();
			task = null;
			timer.cancel();
			timer.purge();
			timer = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
		Count = 0;
	}

	/**
	 * Redraws with the current zoom size and offsets, only while a stream is live.
	 */
	private void reSetView() {
		if (videoingTg) {
			GLRenderer
					.renderVideo(windowId, X, Y, firstWidth, firstHeight);
			NativeMediaPlayer.drawFrame(video);

		}
	}

	/**
	 * Closes only the native player; removing views and clearing fields is left to callers.
	 */
	private void closeVideo() {
		NativeMediaPlayer.JniCloseVideoPlayer(windowId, 0);
	}

	/**
	 * Stops any recording, closes the bars and popups, and sets close so the disconnect that
	 * closeVideo causes is not retried.
	 */
	@Override
	public void onBackPressed() {
		if (recordingTag) {
			recordingTag = false;
			btRecode.setImageResource(R.drawable.dvr_bottom_record);
			btRecodeTag.setVisibility(View.GONE);
			btRecodeTime.setVisibility(View.GONE);
			stopRecod();
		}
		if (popTag)
			dissmissPop();
		if (streamPop.isShowing())
			streamPop.dismiss();
		close = true;
		closeVideo();
		super.onBackPressed();
	}

	/**
	 * Returns the smaller value; equal values return the first.
	 */
	private int getMinData(int x_1, int x_2) {
		return x_1 <= x_2 ? x_1 : x_2;
	}

	/**
	 * Every event is consumed by returning true, so later events of the same gesture keep reaching
	 * this listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// First finger position, compared at ACTION_UP to tell a tap from a drag.
			scalX0 = Math.abs((int) event.getX());
			scalY0 = Math.abs((int) event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// X0 and Y0 are the finger spread when the second finger lands. They then follow the
			// latest spread, so each MOVE applies the change since the previous MOVE.
			X0 = Math.abs((int) event.getX(1)) - Math.abs((int) event.getX(0));
			Y0 = Math.abs((int) event.getY(1)) - Math.abs((int) event.getY(0));
			// The smaller finger coordinates act as the zoom anchor for the offset changes below.
			minscalX = getMinData(Math.abs((int) event.getX(1)),
					Math.abs((int) event.getX(0)));
			minscalY = getMinData(Math.abs((int) event.getY(1)),
					Math.abs((int) event.getY(0)));
			muiltTouch = true;
			break;
		case MotionEvent.ACTION_MOVE:

			// 双指缩放：画面在屏幕尺寸与两倍屏幕尺寸之间变化
			if (event.getPointerCount() == 2) {
				X1 = Math.abs((int) event.getX(1))
						- Math.abs((int) event.getX(0));
				Y1 = Math.abs((int) event.getY(1))
						- Math.abs((int) event.getY(0));
				// Positive tempX means the fingers spread further apart horizontally since the
				// last move; a spread going from 200 to 230 gives 30. X0/Y0 then take the new
				// spread for the next move.
				int tempX = Math.abs(X1) - Math.abs(X0);
				int tempY = Math.abs(Y1) - Math.abs(Y0);
				X0 = X1;
				Y0 = Y1;
				// The axis that changed more drives the zoom. Equal changes skip both branches and
				// only redraw.
				if (Math.abs(tempX) > Math.abs(tempY)) {

					// The multiply and divide by screenWidth cancel, so scalX equals |tempX|;
					// scalY keeps the screen aspect, e.g. 30 on a 1920x1080 screen gives 16.875.
					float scalX = (Math.abs(tempX) * screenWidth)
							/ screenWidth;
					float scalY = (scalX * screenHeight) / screenWidth;

					// Pinching in never goes below 1x: at screen size it does nothing, and a step
					// that would reach or pass screen size snaps back to full screen with zero
					// offsets.
					if (tempX < 0) {

						if (firstWidth == screenWidth) {
							break;
						} else if (firstWidth - scalX < screenWidth
								|| (firstWidth - scalX == screenWidth)) {
							firstWidth = screenWidth;
							X = 0;
							firstHeight = screenHeight;
							Y = 0;
							reSetView();
							break;
						} else {
							firstWidth -= scalX;
							// Shrinks |X| by the anchor's share of the step, so the picture
							// narrows around the fingers.
							X = -(Math.abs(X) - (int) (((minscalX + X0 / 2)
									* scalX / screenWidth)));
							if (firstHeight == screenHeight) {
								DebugUtil.d("~~narrow X",
										"firstHeight==screenHeight");
								break;
							} else if (firstHeight - (int) scalY < screenHeight
									|| (firstHeight - (int) scalY == screenHeight)) {

								firstHeight = screenHeight;
								Y = 0;
								X = 0;
								firstWidth = screenWidth;
								reSetView();
								break;
							} else {
								firstHeight -= (int) (scalY);
								Y = -(Math.abs(Y) - (int) ((screenHeight - (minscalY + Y0 / 2))
										* scalY / screenHeight));
							}
						}
					} else if (tempX > 0) {
						// Spreading never goes past 2x. A step that would overshoot clamps both
						// sizes to twice the screen and adds only the remaining growth to the
						// offsets; with a 1000 px screen, width 1980 and step 30, width becomes
						// 2000 and X grows by 20 times the anchor over 1000.
						if (firstWidth == (screenWidth * 2)) {
							break;
						} else if (firstWidth + scalX > (screenWidth * 2)) {
							X = -(Math.abs(X) + ((screenWidth * 2 - firstWidth)
									* (minscalX + X0 / 2) / screenWidth));
							firstWidth = screenWidth * 2;
							Y = -(Math.abs(Y) + ((screenHeight * 2 - firstHeight)
									* (screenHeight - (minscalY + Y0 / 2)) / screenHeight));
							firstHeight = screenHeight * 2;
							reSetView();
							break;
						} else {
							firstWidth += (int) scalX;
							X = -(Math.abs(X) + (int) (((minscalX + X0 / 2)
									* scalX / screenWidth)));
							if (firstHeight == (screenHeight * 2)) {
								break;
							} else if (firstHeight + (int) scalY > (screenHeight * 2)) {

								Y = -(Math.abs(Y) + ((screenHeight * 2 - firstHeight)
										* (screenHeight - (minscalY + Y0 / 2)) / screenHeight));
								firstHeight = screenHeight * 2;
								X = -(Math.abs(X) + ((screenWidth * 2 - firstWidth)
										* (minscalX + X0 / 2) / screenWidth));
								firstWidth = screenWidth * 2;
								reSetView();
								break;
							} else {
								Y = -(Math.abs(Y)
										+ (int) scalY
												* (screenHeight - (minscalY + Y0 / 2)) / screenHeight);
								firstHeight += (int) (scalY);

							}
						}
					}
				} else if (Math.abs(tempX) < Math.abs(tempY)) {
					float scalY = (Math.abs(tempY) * screenHeight)
							/ screenHeight;
					float scalX = (scalY * screenWidth) / screenHeight;

					if (tempY < 0) {
						if (firstWidth == (screenWidth)) {
							break;
						} else if (firstWidth - (int) scalX < (screenWidth)
								|| (firstWidth - (int) scalX == (screenWidth))) {
							firstWidth = screenWidth;
							X = 0;
							Y = 0;
							firstHeight = screenHeight;
							reSetView();
							break;
						} else {
							firstWidth -= (int) scalX;
							X = -(Math.abs(X) - (int) ((minscalX + X0 / 2)
									* scalX / screenWidth));
							if (firstHeight == screenHeight) {
								break;
							} else if (firstHeight - scalY < screenHeight
									|| (firstHeight - scalY == screenHeight)) {

								firstHeight = screenHeight;
								Y = 0;
								X = 0;
								firstWidth = screenWidth;
								reSetView();
								break;
							} else {
								firstHeight -= (int) scalY;
								Y = -(Math.abs(Y) - (int) ((screenHeight - (minscalY + Y0 / 2))
										* scalY) / screenHeight);
								DebugUtil
										.d("Y_YNarrow",
												new StringBuilder().append(Y)
														.toString());
							}
						}
					} else if (tempY > 0) {

						if (firstWidth == (screenWidth * 2)) {
							break;
						} else if (firstWidth + scalX > (screenWidth * 2)) {

							X = -(Math.abs(X) + ((screenWidth * 2 - firstWidth)
									* (minscalX + X0 / 2) / screenWidth));
							firstWidth = screenWidth * 2;
							Y = -(Math.abs(Y) + ((screenHeight * 2 - firstHeight)
									* (screenHeight - (minscalY + Y0 / 2)) / screenHeight));
							firstHeight = screenHeight * 2;
							reSetView();
							break;
						} else {
							firstWidth += (int) scalX;

							X = -(Math.abs(X) + (int) (((minscalX + X0 / 2)
									* scalX)) / screenWidth);
							if (firstHeight == (screenHeight * 2)) {

								break;

							} else if (firstHeight + scalY > (screenHeight * 2)
									|| (firstHeight + scalY == (screenHeight * 2))) {

								Y = -(Math.abs(Y) + ((screenHeight * 2 - firstHeight)
										* (screenHeight - (minscalY + Y0 / 2)) / screenHeight));
								firstHeight = screenHeight * 2;
								X = -(Math.abs(X) + ((screenWidth * 2 - firstWidth)
										* (minscalX + X0 / 2) / screenWidth));
								firstWidth = screenWidth * 2;
								reSetView();
								break;
							} else {
								Y = -(Math.abs(Y) + (int) (((screenHeight - (minscalY + Y0 / 2)) * scalY)) / screenHeight);
								firstHeight += (int) (scalY);

							}
						}
					}
				}

				// Redraws after every two-finger move, including moves that changed nothing.
				reSetView();

			}
			break;
		case MotionEvent.ACTION_UP:

			// The UP that ends a pinch only clears the flag.
			if (muiltTouch) {
				muiltTouch = false;
			} else {
				// 轻触切换菜单显示，拖动则平移放大后的画面
				if (Math.abs(Math.abs(event.getY()) - scalY0) < 10
						&& Math.abs(Math.abs(event.getX()) - scalX0) < 10) {
					// Less than 10 px of movement on both axes counts as a tap and toggles the
					// bars.
					if (popTag)
						dissmissPop();
					else
						showPop();

				} else {
					// Drag vector from DOWN to UP; as in the pinch code, scalX and scalY equal the
					// drag's absolute components.
					int tempX = Math.abs((int) event.getX()) - scalX0;
					int tempY = Math.abs((int) event.getY()) - scalY0;
					int scalX = (screenWidth * Math
							.abs(tempX)) / screenWidth;
					int scalY = (screenHeight * Math.abs(tempY))
							/ screenHeight;

					// Dragging right or down reduces |X| or |Y| toward 0, dragging left or up
					// increases it up to the zoomed size minus the screen size, so the picture
					// edge stays on screen. E.g. width 2000, screen 1000, X at -900 and a 300 px
					// drag left gives X -1000.
					if (tempX > 0 && tempY < 0) {
						if (Math.abs(X) - scalX > 0) {
							X = -(Math.abs(X) - scalX);

						} else {
							X = 0;
						}
						if (Math.abs(Y) - scalY > 0) {
							Y = -(Math.abs(Y) - scalY);
						} else {
							Y = 0;
						}

					} else if (tempX > 0 && tempY > 0) {
						if (Math.abs(X) - scalX > 0) {
							X = -(Math.abs(X) - scalX);

						} else {
							X = 0;
						}
						if (Math.abs(Y) + scalY + screenHeight < firstHeight) {
							Y = -(Math.abs(Y) + scalY);
						} else {
							Y = -(firstHeight - screenHeight);
						}

					} else if (tempX < 0 && tempY < 0) {
						if (Math.abs(X) + scalX < firstWidth - screenWidth) {
							X = -(Math.abs(X) + scalX);
						} else {
							X = -(firstWidth - screenWidth);
						}
						if (Math.abs(Y) - scalY > 0) {
							Y = -(Math.abs(Y) - scalY);
						} else {
							Y = 0;
						}

					} else {
						// Covers left-and-down drags and any drag with a zero component. At 1x the
						// limits are 0, so the offsets stay 0.
						if (Math.abs(X) + scalX < firstWidth - screenWidth) {
							X = -(Math.abs(X) + scalX);
						} else {
							X = -(firstWidth - screenWidth);
						}
						if (Math.abs(Y) + scalY + screenHeight < firstHeight) {
							Y = -(Math.abs(Y) + scalY);
						} else {
							Y = -(firstHeight - screenHeight);
						}

					}
					// Uses window 1 directly, which matches the windowId set in onCreate.
					GLRenderer.renderVideo(1, X, Y, firstWidth,
							firstHeight);
					NativeMediaPlayer.drawFrame(video);

				}
			}
			break;

		}
		return true;
	}

}
