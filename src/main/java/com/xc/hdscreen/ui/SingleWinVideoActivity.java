/*
 * Shows one live video stream from a remote device, named by the intent extras, in a full-screen
 * GL view. Popup toolbars offer snapshot, recording, stream quality, pan-tilt control and a jump
 * to remote playback. At startup a background thread asks the native layer which streams the
 * device offers, and the handler then picks a stream and builds the player. Native events such as
 * connect result, buffering, bitrate, stream-change result and snapshot result arrive as Messages
 * on MyHandler, as do recording-timer ticks. MyHandler updates the flags videoingTg, isconnecting,
 * ischangeStream and recordingTag, which the click handlers check before acting. Touch on the
 * video toggles the toolbars, or pans and pinch-zooms the picture between 1x and 2x of the screen
 * size through offsets passed to GLRenderer.
 */
package com.xc.hdscreen.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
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
import com.xc.hdscreen.utils.ButtonUtil;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.GLRenderer;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SingleWinVideoActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener {

	private LinearLayout pageContent;
	/**
	 * True while the top and bottom toolbars are shown; set only by showPop and dissmissPop, and
	 * read to decide whether a tap shows or hides them.
	 */
	private boolean popTag = false;
	private FrameLayout videolinear;
	/**
	 * True while the pan-tilt popup is open; a tap on the video does not toggle the toolbars while
	 * it is set.
	 */
	private boolean ptzTag = false;
	/**
	 * Set by a connect success or a finished stream change, cleared when the stream fails, is
	 * closed or a stream change starts; snapshot, record and quality selection do nothing while it
	 * is false.
	 */
	private boolean videoingTg = false;
	private boolean recordingTag = false;// 录像标识
	/**
	 * Meaning of the stop button: true means a click stops playback, false means a click starts it
	 * again with the current streamTag.
	 */
	private boolean stopTag = true;
	/**
	 * Current stream: 1 high definition, 2 standard, 3 fluent, the same values passed to
	 * createVideo and JniVideoPlayerChangeStream.
	 */
	private int streamTag = 2;// 码流标识
	private boolean isvistor;
	/**
	 * True from createVideo until connect success or failure; the stop button ignores clicks while
	 * it is set.
	 */
	private boolean isconnecting = false;
	private ImageView toRemote;
	private PopupWindow topPop;
	private TextView topTitle;
	private ImageView topBack;
	private TextView topBd;
	private PopupWindow bottomPop;
	private TextView btRecodeTime;
	private ImageView btRecodeTag;
	private ImageView btCutPage;
	private ImageView btRecode;
	private ImageView btStop;
	private PopupWindow streamPop;
	private LinearLayout streamSetting;
	private TextView streamSettingText;
	private PopupWindow ptzPop;
	private ImageView topPTZ;
	private Button enlage;
	private Button ensmall;
	private Button turnUp;
	private Button turnDown;
	private Button turnLeft;
	private Button turnRight;
	private GLPlayView video;
	private int windowId;
	private TextView streamText;
	private StreamData streamData;
	private MyHandler handler;
	private int screenWidth;
	private int screenHeight;
	private String deviceName;
	private String deviceId;
	private DAO dao;
	/**
	 * True while a requested stream change waits for its 1922 or 1924 result; it also blocks the
	 * stop button.
	 */
	private boolean ischangeStream = false;
	private Timer timer = null;
	private TimerTask task = null;
	/**
	 * Recording-timer ticks since recording started, one per 100 ms; stopTimeCount resets it to 0.
	 */
	private long Count = 0;
	/**
	 * Delay in milliseconds before the first timer tick.
	 */
	private long TimerNuit = 60;
	/**
	 * Period in milliseconds between timer ticks, so ten ticks make one second of displayed record
	 * time.
	 */
	private long mileNuit = 100;
	private int streamId;
	private int channelId;
	// 以毫秒为单位...
	private int SETTING_100MILLISECOND_ID = 0;
	private int settingTimerNuit = SETTING_100MILLISECOND_ID;
	private String orginStreamName = "";
	private String dirPath = "";
	private Message msg = null;
	private MediaPlayer shootMP;
	/**
	 * Automatic reconnect attempts since the last success or manual start; the failure handler
	 * retries while it is below 3.
	 */
	private int reConnectTime = 0;
	/**
	 * Set when playback is paused in onStop so onRestart knows to resume it.
	 */
	private boolean pause = false;
	public static final int CHANNEL = 0;
	private static final int SECOND = 1990;
	private static final int STARTSTREAM = 5525;
	private NativeMediaPlayer mPlayer;
	private View pro;

	/**
	 * X0/Y0 hold the latest pointer-1 minus pointer-0 span, minscalX/minscalY the smaller pointer
	 * coordinate at pinch start, and firstWidth/firstHeight the rendered picture size, kept
	 * between the screen size and twice it.
	 */
	private int X0 = 0, X1 = 0, Y0 = 0, Y1 = 0, minscalX = 0, minscalY = 0,
			firstWidth = 0, firstHeight = 0;
	private boolean muiltTouch = false;
	
	/**
	 * scalX0/scalY0 are the first pointer's down position; X and Y are the render offsets passed
	 * to GLRenderer, kept at or below 0 and no further than the picture size minus the screen
	 * size.
	 */
	private int scalX0=0,scalY0=0,X=0,Y=0;
	private boolean ifSnLogin = false;
	private PopupWindow streamSelectPop;
	private TextView streamSelBD;
	private TextView streamSelHD;
	private TextView streamSelFL;

	private String deviceIp = "";
	private int onlyRelay = 0;
	private String dVersion = "";

	/**
	 * Reads device identity and connection options from the intent, builds the popups and
	 * listeners, and starts the stream query; the player itself is created later, when STARTSTREAM
	 * arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_single_layout);
		// Must run before initWedget, which copies screenWidth and screenHeight into firstWidth
		// and firstHeight as the unzoomed picture size.
		getplixes();

		Intent i = getIntent();
		deviceId = i.getStringExtra("deviceId");
		deviceName = i.getStringExtra("deviceName");
		isvistor = i.getBooleanExtra("isvistor", false);
		// windowId is fixed at 1 and identifies this view's player in every native call made here.
		windowId = 1;
		channelId = i.getIntExtra("channelId", CHANNEL);
		ifSnLogin = i.getBooleanExtra("snlogin", false);
		dVersion = i.getStringExtra("deviceVersion");
		deviceIp = i.getStringExtra("deviceIp");
		// When the openRelay preference is set, onlyRelay 1 is passed into
		// NativeCreateMediaPlayer.
		boolean ifRelay = SystemConstants.application.getBooleanPreference("openRelay");
		if (ifRelay) {
			onlyRelay = 1;
		}
		
		// initWedget creates the popups whose inner views initToListener and topTitle use, so this
		// order must stay.
		initWedget();
		initToListener();
		topTitle.setText(deviceName);
		
		// Initial choice is high definition for visitors and standard otherwise; STARTSTREAM
		// overwrites both streamId and the label once the device answer arrives.
		if (isvistor) {
			streamId =1;
		} else {
			streamId =2;
		}
		streamTag = streamId;
			// Snapshot and record stay disabled until the connect success message enables them.
			buttonStateEnable();
			topBd.setText(getStringResouce(R.string.streamBd));
			if (isvistor) {
				topBd.setText(getStringResouce(R.string.streamHd));
			}
		
		// One progress view is created here and reused as the loading indicator over every player
		// that createVideo builds.
		pro = getProgress();

		// 获取设备码流信息
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Blocking native query run off the UI thread; the result is stored in
				// streamResult, and STARTSTREAM hands control to the handler so the player is
				// created on the UI thread.
				streamResult = NativeMediaPlayer.JniGetdevieInfo(deviceId,
						deviceIp);
				System.out.println("请求结果:::" + streamResult);
				Message m = new Message();
				m.what = STARTSTREAM;
				handler.sendMessage(m);
			}
		}).start();

		// Snapshot and recording buttons are hidden for sn logins.
		if (ifSnLogin) {
			btCutPage.setVisibility(View.GONE);
			btRecode.setVisibility(View.GONE);
		}

	}

	/**
	 * Pauses the native player only while video is playing, and marks it so onRestart resumes it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (videoingTg == true) {
			pause = true;
			NativeMediaPlayer.JniPausePlayer(windowId);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (pause) {
			pause = false;
			if (video != null) {
				NativeMediaPlayer.JniResumePlayer(windowId);
			}
		}
		// If playback is not running when the activity returns, the play icon is shown and stopTag
		// set false so the next stop-button click starts a new player.
		if (videoingTg == false) {
			btStop.setImageResource(R.drawable.dvr_bottom_play);
			streamSetting.setVisibility(View.GONE);
			if (pro != null)
				pro.setVisibility(View.GONE);
			stopTag = false;
		}
		// Any stream change that was pending when the activity left is dropped.
		ischangeStream = false;
		showPop();
	}

	@Override
	protected void onDestroy() {
		// Releases the shutter-sound MediaPlayer created by shootSound.
		if (shootMP != null) {
			shootMP.release();
			shootMP = null;
		}
		super.onDestroy();
	}

	/**
	 * Disables the snapshot and record buttons; called whenever playback is not running.
	 */
	private void buttonStateEnable() {
		btCutPage.setEnabled(false);
		btRecode.setEnabled(false);

	}

	/**
	 * Enables the snapshot and record buttons after a successful connect.
	 */
	private void buttonStateAble() {
		btCutPage.setEnabled(true);
		btRecode.setEnabled(true);
		
		if(streamTag == 2){
			
		}
	}

	/**
	 * Shows the top and bottom toolbars anchored to pageContent, skipping any already shown so
	 * showAtLocation is not called twice on one popup.
	 */
	private void showPop() {
		if (topPop.isShowing() == false && this != null) {
			topPop.showAtLocation(pageContent, Gravity.TOP, 0, 0);
		}
		if (bottomPop.isShowing() == false && this != null) {
			bottomPop.showAtLocation(pageContent, Gravity.BOTTOM, 0, 0);
		}
		popTag = true;
	}

	/**
	 * Hides all three toolbar popups, including the stream-selection list.
	 */
	private void dissmissPop() {
		if (topPop.isShowing()) {
			topPop.dismiss();
		}
		if (bottomPop.isShowing()) {
			bottomPop.dismiss();
		}
		if (streamSelectPop.isShowing()) {
			streamSelectPop.dismiss();
		}
		popTag = false;
	}

	/**
	 * Plays the camera-click sound only when the notification volume is non-zero; the MediaPlayer
	 * is created on first use and reused, and a null result from create just skips playback.
	 */
	public void shootSound() {
		AudioManager meng = (AudioManager) getSystemService(this.AUDIO_SERVICE);
		int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		meng.setMode(AudioManager.MODE_NORMAL);
		if (volume != 0) {
			if (shootMP == null)
				shootMP = MediaPlayer.create(this,
						Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
			if (shootMP != null)
				shootMP.start();
		}
	}

	/**
	 * Toolbar buttons use clicks, while the PTZ buttons use touch so that press and release can
	 * send separate commands.
	 */
	private void initToListener() {
		topBack.setOnClickListener(this);
		topBd.setOnClickListener(this);
		topPTZ.setOnClickListener(this);
		btCutPage.setOnClickListener(this);
		btRecode.setOnClickListener(this);
		btStop.setOnClickListener(this);

		enlage.setOnTouchListener(this);
		ensmall.setOnTouchListener(this);
		turnDown.setOnTouchListener(this);
		turnLeft.setOnTouchListener(this);
		turnRight.setOnTouchListener(this);
		turnUp.setOnTouchListener(this);
		toRemote.setOnClickListener(this);
	}

	/**
	 * The surface callbacks are registered on each GLPlayView but take no action here.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Creates the toolbar popups, which fill the button fields, and the handler on the calling
	 * thread's looper, which is the UI looper when called from onCreate.
	 */
	private void initWedget() {
		videolinear = (FrameLayout) findViewById(R.id.video);
		pageContent = (LinearLayout) findViewById(R.id.pageContent);
		topPop = getTopWindow();
		bottomPop = getBottomWindow();
		ptzPop = getPTZControl();
		handler = new MyHandler(Looper.myLooper());
		dao = new DAO(SingleWinVideoActivity.this);
		// Zoom starts at 1x: the picture size equals the screen size.
		firstWidth = screenWidth;
		firstHeight = screenHeight;
		streamPop = getStreamDataPop();
		streamSelectPop = getStreamSelectPop();

	}

	private View getProgress() {
		View view = LayoutInflater.from(this).inflate(R.layout.progress, null);
		return view;
	}

	private String getStringResouce(int id) {
		return getResources().getString(id);

	}

	/*
	 * 创建一个视频监控...
	 */
	private void createVideo(View pro, int stream) {
		// Builds and starts a player for the given stream (1, 2 or 3); when JniP2pStatue reports
		// -1 it shows the SDK message and finishes instead.
		if (NativeMediaPlayer.JniP2pStatue() == -1) {
			ToastUtils.showToast(this, getResources()
					.getString(R.string.sdkinit), Toast.LENGTH_SHORT);
			finish();
		} else {
			video = new GLPlayView(getApplication(), windowId, screenWidth + 5,
					screenHeight, handler, deviceId);
			video.getHolder().addCallback(this);
			// NativeMediaPlayer receives the same handler, which is how connect, buffering,
			// bitrate and stream-change results reach handleMessage.
			mPlayer = new NativeMediaPlayer(handler);

			mPlayer.NativeCreateMediaPlayer(video, 2, "1",
					SystemConstants.application
							.getPreference("p2pIp"), deviceId, channelId,
					windowId, stream, 0, "1", "1", 0, deviceIp, onlyRelay,
					dVersion);
			// The data fetch for this window is started before playback.
			NativeMediaPlayer.JniGetP2PData(windowId);
			NativeMediaPlayer.JniVideoPlay(windowId);
			videolinear.addView(video);
			// Removing and re-adding pro places it after the new video view, so the FrameLayout
			// draws the progress view on top.
			videolinear.removeView(pro);
			videolinear.addView(pro);
			pro.setVisibility(View.VISIBLE);

			ischangeStream = false;
			// isconnecting stays true until 1550 or 1551 clears it, which keeps the stop button
			// inert during the connect.
			isconnecting = true;
			video.setOnTouchListener(this);
		}
	}

	/**
	 * Returns the class name of the top activity of the most recent running task, or null when the
	 * task list is null; used to tell whether this activity is in front.
	 */
	private String getTopActivity(Context context) {
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		return runningTaskInfos != null ? runningTaskInfos.get(0).topActivity
				.getClassName().toString() : null;
	}

	/**
	 * Reads the display size in pixels into screenWidth and screenHeight.
	 */
	private void getplixes() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * Handler bound to the looper given at construction; native and timer events are processed
	 * here on that thread, so UI and flag updates need no locking.
	 */
	class MyHandler extends Handler {
		private MyHandler(Looper looper) {
			super(looper);
		}

		@SuppressLint({ "HandlerLeak", "NewApi" })
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {

		
			// Snapshot success plays the shutter sound, stores the ImageInfo carried in msg.obj
			// under this device name and restores the icon set at click time.
			case 1015:
				shootSound();
				ImageInfo info = (ImageInfo) msg.obj;
				info.setdName(deviceName);
				dao.addImage(info);
				btCutPage.setImageResource(R.drawable.dvr_snap);
				ToastUtils.showToast(SingleWinVideoActivity.this, getResources()
						.getString(R.string.cutSucc), Toast.LENGTH_SHORT);
				break;

			// Snapshot failure only restores the icon and reports the error.
			case 1016:
				btCutPage.setImageResource(R.drawable.dvr_snap);
				ToastUtils.showToast(SingleWinVideoActivity.this, getResources()
						.getString(R.string.cutFaile), Toast.LENGTH_SHORT);

				break;
				
			// Stores the ImageInfo carried in msg.obj under the device name, without sound or icon
			// change.
			case 1932:
				
				ImageInfo infos= (ImageInfo)msg.obj;
				infos.setdName(deviceName);
				dao.addImage(infos);
				  System.out.println("ipc录像抓图成功");
				
				break;

			// A connect success is applied even when this activity is not at the top of the task.
			case 1550:
				if (getTopActivity(getApplicationContext()).equals(
						"com.xc.hdscreen.ui.SingleWinVideoActivity")) {
					System.out.println("111activity:"
							+ getTopActivity(getApplicationContext()));
				}

				// Success resets the retry budget, clears the connecting flag, hides the progress
				// view and switches the button to stop.
				reConnectTime = 0;
				videoingTg = true;
				isconnecting = false;
				pro.setVisibility(View.GONE);
				btStop.setImageResource(R.drawable.dvr_bottom_stop);
				buttonStateAble();
				break;
			// Buffering messages are ignored unless playback is running, so none show during a
			// connect or a stream change.
			case 1128:
				System.out.println("buffering end......................");
				if (videoingTg) {
					dissMissBufferPop();
				}
				break;
			case 1127:
				System.out.println("buffering start......................");
				if (videoingTg) {
					showBufferPop(pageContent);
				}
				break;

			// When the stream-data popup is showing and another activity is in front, the whole
			// failure case is skipped.
			case 1551:
				System.out.println("connect failed");

				if (streamPop != null && streamPop.isShowing()) {
					System.out.println("activity:"
							+ getTopActivity(getApplicationContext()));

					if (!getTopActivity(getApplicationContext()).equals(
							"com.xc.hdscreen.ui.SingleWinVideoActivity")) {
						break;
					}
					streamPop.dismiss();
				}

				// Tears down the failed player: stops any recording, closes the native window and
				// removes the view before a possible retry.
				videoingTg = false;
				isconnecting = false;
				streamSetting.setVisibility(View.GONE);
				buttonStateEnable();
				if (recordingTag) {
					recordingTag = false;
					btRecode.setImageResource(R.drawable.dvr_bottom_record);
					btRecodeTag.setVisibility(View.GONE);
					btRecodeTime.setVisibility(View.GONE);
					stopRecod();
				}
				pro.setVisibility(View.GONE);

				NativeMediaPlayer.JniCloseVideoPlayer(windowId, 0);

				video = null;
				videolinear.removeAllViews();

				// Up to three automatic retries with the current streamTag; reConnectTime goes 1,
				// 2, 3, and the fourth consecutive failure shows the toolbars and the play icon
				// instead.
				if (reConnectTime < 3) {
					reConnectTime++;

					DebugUtil.d("~~~reConnect~~~", "times:" + reConnectTime);

					if (streamTag == 2) {

						createVideo(pro, 2);
					} else if (streamTag == 1) {
						createVideo(pro, 1);
					} else {
						createVideo(pro, 3);
					}

					ToastUtils.showToast(SingleWinVideoActivity.this, getResources()
							.getString(R.string.connVideoFailed), 200);
				} else {
					showPop();
					btStop.setImageResource(R.drawable.dvr_bottom_play);
					ToastUtils.showToast(SingleWinVideoActivity.this,
							getResources()
									.getString(R.string.deviceConnFailed),
							200);
				}

				break;

			// msg.obj carries a StreamData whose value is shown with a kb/s suffix.
			case 650:
				streamData = (StreamData) msg.obj;
				streamText.setText(streamData.getStreamData() + "kb/s");
				break;

			// Handled only when this activity is in front; otherwise nothing changes and
			// ischangeStream keeps its value.
			case 1922:
				if (getTopActivity(getApplicationContext()).equals(
						"com.xc.hdscreen.ui.SingleWinVideoActivity")) {
					DebugUtil.d("======", "切换码流成功");
				if (ischangeStream) {
					videoingTg = true;
					// For each pair of different values in 1..3, streamTag becomes isToStream and
					// the label follows; for example streamTag 2 with isToStream 3 gives streamTag
					// 3 and the fluent label, and videoingTg, cleared by the click, is set again.
					if (streamTag == 2) {
						if (isToStream == 1) {
							streamTag = 1;
							topBd.setText(getStringResouce(R.string.streamHd));
						} else if (isToStream == 3) {
							streamTag = 3;
							topBd.setText(getStringResouce(R.string.streamFl));
						}
					} else if (streamTag == 1) {
						if (isToStream == 2) {
							streamTag = 2;
							topBd.setText(getStringResouce(R.string.streamBd));
						} else if (isToStream == 3) {
							streamTag = 3;
							topBd.setText(getStringResouce(R.string.streamFl));
						}
					} else if (streamTag == 3) {
						if (isToStream == 1) {
							streamTag = 1;
							topBd.setText(getStringResouce(R.string.streamHd));
						} else if (isToStream == 2) {
							streamTag = 2;
							topBd.setText(getStringResouce(R.string.streamBd));
						}
					}

					ToastUtils
							.showToast(
									SingleWinVideoActivity.this,
									getResources().getString(
											R.string.changeStreamSuccess), 1);
					streamSetting.setVisibility(View.GONE);
					ischangeStream = false;
				} else {
					ischangeStream = false;
				}
			}

				break;

			// On failure streamTag is unchanged, its label is restored and playback counts as
			// running again.
			case 1924:
				if (getTopActivity(getApplicationContext()).equals(
						"com.xc.hdscreen.ui.SingleWinVideoActivity")) {
					DebugUtil.d("======", "切换码流失败");
				if (ischangeStream) {
					
					if (streamTag == 2) {
						topBd.setText(getStringResouce(R.string.streamBd));
					}

					else if (streamTag == 1) {
						topBd.setText(getStringResouce(R.string.streamHd));
						
					}else if(streamTag==3){
						topBd.setText(getStringResouce(R.string.streamFl));
						
					}

					ToastUtils.showToast(
							SingleWinVideoActivity.this,
							getResources().getString(
									R.string.changeStreamFailed), 1);
					streamSetting.setVisibility(View.GONE);
					videoingTg = true;
					ischangeStream = false;
				} else {
					ischangeStream = false;
				}
			}

				
				break;

			// Count counts tenths of a second: for Count 1234, totalSec is 123 and yunshu 4,
			// giving 2 minutes 3 seconds and the text 02:03:4.
			case SECOND:
				Count++;
				int totalSec = 0;
				int yunshu = 0;
				if (settingTimerNuit == SETTING_100MILLISECOND_ID) {
					totalSec = (int) (Count / 10);
					yunshu = (int) (Count % 10);
				}
				int mai = totalSec / 60;
				int sec = totalSec % 60;
				try {
					if (settingTimerNuit == SETTING_100MILLISECOND_ID) {
						btRecodeTime.setText(String.format("%1$02d:%2$02d:%3$d",
								mai, sec, yunshu));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Recording stops on its own when the display reaches 59:58, which is after 35980
				// ticks.
				if (btRecodeTime.getText().toString().startsWith("59:58")) {
					ToastUtils.showToast(SingleWinVideoActivity.this, getResources()
							.getString(R.string.stopRecord), Toast.LENGTH_SHORT);
					recordingTag = false;
					btRecodeTime.setVisibility(View.GONE);
					btRecodeTag.setVisibility(View.GONE);
					btRecode.setImageResource(R.drawable.dvr_bottom_record);
					stopRecod();
				}
				break;
				
			// Chooses the first stream from the device answer: 0 gives 1 (high definition), 2
			// gives 3 (fluent), any other value, including -1, gives 2 (standard); then creates
			// the player.
			case STARTSTREAM:
				if(streamResult == 0){
					streamId = 1;
					topBd.setText(getStringResouce(R.string.streamHd));
				}else if(streamResult == 2){
					streamId = 3;
					topBd.setText(getStringResouce(R.string.streamFl));
				}else{
					streamId = 2;
					topBd.setText(getStringResouce(R.string.streamBd));
				}
					streamTag = streamId;
				buttonStateEnable();
				createVideo(pro, streamId);
				break;
			}
		}
	}

	/**
	 * Top toolbar; fills topTitle, topBack, topBd and toRemote from its layout.
	 */
	private PopupWindow getTopWindow() {
		View v = LayoutInflater.from(this).inflate(R.layout.muilttop_pop, null);
		PopupWindow pop = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		topTitle = (TextView) v.findViewById(R.id.topTitle);
		topBack = (ImageView) v.findViewById(R.id.topBack);
		topBd = (TextView) v.findViewById(R.id.topBd);
		toRemote = (ImageView) v.findViewById(R.id.toRemote);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		return pop;
	}

	/**
	 * Stream-choice list, 180 pixels wide; each option click comes back to onClick.
	 */
	private PopupWindow getStreamSelectPop() {
		View v = LayoutInflater.from(this).inflate(R.layout.streamselect_pop,
				null);
		PopupWindow pop = new PopupWindow(v, 180, LayoutParams.WRAP_CONTENT);

		streamSelBD = (TextView) v.findViewById(R.id.bdPop);
		streamSelHD = (TextView) v.findViewById(R.id.hdPop);
		streamSelFL = (TextView) v.findViewById(R.id.flPop);
		streamSelBD.setOnClickListener(this);
		streamSelHD.setOnClickListener(this);
		streamSelFL.setOnClickListener(this);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		return pop;
	}

	/**
	 * Bottom toolbar; fills the record time and tag, stream-change notice, PTZ toggle, snapshot,
	 * record and stop fields.
	 */
	private PopupWindow getBottomWindow() {
		View v = LayoutInflater.from(this).inflate(R.layout.muilt_bottom, null);
		PopupWindow pop = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		btRecodeTime = (TextView) v.findViewById(R.id.recodeTime);
		btRecodeTag = (ImageView) v.findViewById(R.id.bottomRecodeTag);
		streamSetting = (LinearLayout) v.findViewById(R.id.streamSetting);
		streamSettingText = (TextView) v.findViewById(R.id.streamSettingText);
		topPTZ = (ImageView) v.findViewById(R.id.topPTZ);
		btCutPage = (ImageView) v.findViewById(R.id.bottomCutpage);
		btRecode = (ImageView) v.findViewById(R.id.bottomRecode);
		btStop = (ImageView) v.findViewById(R.id.bottomStopVideo);

		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		return pop;
	}

	/**
	 * Pan-tilt popup with zoom and four direction buttons; their touch listeners are attached in
	 * initToListener.
	 */
	@SuppressLint("InlinedApi")
	private PopupWindow getPTZControl() {
		View v = LayoutInflater.from(this).inflate(R.layout.muilt_ptz_pop, null);
		PopupWindow pop = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		enlage = (Button) v.findViewById(R.id.enlarge);
		ensmall = (Button) v.findViewById(R.id.norrow);
		turnUp = (Button) v.findViewById(R.id.turnTop);
		turnDown = (Button) v.findViewById(R.id.trunDowm);
		turnLeft = (Button) v.findViewById(R.id.trunLeft);
		turnRight = (Button) v.findViewById(R.id.trunRight);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		return pop;
	}

	/**
	 * Popup holding the bitrate text that message 650 updates.
	 */
	private PopupWindow getStreamDataPop() {
		View v = LayoutInflater.from(this).inflate(R.layout.streamdata_pop,
				null);
		PopupWindow pop = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		streamText = (TextView) v.findViewById(R.id.streamText);
		return pop;
	}

	/**
	 * Most actions check videoingTg first, and the paths that close the player stop an active
	 * recording first, so stopRecod runs before the player is closed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottomStopVideo:
			// Fast repeated clicks are dropped, as are clicks during a connect or stream change,
			// so a player is not created or closed mid-change.
			if (ButtonUtil.isFastDoubleClick(R.id.bottomStopVideo)) {
				return;
			}
			if (isconnecting || ischangeStream) {
				return;
			}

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
				closeVideo();
				video = null;
				videolinear.removeAllViews();

			} else {

				btStop.setImageResource(R.drawable.dvr_bottom_stop);
				stopTag = true;
				reConnectTime = 0;
				// Restart uses the current streamTag, with 2 and 1 mapping to themselves and any
				// other value to 3; reConnectTime is cleared so the new player gets three retries.
				if (streamTag == 2) {
					createVideo(pro, 2);
				} else if (streamTag == 1) {
					createVideo(pro, 1);
				} else {
					createVideo(pro, 3);
				}
			}
			break;
		case R.id.bottomCutpage:
			if (ButtonUtil.isFastDoubleClick(R.id.bottomCutpage)) {
				return;
			}
			if (videoingTg == false)
				return;
			// cutPage and cutWin are saved to the application's business data before drawFrame is
			// called; the result comes back as 1015 or 1016, which restore the icon.
			SystemConstants.application.saveBusinessDate("cutPage", true);
			SystemConstants.application.saveBusinessDate("cutWin", windowId);
			btCutPage.setImageResource(R.drawable.dvr_snap_onpress);
			NativeMediaPlayer.drawFrame(video);
			break;
		case R.id.bottomRecode:
			if (ButtonUtil.isFastDoubleClick(R.id.bottomRecode)) {
				return;
			}
			if (videoingTg == false)
				return;
			if (recordingTag) {
				ToastUtils.showToast(SingleWinVideoActivity.this, getResources()
						.getString(R.string.stopRecord), Toast.LENGTH_SHORT);
				recordingTag = false;
				btRecode.setImageResource(R.drawable.dvr_bottom_record);
				btRecodeTag.setVisibility(View.GONE);
				btRecodeTime.setVisibility(View.GONE);
				stopRecod();
			} else {
				ToastUtils.showToast(SingleWinVideoActivity.this, getResources()
						.getString(R.string.beginRecord), Toast.LENGTH_SHORT);
				recordingTag = true;
				btRecode.setImageResource(R.drawable.dvr_bottom_recording);
				btRecodeTag.setVisibility(View.VISIBLE);
				btRecodeTime.setVisibility(View.VISIBLE);
				startRecod();
			}
			break;
		// Toggles the pan-tilt popup.
		case R.id.topPTZ:
			if (!ptzTag) {
				ptzPop.showAtLocation(pageContent, Gravity.CLIP_VERTICAL
						| Gravity.RIGHT, 0, 0);
				ptzTag = true;
			} else {
				ptzPop.dismiss();
				ptzTag = false;
			}
			break;
		// Same cleanup as onBackPressed, then calls the base onBackPressed directly so that
		// override's cleanup does not run a second time.
		case R.id.topBack:
			if (recordingTag) {
				recordingTag = false;
				btRecode.setImageResource(R.drawable.dvr_bottom_record);
				btRecodeTag.setVisibility(View.GONE);
				btRecodeTime.setVisibility(View.GONE);
				stopRecod();
			}
			if (ptzTag) {
				ptzPop.dismiss();
				ptzTag = false;
			}
			if (popTag) {
				dissmissPop();
			}
			closeVideo();
			if (ifSnLogin) {
				SystemConstants.application.savePreference("ip",
						SystemConstants.webdomain);
			}

			super.onBackPressed();
			break;
		// Stream choice opens only while playing; a single-stream device (streamResult 0) gets a
		// message instead, and a second click closes an open list.
		case R.id.topBd:
			System.out.println("click button...................");
			if (videoingTg == false)
				return;
			
			if(streamResult == 0){
				ToastUtils.showToast(SingleWinVideoActivity.this, getResources()
						.getString(R.string.thrstream_single), Toast.LENGTH_SHORT);
				return;
			}
			if (streamSelectPop != null && streamSelectPop.isShowing()) {
				streamSelectPop.dismiss();
				break;
			} else {
				if (streamSelectPop != null) {
					showStreamSelText();
					streamSelectPop.showAtLocation(pageContent, Gravity.RIGHT,
							0, 0);
				}
			}

			break;
		// Leaves live view for remote playback: stops recording, closes popups and the player,
		// then starts RecodVideoPlayerActivity with the device identity, snlogin true and channels
		// -1.
		case R.id.toRemote:
			if (recordingTag) {
				recordingTag = false;
				btRecode.setImageResource(R.drawable.dvr_bottom_record);
				btRecodeTag.setVisibility(View.GONE);
				btRecodeTime.setVisibility(View.GONE);
				stopRecod();
			}
			if (ptzTag) {
				ptzPop.dismiss();
				ptzTag = false;
			}
			if (popTag) {
				dissmissPop();
			}
			if (streamPop.isShowing()) {
				streamPop.dismiss();
			}
			closeVideo();
			video = null;
			videolinear.removeAllViews();
			isconnecting = false;
			Intent i = new Intent(this, RecodVideoPlayerActivity.class);
			i.putExtra("deviceName", deviceName);
			i.putExtra("deviceId", deviceId);
			i.putExtra("snlogin", true);
			i.putExtra("channels", -1);
			i.putExtra("deviceIp", deviceIp);
			startActivity(i);

			break;
		// Works only while playing and when the target differs from streamTag; recording is
		// stopped, isToStream records the target, and videoingTg is cleared with ischangeStream
		// set so other buttons wait for the 1922 or 1924 result.
		case R.id.hdPop:
			if (videoingTg == true && streamTag != 1) {
				streamSelectPop.dismiss();
				if (recordingTag) {
					recordingTag = false;
					btRecode.setImageResource(R.drawable.dvr_bottom_record);
					btRecodeTag.setVisibility(View.GONE);
					btRecodeTime.setVisibility(View.GONE);
					stopRecod();
				}

				isToStream = 1;

				ischangeStream = true;

				videoingTg = false;
				NativeMediaPlayer.JniVideoPlayerChangeStream(windowId, 1);
				streamSetting.setVisibility(View.VISIBLE);
				streamSettingText.setText(getResources().getString(
						R.string.changeToHd));
			}
			break;
		// Same sequence as the high-definition choice, with target 2.
		case R.id.bdPop:
			if (videoingTg == true && streamTag != 2) {
				streamSelectPop.dismiss();
				if (recordingTag) {
					recordingTag = false;
					btRecode.setImageResource(R.drawable.dvr_bottom_record);
					btRecodeTag.setVisibility(View.GONE);
					btRecodeTime.setVisibility(View.GONE);
					stopRecod();
				}

				isToStream = 2;
				ischangeStream = true;

				videoingTg = false;
				NativeMediaPlayer.JniVideoPlayerChangeStream(windowId, 2);
				streamSetting.setVisibility(View.VISIBLE);
				streamSettingText.setText(getResources().getString(
						R.string.changeToBd));
			}
			break;
			
			
			// Same sequence as the high-definition choice, with target 3.
			case R.id.flPop:
				if (videoingTg == true && streamTag != 3) {
					streamSelectPop.dismiss();
					if (recordingTag) {
						
						recordingTag = false;
						btRecode.setImageResource(R.drawable.dvr_bottom_record);
						btRecodeTag.setVisibility(View.GONE);
						btRecodeTime.setVisibility(View.GONE);
						stopRecod();
					}

					isToStream = 3;
					ischangeStream = true;
					videoingTg = false;
					NativeMediaPlayer.JniVideoPlayerChangeStream(windowId, 3);
					streamSetting.setVisibility(View.VISIBLE);
					streamSettingText.setText(getResources().getString(
							R.string.streamFl));
				}
				break;
		default:
			break;
		}
	}

	/**
	 * Hides the fluent option when the device reported 1 or has not answered (negative), and
	 * colours the current stream blue and the others white.
	 */
	private void showStreamSelText() {
		if(streamResult == 1 || streamResult<0){
			streamSelFL.setVisibility(View.GONE);
		}
		if (streamTag == 1) {
			streamSelHD.setTextColor(Color.parseColor("#149EF9"));
			streamSelBD.setTextColor(Color.parseColor("#FFFFFF"));
			streamSelFL.setTextColor(Color.parseColor("#FFFFFF"));
		} else if(streamTag == 2){
			streamSelHD.setTextColor(Color.parseColor("#FFFFFF"));
			streamSelBD.setTextColor(Color.parseColor("#149EF9"));
			streamSelFL.setTextColor(Color.parseColor("#FFFFFF"));
		}else if(streamTag == 3){
			streamSelHD.setTextColor(Color.parseColor("#FFFFFF"));
			streamSelBD.setTextColor(Color.parseColor("#FFFFFF"));
			streamSelFL.setTextColor(Color.parseColor("#149EF9"));
		}

	}

	/**
	 * Starts a recording into /p2p/h264/ on external storage, named thum_ plus the current time;
	 * stopRecod later uses the same name for the .mp4, and for the .jpeg and image record it
	 * removes when conversion fails.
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
				+ orginStreamName + ".hevc");
		// The elapsed-time display starts together with the native recording.
		startTimeCount();
	}

	/**
	 * Starts the 100 ms tick timer only when none is running, so a repeated call does not add a
	 * second timer; Timer(true) runs its thread as a daemon.
	 */
	private void startTimeCount() {
		if (timer == null) {
			if (task == null) {
				task = new TimerTask() {

					@Override
					public void run() {
						// The TimerTask runs on the timer thread and only posts SECOND, leaving
						// all counting and UI work to the handler.
						if (msg == null) {
							msg = new Message();
						} else {
							msg = Message.obtain();
						}
						msg.what = SECOND;
						handler.sendMessage(msg);
					}

				};

			}
			timer = new Timer(true);
			timer.schedule(task, TimerNuit, mileNuit);
		}
	}

	/**
	 * Builds year-month-day!hour,minute,second, with each part after the year padded to two
	 * digits; Calendar months start at 0, hence the +1.
	 */
	public String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		String time = c.get(Calendar.YEAR) + "-"
				+ formatTime(c.get(Calendar.MONTH) + 1) + "-"
				+ formatTime(c.get(Calendar.DATE)) + "!"
				+ formatTime(c.get(Calendar.HOUR_OF_DAY)) + ","
				+ formatTime(c.get(Calendar.MINUTE)) + ","
				+ formatTime(c.get(Calendar.SECOND));
		return time;
	}

	/**
	 * Pads values below 10 with one zero: 7 gives 07, while 12 stays 12.
	 */
	private String formatTime(int t) {
		return t >= 10 ? t + "" : "0" + t;
	}

	/**
	 * Stops the timer and native recording, converts the .hevc file to .mp4 in /p2p/video/, and
	 * resets the record button, tag and time display; callers clear recordingTag themselves.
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

		// Conversion runs off the UI thread and uses dirPath and orginStreamName as they are when
		// it is started, so they name the recording just stopped. A negative result deletes the
		// thumbnail, the raw .hevc file and the image record.
		final String recDir = dirPath;
		final String recName = orginStreamName;
		new Thread(new Runnable() {

			@Override
			public void run() {
				int result = NativeMediaPlayer
						.JniToMp4File(recDir + recName + ".hevc",
								dPath + recName + ".mp4", windowId);
				if (result < 0) {
					File file = new File(imgPath + recName + ".jpeg");
					File file1 = new File(h264 + recName + ".hevc");
					if (file.exists()) {
						file.delete();
					}
					if (file1.exists()) {
						file1.delete();
					}
					dao.deleteImage(recName);
				}
			}
		}).start();
	

		btRecode.setImageResource(R.drawable.dvr_bottom_record);
		btRecodeTag.setVisibility(View.GONE);
		btRecodeTime.setVisibility(View.GONE);
	}

	/**
	 * Cancels and drops the timer so startTimeCount can create a new one; if none exists the null
	 * access is caught, and Count is still reset to 0 so the next recording starts at 00:00:0.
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
	 * Marks playback stopped, disables snapshot and record, and closes the native player for this
	 * window; removing the view is left to callers.
	 */
	private void closeVideo() {
		videoingTg = false;
		isconnecting = false;
		buttonStateEnable();
		NativeMediaPlayer.JniCloseVideoPlayer(windowId, 0);
		System.out.println("hand close video player.........................");

	}

	/**
	 * Stops recording and closes popups and the player before finishing; for sn logins the ip
	 * preference is set back to SystemConstants.webdomain after the base call.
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
		if (ptzTag) {
			ptzPop.dismiss();
			ptzTag = false;
		}
		if (popTag) {
			dissmissPop();
		}
		if (streamPop.isShowing()) {
			streamPop.dismiss();
		}
		closeVideo();
		super.onBackPressed();
		if (ifSnLogin) {
			SystemConstants.application.savePreference("ip",
					SystemConstants.webdomain);
		}
	}

	/**
	 * Redraws with the current offsets and picture size, but only while video is playing.
	 */
	private void reSetView() {
		if (videoingTg) {
			GLRenderer.renderVideo(windowId, X, Y, firstWidth, firstHeight);
			NativeMediaPlayer.drawFrame(video);
		}
	}

	/**
	 * Returns the smaller of the two values.
	 */
	private int getMinData(int x1, int x2) {
		return x1 <= x2 ? x1 : x2;

	}

	private int streamResult = -1;//-1为未获取，0为单路，1高清多路,2,流畅多路
	private int isToStream = -1;//目标码流：1高清，2标清，3流畅
	/**
	 * Touches on the video view pan and zoom, and touches on the PTZ buttons send commands; true
	 * is returned for every event so the view receives the rest of each gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == video) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// The down position is the reference for telling a tap from a drag at ACTION_UP.
			case MotionEvent.ACTION_DOWN:
				scalX0 = Math.abs((int)event.getX());
				scalY0 = Math.abs((int)event.getY());
				break;
			// Records the starting span and the smaller pointer coordinates used as the zoom
			// anchor; muiltTouch makes the following ACTION_UP skip tap and pan handling.
			case MotionEvent.ACTION_POINTER_DOWN:// 多触点
				X0 = Math.abs((int) event.getX(1)) - Math.abs((int) event.getX(0));
				Y0 = Math.abs((int) event.getY(1)) - Math.abs((int) event.getY(0));

				minscalX = getMinData(Math.abs((int) event.getX(1)),
						Math.abs((int) event.getX(0)));
				minscalY = getMinData(Math.abs((int) event.getY(1)),
						Math.abs((int) event.getY(0)));
				muiltTouch = true;
				break;
			case MotionEvent.ACTION_UP:
				if (muiltTouch) { // 多触时不响应单触
					muiltTouch = false;
					break;
				} 
				// A tap moves less than 10 pixels on both axes; it toggles the toolbars unless the
				// pan-tilt popup is open.
				if (Math.abs(Math.abs(event.getY())-scalY0)< 10&&Math.abs(Math.abs(event.getX())-scalX0) < 10) {
					if(ptzTag==false){
						if (popTag == false) {
							showPop();
						} else {
							dissmissPop();
						}
					}
						
				} else {
					int tempX=Math.abs((int) event.getX())-scalX0;
					int tempY=Math.abs((int) event.getY())-scalY0;
					// 移动距离
					int scalX = screenWidth * Math.abs(tempX) / screenWidth;
					// scalX and scalY equal the absolute moves, since multiplying and dividing by
					// the screen size cancel in integer arithmetic. Positive tempX moves X toward
					// 0 and negative toward -(firstWidth - screenWidth); positive tempY moves Y
					// toward -(firstHeight - screenHeight) and negative toward 0. Example:
					// screenWidth 1000 at 2x, X -900, a 300 pixel left drag gives 1200, not below
					// 1000, so X is clamped to -1000. At 1x both bounds are 0, so a drag leaves
					// the picture in place.
					int scalY = screenHeight * Math.abs(tempY) / screenHeight;
					// A drag with zero movement on one axis is handled by a branch that moves the
					// other axis in the dragged direction.
					if(tempX>=0&&tempY<=0){
						//移动右上角
						if(Math.abs(X)-scalX>0){
							X=-(Math.abs(X)-scalX);
						}else{
							X=0;
						}
						
						if(Math.abs(Y)-scalY>0){
							Y=-(Math.abs(Y)-scalY);
						}else{
							Y=0;
						}
						
					}else if(tempX>0&&tempY>0){
						// 移动右下角
						if(Math.abs(X)-scalX>0){
							X=-(Math.abs(X)-scalX);
						}else{
							X=0;
						}
						
						if(Math.abs(Y)+scalY+screenHeight<firstHeight){
							Y=-(Math.abs(Y)+scalY);
						}else{
							Y=-(firstHeight-screenHeight);
						}
					}else if(tempX<0&&tempY<0){
						//移动左上角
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
						
					}else{
						//移动左下角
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
					// Window 1 is passed directly; it equals windowId as set in onCreate.
					GLRenderer.renderVideo(1, X, Y, firstWidth, firstHeight);
					NativeMediaPlayer.drawFrame(video);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// The axis with the larger span change sets the step, and the other axis is scaled
				// by the screen aspect ratio; when both changes are equal only a redraw happens.
				if (event.getPointerCount() == 2) {
					int tempX = 0, tempY = 0;
					// 获取当前滑动是哪个触点及滑动值
					X1 = Math.abs((int) event.getX(1))
							- Math.abs((int) event.getX(0));
					Y1 = Math.abs((int) event.getY(1))
							- Math.abs((int) event.getY(0));

					// X0 and Y0 are set at ACTION_POINTER_DOWN and then follow the latest span,
					// so tempX and tempY compare the current span with the previous move event.
					tempX = Math.abs(X1) - Math.abs(X0);
					tempY = Math.abs(Y1) - Math.abs(Y0);
					X0 = X1;
					Y0 = Y1;
					// 比较X、Y滑动大小，得出主要进行缩放的滑动方向
					if (Math.abs(tempX) > Math.abs(tempY)) {
						// 按比例得出要进行缩放的尺寸
						float scalX = screenWidth * Math.abs(tempX) / screenWidth;
						// Example: screenWidth 1000, screenHeight 600 and a horizontal span growth
						// of 100 give scalX 100 and scalY 60.
						float scalY = (float) ((1f * screenHeight * scalX) / screenWidth);
						// Shrinking does nothing at 1x, and a step that would reach or pass the
						// screen size resets size and offsets to 1x.
						if (tempX < 0) {// 缩小

							if(firstWidth==screenWidth){
								break;
							}
							
							if ((firstWidth - scalX) < screenWidth
									|| (firstWidth - scalX) == screenWidth) {
								firstWidth = screenWidth;
								X = 0;
								firstHeight = screenHeight;
								Y = 0;
								reSetView();
								break;
							}
							// While shrinking, X moves toward 0 by the anchor's share of the step,
							// computed as in the growing case.
							firstWidth = firstWidth - (int) scalX;
							X = -(Math.abs(X) - (int) (((X0 / 2 + minscalX)
									* scalX) / screenWidth));
							// Height is checked separately; when it is already at screen size, the
							// width change above is kept and Y is left alone.
							if (firstHeight == screenHeight) {
								DebugUtil.d("~~narrow X",
										"firstHeight==screenHeight");
								break;
							}
							if (firstHeight - (int) scalY < screenHeight
									|| (firstHeight - (int) scalY) == screenHeight) {
								firstHeight = screenHeight;
								Y = 0;
								X = 0;
								firstWidth = screenWidth;
								reSetView();

								break;
							}
							firstHeight = firstHeight - (int) scalY;

							// Y uses screenHeight minus the vertical anchor, that is the anchor's
							// distance from the bottom edge, as its share of the step.
							Y = -(Math.abs(Y) - (int) (((screenHeight - (Y0 / 2 + minscalY))
									* scalY / (float) screenHeight)));
						} else {
							// Growth is capped at twice the screen size, and at the cap further
							// spreads are ignored.
							if (firstWidth == screenWidth * 2) {
								break;
							}
							// A step past the cap grows the offsets only by the remaining room,
							// then sets both dimensions to 2x.
							if (firstWidth + scalX > screenWidth * 2) {
								X = -(Math.abs(X) + ((screenWidth * 2 - firstWidth)
										* (X0 / 2 + minscalX) / screenWidth));
								firstWidth = screenWidth * 2;
								Y = -(Math.abs(Y) + ((screenHeight * 2 - firstHeight)
										* (screenHeight - (Y0 / 2 + minscalY)) / screenHeight));
								firstHeight = screenHeight * 2;
								reSetView();
								break;
							}

							// Example: screenWidth 1000, firstWidth 1000, X 0, X0 400, minscalX
							// 300 and scalX 100 make firstWidth 1100 and X -(0 + 500 * 100 / 1000)
							// = -50.
							firstWidth = firstWidth + (int) scalX;
							X = -(Math.abs(X) + (int) (((X0 / 2 + minscalX)
									* scalX) / screenWidth));
							if (firstHeight == screenHeight * 2) {
								break;
							}
							if ((firstHeight + (int) scalY) > screenHeight * 2) {
								Y = -(Math.abs(Y) + ((screenHeight * 2 - firstHeight)
										* (screenHeight - (Y0 / 2 + minscalY)) / screenHeight));
								firstHeight = screenHeight * 2;
								X = -(Math.abs(X) + ((screenWidth * 2 - firstWidth)
										* (X0 / 2 + minscalX) / screenWidth));
								firstWidth = screenWidth * 2;
								reSetView();
								break;
							}
							Y = -(Math.abs(Y) + ((int) scalY
									* (screenHeight - (Y0 / 2 + minscalY)) / screenHeight));
							firstHeight = firstHeight + (int) scalY;

						}
					} else if (Math.abs(tempX) < Math.abs(tempY)) {
						// Same rules as the horizontal case with the roles swapped: the vertical
						// step sets scalY and scalX follows the aspect ratio.
						float scalY = screenHeight * Math.abs(tempY) / screenHeight;
						float scalX = (float) ((1f * screenWidth * scalY) / screenHeight);

						if (tempY < 0) {// 缩小
							if(firstWidth==screenWidth){
								break;
							}
							
							if ((firstWidth - (int) scalX) < screenWidth
									|| (firstWidth - (int) scalX) == screenWidth) {
								firstWidth = screenWidth;
								X = 0;
								Y = 0;
								firstHeight = screenHeight;
								reSetView();
								break;
							}
							firstWidth = firstWidth - (int) scalX;
							X = -(Math.abs(X) - (int) (((X0 / 2 + minscalX)
									* scalX) / screenWidth));
							if (firstHeight == screenHeight) {
								break;
							}
							if ((firstHeight - scalY) < screenHeight
									|| (firstHeight - scalY) == screenHeight) {
								firstHeight = screenHeight;
								Y = 0;
								X = 0;
								firstWidth = screenWidth;
								reSetView();
								break;
							}
							firstHeight = firstHeight - (int) scalY;
							Y = -(Math.abs(Y) - (int) ((screenHeight - (Y0 / 2 + minscalY)) * scalY) / screenHeight);
							DebugUtil.d("Y_YNarrow", Y + "");
						} else {

							if (firstWidth == screenWidth * 2) {
								break;
							}
							if (firstWidth + scalX > screenWidth * 2) {
								X = -(Math.abs(X) + ((screenWidth * 2 - firstWidth)
										* (X0 / 2 + minscalX) / screenWidth));
								firstWidth = screenWidth * 2;
								Y = -(Math.abs(Y) + ((screenHeight * 2 - firstHeight)
										* (screenHeight - (Y0 / 2 + minscalY)) / screenHeight));
								firstHeight = screenHeight * 2;
								reSetView();
								break;
							}

							firstWidth = firstWidth + (int) scalX;
							X = -(Math.abs(X) + (int) ((X0 / 2 + minscalX)
									* scalX) / screenWidth);
							if (firstHeight == screenHeight * 2) {
								break;
							}
							if ((firstHeight + scalY) > screenHeight * 2
									|| (firstHeight + scalY) == screenHeight * 2) {
								Y = -(Math.abs(Y) + ((screenHeight * 2 - firstHeight)
										* (screenHeight - (Y0 / 2 + minscalY)) / screenHeight));
								firstHeight = screenHeight * 2;
								X = -(Math.abs(X) + ((screenWidth * 2 - firstWidth)
										* (X0 / 2 + minscalX) / screenWidth));
								firstWidth = screenWidth * 2;
								reSetView();
								break;
							}
							Y = -(Math.abs(Y) + ((int) ((screenHeight - (Y0 / 2 + minscalY)) * scalY) / screenHeight));
							firstHeight = firstHeight + (int) scalY;

						}

					}
					// Redraws after each pinch move that did not leave through a break.
					reSetView();
				}
				break;
			}
		} else {
			// 按下发送云台动作，抬起发送对应的停止命令
			switch (v.getId()) {
			// Each PTZ button sends one code on press and the next code on release (17/18, 19/20,
			// 1/2, 3/4, 5/6, 7/8), and shows its pressed image while held.
			case R.id.enlarge:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					NativeMediaPlayer.JniPTZAction(windowId, CHANNEL, 17);
					enlage.setBackgroundResource(R.drawable.dvr_conttrol_enlarge_onpress);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					NativeMediaPlayer.JniPTZAction(windowId, CHANNEL, 18);
					enlage.setBackgroundResource(R.drawable.dvr_conttrol_enlarge);
				}
				break;
			case R.id.norrow:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					NativeMediaPlayer.JniPTZAction(windowId, CHANNEL, 19);
					ensmall.setBackgroundResource(R.drawable.dvr_conttrol_narrow_onpress);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					NativeMediaPlayer.JniPTZAction(windowId, CHANNEL, 20);
					ensmall.setBackgroundResource(R.drawable.dvr_conttrol_narrow);
				}
				break;
			case R.id.turnTop:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					NativeMediaPlayer.JniPTZAction(windowId, CHANNEL, 1);
					turnUp.setBackgroundResource(R.drawable.dvr_conttrol_up_onpress);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					NativeMediaPlayer.JniPTZAction(windowId, CHANNEL, 2);
					turnUp.setBackgroundResource(R.drawable.dvr_conttrol_up);
				}
				break;
			case R.id.trunDowm:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					NativeMediaPlayer.JniPTZAction(windowId, CHANNEL, 3);
					turnDown.setBackgroundResource(R.drawable.dvr_conttrol_down_onpress);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					NativeMediaPlayer.JniPTZAction(windowId, CHANNEL, 4);
					turnDown.setBackgroundResource(R.drawable.dvr_conttrol_down);
				}
				break;
			case R.id.trunLeft:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					NativeMediaPlayer.JniPTZAction(windowId, CHANNEL, 5);
					turnLeft.setBackgroundResource(R.drawable.dvr_conttrol_left_onpress);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					NativeMediaPlayer.JniPTZAction(windowId, CHANNEL, 6);
					turnLeft.setBackgroundResource(R.drawable.dvr_conttrol_left);
				}
				break;
			case R.id.trunRight:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					NativeMediaPlayer.JniPTZAction(windowId, CHANNEL, 7);
					turnRight
							.setBackgroundResource(R.drawable.dvr_conttrol_right_onpress);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					NativeMediaPlayer.JniPTZAction(windowId, CHANNEL, 8);
					turnRight.setBackgroundResource(R.drawable.dvr_conttrol_right);
				}
				break;

			default:
				break;
			}
		}
		// Returning true consumes every event, which keeps the move and up events of a gesture
		// coming to this listener.
		return true;
	}
}
