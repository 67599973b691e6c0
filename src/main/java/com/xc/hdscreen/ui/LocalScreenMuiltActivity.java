/*
 * Shows a device's channels as a live grid of video windows, opens one channel full-size for zoom,
 * pan, snapshot, recording and pan-tilt control, and leaves for remote playback. onCreate reads
 * the device from the Intent extras and derives the channel count from the model number. A
 * background thread waits until the video area has been measured, then posts STARTVIDEO to
 * MyHandler, which builds the GLPlayView and NativeMediaPlayer. The native player reports back
 * through MyHandler: a decode success adds the view, while failures, snapshot results and
 * buffering update the UI. Clicks and touches switch the grid through JniChangeChannShow using the
 * shared currentWins, startChannel, selectChann and singleWin state. Zoom and pan keep X, Y,
 * firstWidth and firstHeight and pass them to GLRenderer.renderVideo.
 */
package com.xc.hdscreen.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xc.hdscreen.R;
import com.xc.hdscreen.bean.ImageInfo;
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

/**
 * Acts as its own click listener for the grid, right-side and remote buttons, and as the touch
 * listener for the video surface, the progress layout and the pan-tilt buttons. Touch is used for
 * the pan-tilt buttons so that press and release can be handled separately. It is registered as
 * the surface callback, but all three callback methods are empty.
 */
@SuppressLint("HandlerLeak")
public class LocalScreenMuiltActivity extends BaseActivity implements
		OnClickListener, SurfaceHolder.Callback,OnTouchListener {
	/** 录像标记图标 */
	private ImageView topImage;
	/**
	 * Lives inside the recording popup, not the main layout, and shows elapsed recording time as
	 * minutes:seconds:tenths.
	 */
	private TextView recordTime;
	/**
	 * leftLin and rightLin are measured after layout, and their widths are subtracted from the
	 * display width when a tap is mapped to a grid cell.
	 */
	private LinearLayout leftLin, rightLin, proLin;
	private FrameLayout videoFra;
	/** 布局总控件 */
	private LinearLayout videoLin;
	/** 底部四画面按钮 */
	private LinearLayout forBtnLin;
	/** 底部9画面布局 */
	private LinearLayout eightBtnLin;
	/**
	 * Grid-size buttons; each one is highlighted through its enclosing LinearLayout rather than
	 * through the ImageView itself.
	 */
	private ImageView fourChann, eightChann, totalChann,thirtySixChann,twentyFiveChann;
	/** 云台控制按钮 */
	private Button enlage, ensmall, turnUp, turnDown, turnLeft, turnRight;
	/**
	 * Hidden by default; it is made visible only when the Intent's snlogin flag is true.
	 */
	private ImageView toRemote;
	/** 参数屏幕宽高 */
	private int Width, Height;
	/** 返回、抓图、云台、录像按钮 */
	private ImageView nvrReturn, nvrCamera, nvrPtz, nvrRecord;
	private String deviceName, deviceId, deviceModle;
	private boolean ifsnlogin;
	/**
	 * Created once per connection in createVideo, with the handler as its event target.
	 */
	private NativeMediaPlayer mPlayer;
	/**
	 * All three popups are built in initToWedget before any listener is attached; building the
	 * pan-tilt popup is also what assigns the pan-tilt button fields.
	 */
	private PopupWindow channPop, recordPop, ptzPop;
	/**
	 * Written on the UI thread by the video layout's global layout listener and polled by the
	 * start-up thread, hence volatile; -1 means the area has not been measured yet.
	 */
	private volatile int screenWidth = -1, screenHeight = -1;
	/**
	 * totalChanns is the device's channel count, currentWins is the number of cells shown (1 in
	 * single-window mode), and startChannel is the zero-based channel in the first cell of the
	 * current page.
	 */
	private int totalChanns = -1, currentWins = -1, startChannel = 0,
			currentSingChann = -1;
	/**
	 * isclose marks a close the user asked for, so the following failure message 1551 is treated
	 * as expected and only clears the flag.
	 */
	private boolean isPlayer = false, isConnecting = false, isclose = false;
	private GLPlayView video;
	private static final String TAG = "~~LocalScreenMuiltActivity~~";
	/**
	 * Message code posted by the start-up thread once the video area has a size; it makes the
	 * handler create the player on the UI thread.
	 */
	private static final int STARTVIDEO = 1656;
	private ChannAdapter selectAdapter;
	private MyHandler handler;
	private int scalX1 = 0, scalY1 = 0, leftWidth = 0, rightWidth = 0;
	/**
	 * Time of the last accepted tap, compared against the next tap to detect a double tap within
	 * 300 ms.
	 */
	private long timeTemp = 0;
	private DAO dao;
	/**
	 * Zero-based channel last tapped in the grid, or the channel shown in single-window mode; -1
	 * until the first tap. The pan-tilt commands are sent for this channel.
	 */
	private int selectChann = -1;
	/**
	 * True while one channel fills the whole video area; zoom, pan, snapshot, recording and
	 * pan-tilt only act in this state.
	 */
	private boolean singleWin = false;
	private MediaPlayer shootMP;
	/**
	 * Read by the channel adapter's click handler to decide whether an item pages by 4 or by 8;
	 * other values make item clicks do nothing.
	 */
	private int showPopChann = -1;
	/** 底部16个画面 */
	private LinearLayout sixTenBtnLin;
	private LinearLayout twentyFiveBtnLin,thirtySixBtnLin;
	/** 是否正在录像 */
	private boolean isRecording = false;
	/**
	 * The timer and task are created together in startTimeCount and dropped together in
	 * stopTimeCount, so a null timer means no recording clock is running.
	 */
	private Timer timer = null;
	private TimerTask task = null;
	/**
	 * Number of 100 ms ticks since recording started; the handler turns it into minutes, seconds
	 * and tenths.
	 */
	private long Count = 0;
	/**
	 * Initial delay in milliseconds before the first timer tick.
	 */
	private long TimerNuit = 60;
	/**
	 * Timer period in milliseconds, so each tick of Count is one tenth of a second.
	 */
	private long mileNuit = 100;
	/**
	 * Only this unit is handled; the tick conversion and text formatting are skipped for any other
	 * settingTimerNuit value.
	 */
	private int SETTING_100MILLISECOND_ID = 0;
	// 计时单位，目前只支持100毫秒一个单位
	private int settingTimerNuit = SETTING_100MILLISECOND_ID;
	/**
	 * Base file name of the current recording, shared by the .h264, .mp4 and .jpeg files and by
	 * the database entry.
	 */
	private String orginStreamName = "";
	/**
	 * Directory of the raw .h264 file, set when recording starts and read again when it stops.
	 */
	private String dirPath = "";
	/**
	 * Holds the last tick message; the timer thread replaces it on every tick before sending.
	 */
	private Message msg = null;
	/**
	 * Message code the recording timer posts every 100 ms.
	 */
	private static final int SECOND = 1990;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Display metrics are read before the layout is set because getThePressArea later needs
		// the full pixel width and height.
		super.onCreate(savedInstanceState);
		getplixes();
		setContentView(R.layout.localscreen_layout);
		// Widgets, the handler and the popups must exist before listeners are attached and before
		// the start-up thread posts to the handler.
		initToWedget();
		initToListener();
		// deviceModle must be a numeric string, because it is parsed as an int both for the
		// channel count and for the remote playback extras.
		Intent i = getIntent();
		deviceName = i.getStringExtra("deviceName");
		deviceId = i.getStringExtra("deviceId");
		deviceModle = i.getStringExtra("deviceModle");
		ifsnlogin = i.getBooleanExtra("snlogin", false);
		deviceIp = i.getStringExtra("deviceIp");
		dVersion = i.getStringExtra("deviceVersion");
		// A login by serial number exposes the remote-playback button and hides the snapshot,
		// pan-tilt and record buttons.
		if (ifsnlogin) {
			toRemote.setVisibility(View.VISIBLE);
			setRightHint();
		}
		// The relay preference is turned into the onlyRelay flag that createVideo passes to the
		// native player.
		boolean ifRelay = SystemConstants.application
				.getBooleanPreference("openRelay");
		if (ifRelay) {
			onlyRelay = 1;
		}
		// The first layout shows every channel at once, so currentWins starts equal to the channel
		// count; for example a 16-channel model opens as a 4x4 grid.
		totalChanns = createTotalChannel(deviceModle);
		currentWins = totalChanns;
		setshowBtn();

		// Global layout listeners fire on every layout pass, so these widths follow later size
		// changes too.
		ViewTreeObserver leftObs = leftLin.getViewTreeObserver();
		leftObs.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				leftWidth = leftLin.getWidth();
				System.out.println("leftWidth::"+leftWidth);
			}
		});
		ViewTreeObserver rightObs = rightLin.getViewTreeObserver();
		rightObs.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				rightWidth = rightLin.getWidth();
				System.out.println("rightWidth");
			}
		});
		// Each layout pass also resets firstWidth and firstHeight to the unzoomed size of the
		// video area.
		ViewTreeObserver obt = videoLin.getViewTreeObserver();
		obt.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				screenWidth = videoLin.getWidth();
				screenHeight = videoLin.getHeight();
				firstWidth = screenWidth;
				firstHeight = screenHeight;
			}
		});
		// Polls every 800 ms until the first layout has stored screenWidth, then hands the start
		// to the UI-thread handler. GLPlayView needs the measured size, and views must be created
		// on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (screenWidth == -1) {
					try {
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				System.out.println("start video ~~~");
				// The handler was created in initToWedget, which runs earlier in onCreate, so it
				// is set by the time this thread sends.
				Message m = new Message();
				m.what = STARTVIDEO;
				handler.sendMessage(m);
			}
		}).start();
	}
	/**
	 * Only passes the change on; nothing is re-measured here beyond what the layout listeners pick
	 * up.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);   
	}

	/**
	 * Releases the shutter-sound player that shootSound creates lazily.
	 */
	@Override
	protected void onDestroy() {
		if (shootMP != null) {
			shootMP.release();
			shootMP = null;
		}
		super.onDestroy();
	}
	/**
	 * 设置显示的按钮
	 */
	private void setshowBtn() {
		if (totalChanns==4 || totalChanns==8) {
			eightBtnLin.setVisibility(View.GONE);
			sixTenBtnLin.setVisibility(View.GONE);
			twentyFiveBtnLin.setVisibility(View.GONE);
			thirtySixBtnLin.setVisibility(View.GONE);
		} else if (totalChanns==9) {
			sixTenBtnLin.setVisibility(View.GONE);
			twentyFiveBtnLin.setVisibility(View.GONE);
			thirtySixBtnLin.setVisibility(View.GONE);
		} else if (totalChanns==16) {
			twentyFiveBtnLin.setVisibility(View.GONE);
			thirtySixBtnLin.setVisibility(View.GONE);
		}else if (totalChanns==25) {
			thirtySixBtnLin.setVisibility(View.GONE);
		}
	}

	/** 获取当前栈顶Activity的类名 */
	private String getTopActivity(Context context) {
		String topActivityClassName = null;
		android.app.ActivityManager activityManager = (android.app.ActivityManager) context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		List<android.app.ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			topActivityClassName = topActivity.getClassName().toString();
		}
		return topActivityClassName;
	}

	/**
	 * Plays the system camera-click sound only when the notification stream volume is not zero.
	 * The MediaPlayer is created on first use and reused for later snapshots.
	 */
	public void shootSound() {
		AudioManager meng = (AudioManager) getSystemService(AUDIO_SERVICE);
		int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		meng.setMode(AudioManager.MODE_NORMAL);
		if (volume != 0) {
			if (shootMP == null)
				shootMP = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
			if (shootMP != null)
				shootMP.start();
		}
	}

	/**
	 * 获取字符串资源
	 * 
	 */
	private String getStringResouce(int id) {
		return getResources().getString(id);
	}

	/**
	 * 创建视频显示
	 */
	private GLPlayView createVideo(int streamId, int playId, int channelId) {
		System.out.println("create video");
		GLPlayView view = new GLPlayView(getApplication(), playId, screenWidth,
				screenHeight, handler, deviceId);
		view.getHolder().addCallback(this);
		mPlayer = new NativeMediaPlayer(handler);
		mPlayer.NativeCreateMediaPlayer(view, 2, "1",
				SystemConstants.application.getPreference("p2pIp"), deviceId,
				channelId, playId, streamId, 0, "1", "1", 0, deviceIp,
				onlyRelay, dVersion);
		NativeMediaPlayer.JniGetP2PData(playId);
		NativeMediaPlayer.JniVideoPlay(playId);
		view.setOnTouchListener(this);
		return view;
	}

	/**
	 * 注册监听事件
	 */
	private void initToListener() {
		nvrReturn.setOnClickListener(this);
		fourChann.setOnClickListener(this);
		eightChann.setOnClickListener(this);
		totalChann.setOnClickListener(this);
		nvrCamera.setOnClickListener(this);
		nvrPtz.setOnClickListener(this);
		nvrRecord.setOnClickListener(this);
		enlage.setOnTouchListener(this);
		ensmall.setOnTouchListener(this);
		turnUp.setOnTouchListener(this);
		turnDown.setOnTouchListener(this);
		turnLeft.setOnTouchListener(this);
		turnRight.setOnTouchListener(this);
		proLin.setOnTouchListener(this);
		toRemote.setOnClickListener(this);
		twentyFiveChann.setOnClickListener(this);
		thirtySixChann.setOnClickListener(this);
	}

	/**
	 * 视图控件实例化
	 */
	private void initToWedget() {
		videoLin = (LinearLayout) findViewById(R.id.videoLin);
		handler = new MyHandler(Looper.myLooper());
		nvrReturn = (ImageView) findViewById(R.id.nvr_return);
		fourChann = (ImageView) findViewById(R.id.nvr_foure);
		eightChann = (ImageView) findViewById(R.id.nvr_eight);
		totalChann = (ImageView) findViewById(R.id.nvr_more);
		thirtySixChann = (ImageView) findViewById(R.id.nvr_thirty_six);
		leftLin = (LinearLayout) findViewById(R.id.leftLin);
		rightLin = (LinearLayout) findViewById(R.id.rightLin);
		proLin = (LinearLayout) findViewById(R.id.proLin);
		videoFra = (FrameLayout) findViewById(R.id.videoFra);
		forBtnLin = (LinearLayout) findViewById(R.id.forBtnLin);
		eightBtnLin = (LinearLayout) findViewById(R.id.eightBtnLin);
		nvrCamera = (ImageView) findViewById(R.id.nvr_camera);
		nvrPtz = (ImageView) findViewById(R.id.nvr_ptz);
		nvrRecord = (ImageView) findViewById(R.id.nvr_record);
		// Building the popups also assigns the fields they contain (channList, topImage,
		// recordTime and the pan-tilt buttons), so these calls must come before initToListener.
		channPop = getChannSelect();
		dao = new DAO(this);
		recordPop = getTopWindow();
		ptzPop = getPTZControl();
		toRemote = (ImageView) findViewById(R.id.newToRemote);
		twentyFiveChann = (ImageView) findViewById(R.id.nvr_twenty_five);
		// 底部25个画面的LL
		twentyFiveBtnLin = (LinearLayout) findViewById(R.id.nvrTwentyFiveLin);
		//底部16个画面的LL
		sixTenBtnLin = (LinearLayout) findViewById(R.id.nvrmoreLin);
		//36个画面的LL
		thirtySixBtnLin = (LinearLayout)findViewById(R.id.nvrThirtySixLin);
	}

	/**
	 * Puts every grid-size button back to the normal background before a different size is
	 * highlighted.
	 */
	private void setBtnBgNomal() {
		forBtnLin.setBackgroundColor(Color.parseColor("#1e282d"));
		eightBtnLin.setBackgroundColor(Color.parseColor("#1e282d"));
		twentyFiveBtnLin.setBackgroundColor(Color.parseColor("#1e282d"));
		sixTenBtnLin.setBackgroundColor(Color.parseColor("#1e282d"));
		thirtySixBtnLin.setBackgroundColor(Color.parseColor("#1e282d"));
	}

	/**
	 * Highlights the button that matches the shown grid size; 1 (single window) or 8 match no
	 * button, so nothing is highlighted.
	 */
	private void setSelectBtnBg(int currWin) {
		if (currWin == 4) {
			forBtnLin.setBackgroundColor(Color.parseColor("#171E23"));
		} else if (currWin == 9) {
			eightBtnLin.setBackgroundColor(Color.parseColor("#171E23"));
		} else if (currWin == 16) {
			sixTenBtnLin.setBackgroundColor(Color.parseColor("#171E23"));
		}else if (currWin == 25) {
			twentyFiveBtnLin.setBackgroundColor(Color.parseColor("#171E23"));
		} else if (currWin==36) {
			thirtySixBtnLin.setBackgroundColor(Color.parseColor("#171E23"));
		}
	}

	/**
	 * Shown on entering single-window mode; snapshot and record stay hidden for a serial-number
	 * login, but pan-tilt is always shown.
	 */
	private void setRightNomal() {
		if (!ifsnlogin) {
			nvrCamera.setVisibility(View.VISIBLE);
			nvrRecord.setVisibility(View.VISIBLE);
		}
		nvrPtz.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the single-window-only buttons; every path that returns to a grid calls it.
	 */
	private void setRightHint() {
		nvrCamera.setVisibility(View.GONE);
		nvrPtz.setVisibility(View.GONE);
		nvrRecord.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaving the screen dismisses the popups, ends any recording so its file is converted,
		// and asks the native side to close the player with the full channel count. isclose is set
		// first so the closing failure message is not reported as an error.
		case R.id.nvr_return:
			if (channPop != null && channPop.isShowing())
				channPop.dismiss();
			if (ptzPop != null && ptzPop.isShowing())
				ptzPop.dismiss();
			if (isRecording) {
				isRecording = false;
				nvrRecord.setImageResource(R.drawable.btn_nvr_record_nor_);
				stopRecod();
			}
			if (isPlayer || isConnecting) {
				isclose = true;
				NativeMediaPlayer.JniCloseVideoPlayer(1, totalChanns);
			}
			finish();
			break;
		// Switching grids from single-window mode first ends recording and draws the full unzoomed
		// frame. Then, only if the size actually changes, it shows four cells starting from
		// channel 0. With no playback nothing happens.
		case R.id.nvr_foure:
			if (isPlayer) {
				if (singleWin) {
					if (isRecording) {
						isRecording = false;
						nvrRecord
								.setImageResource(R.drawable.btn_nvr_record_nor_);
						stopRecod();
					}
					firstWidth = screenWidth;
					firstHeight = screenHeight;
					GLRenderer.renderVideo(1, 0, 0, firstWidth, firstHeight);
					NativeMediaPlayer.drawFrame(video);
					singleWin = false;
				}
				if (currentWins != 4) {
					setBtnBgNomal();
					setRightHint();
					currentWins = 4;
					startChannel = 0;
					NativeMediaPlayer.JniChangeChannShow(1, currentWins, startChannel);
					forBtnLin.setBackgroundColor(Color.parseColor("#171E23"));
				}
			}
			break;
		// Same sequence as the four-window button, but for a 3x3 grid.
		case R.id.nvr_eight:
			if (isPlayer) {
				if (singleWin) {
					if (isRecording) {
						isRecording = false;
						nvrRecord
								.setImageResource(R.drawable.btn_nvr_record_nor_);
						stopRecod();
					}
					firstWidth = screenWidth;
					firstHeight = screenHeight;
					GLRenderer.renderVideo(1, 0, 0, firstWidth, firstHeight);
					NativeMediaPlayer.drawFrame(video);
					singleWin = false;
				}
				if (currentWins != 9) {
					setBtnBgNomal();
					setRightHint();
					currentWins = 9;
					startChannel = 0;
					NativeMediaPlayer.JniChangeChannShow(1, currentWins, startChannel);
					eightBtnLin.setBackgroundColor(Color.parseColor("#171E23"));
				}
			}
			break;
		// Unlike the four and nine buttons, the size check is part of the outer condition, so a
		// press while 16 cells are already shown skips the single-window reset as well.
		case R.id.nvr_more:
			if (isPlayer && currentWins != 16) {
				if (singleWin) {
					if (isRecording) {
						isRecording = false;
						nvrRecord.setImageResource(R.drawable.btn_nvr_record_nor_);
						stopRecod();
					}
					firstWidth = screenWidth;
					firstHeight = screenHeight;
					GLRenderer.renderVideo(1, 0, 0, firstWidth, firstHeight);
					NativeMediaPlayer.drawFrame(video);
					singleWin = false;
				}
				setBtnBgNomal();
				setRightHint();
				currentWins = 16;
				startChannel = 0;
				NativeMediaPlayer.JniChangeChannShow(1, currentWins, startChannel);
				sixTenBtnLin.setBackgroundColor(Color.parseColor("#171E23"));
			}
			break;
		// Same sequence for a 5x5 grid; the right-side buttons are hidden after currentWins is
		// set, which has the same effect as the other order.
		case R.id.nvr_twenty_five:
			if (isPlayer && currentWins != 25) {
				if (singleWin) {
					if (isRecording) {
						isRecording = false;
						nvrRecord
								.setImageResource(R.drawable.btn_nvr_record_nor_);
						stopRecod();
					}
					firstWidth = screenWidth;
					firstHeight = screenHeight;
					GLRenderer.renderVideo(1, 0, 0, firstWidth, firstHeight);
					NativeMediaPlayer.drawFrame(video);
					singleWin = false;
				}
				setBtnBgNomal();
				currentWins = 25;
				setRightHint();
				startChannel = 0;
				NativeMediaPlayer.JniChangeChannShow(1, currentWins, startChannel);
				twentyFiveBtnLin.setBackgroundColor(Color.parseColor("#171E23"));
			}
			break;
		// Same sequence for a 6x6 grid starting at channel 0.
		case R.id.nvr_thirty_six:
			if (isPlayer && currentWins!=36) {
				if (singleWin) {
					if (isRecording) {
						isRecording = false;
						nvrRecord
								.setImageResource(R.drawable.btn_nvr_record_nor_);
						stopRecod();
					}
					firstWidth = screenWidth;
					firstHeight = screenHeight;
					GLRenderer.renderVideo(1, 0, 0, firstWidth, firstHeight);
					NativeMediaPlayer.drawFrame(video);
					singleWin = false;
				}
				setBtnBgNomal();
				currentWins = 36;
				setRightHint();
				startChannel = 0;
				NativeMediaPlayer.JniChangeChannShow(1, currentWins, startChannel);
				thirtySixBtnLin.setBackgroundColor(Color.parseColor("#171E23"));
			}
			break;
		/** 跳转遥控回看 */
		case R.id.newToRemote:
			if (channPop != null && channPop.isShowing())
				channPop.dismiss();
			if (ptzPop != null && ptzPop.isShowing())
				ptzPop.dismiss();
			if (isPlayer || isConnecting) {
				isclose = true;
				NativeMediaPlayer.JniCloseVideoPlayer(1, totalChanns);
			}
			if (isRecording) {
				isRecording = false;
				nvrRecord.setImageResource(R.drawable.btn_nvr_record_nor_);
				stopRecod();
			}
			Intent i = new Intent(this, RecodVideoPlayerActivity.class);
			i.putExtra("deviceName", deviceName);
			i.putExtra("deviceId", deviceId);
			i.putExtra("snlogin", true);
			i.putExtra("channels", Integer.parseInt(deviceModle));
			i.putExtra("deviceIp", deviceIp);
			i.putExtra("deviceVersion", dVersion);
			startActivity(i);
			finish();
			break;
		// The pan-tilt popup toggles only in single-window mode and is placed at the top right,
		// shifted by the width of the right-side panel.
		case R.id.nvr_ptz:
			if (singleWin) {
				if (ptzPop.isShowing())
					ptzPop.dismiss();
				else {
					ptzPop.showAtLocation(videoLin, Gravity.TOP
							| Gravity.RIGHT, rightWidth, 0);
				}
			}
			break;
		// Fast double clicks are dropped. The business flags cutPage and cutWin (window 1) are
		// set, and a frame is drawn so a snapshot can be taken. The pressed icon stays until the
		// handler's 1015 or 1016 case restores it and shows the result.
		case R.id.nvr_camera:
			if (!ButtonUtil.isFastDoubleClick(R.id.nvr_camera)) {
				if (singleWin) {
					SystemConstants.application.saveBusinessDate("cutPage", true);//表明要切图
					SystemConstants.application.saveBusinessDate("cutWin", 1);
					NativeMediaPlayer.drawFrame(video);
					nvrCamera.setImageResource(R.drawable.btn_nvr_camera_down_);
				}
			}
			break;
		// Toggles recording in single-window mode only, with a toast and icon change each way;
		// fast repeated clicks are dropped.
		case R.id.nvr_record:
			if (!ButtonUtil.isFastDoubleClick(R.id.nvr_record)) {
				if (singleWin) {
					if (isRecording) {
						isRecording = false;
						ToastUtils.showToast(this, getStringResouce(R.string.stopRecord), 0);
						nvrRecord.setImageResource(R.drawable.btn_nvr_record_nor_);
						stopRecod();
					} else {
						isRecording = true;
						ToastUtils.showToast(this, getStringResouce(R.string.beginRecord), 0);
						nvrRecord.setImageResource(R.drawable.btn_nvr_record_down_);
						startRecord();
					}
				}
			}
			break;
		}
	}

	/**
	 * 停止录像
	 */
	private void stopRecod() {
		stopTimeCount();
		NativeMediaPlayer.JniVideoPlayerStopRecord(1);
		final String dPath = Environment.getExternalStorageDirectory()
				.getPath() + "/p2p/video/";
		final String imgPath = Environment.getExternalStorageDirectory()
				.getPath() + "/p2p/image/";
		final String h264 = Environment.getExternalStorageDirectory().getPath()
				+ "/p2p/h264/";
		// Only the video directory is created here; the image and h264 directories are created
		// elsewhere.
		FileUtil.getDir(dPath);
		if (recordPop != null && recordPop.isShowing())
			recordPop.dismiss();
		final String srcDir = dirPath;
		final String streamName = orginStreamName;
		// 第二个参数，就是要转出来的MP4文件
		new Thread((new Runnable() {
			public void run() {
				// The conversion runs off the UI thread and uses the dirPath and orginStreamName
				// values taken when stopping. A negative result deletes the
				// thumbnail jpeg, the raw h264 file and the database image entry for that name.
				int result = NativeMediaPlayer.JniToMp4File(srcDir
						+ streamName + ".h264", dPath + streamName
						+ ".mp4", 1);
				// On failure, the paths must use the same base name that startRecord gave to both
				// the thumbnail and the raw stream.
				if (result < 0) {
					File file = new File(imgPath + streamName + ".jpeg");
					File file1 = new File(h264 + streamName + ".h264");
					if (file.exists()) {
						file.delete();
					}
					if (file1.exists()) {
						file1.delete();
					}
					dao.deleteImage(streamName);
				}
			}
		})).start();
	}

	/**
	 * 停止计时器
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

	// 获取当前的时间
	public String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		String time = String.valueOf(c.get(Calendar.YEAR)) + "-"
				+ formatTime(c.get(Calendar.MONTH) + 1) + "-"
				+ formatTime(c.get(Calendar.DAY_OF_MONTH)) + "!"
				+ formatTime(c.get(Calendar.HOUR_OF_DAY)) + ","
				+ formatTime(c.get(Calendar.MINUTE)) + ","
				+ formatTime(c.get(Calendar.SECOND));
		return time;
	}

	/**
	 * Pads values below 10 with a leading zero: 7 gives "07", 12 stays "12". Negative input would
	 * only be prefixed, but calendar fields are never negative.
	 */
	private String formatTime(int t) {
		return t >= 10 ? "" + t : "0" + t;
	}

	/**
	 * 开始录像
	 */
	private void startRecord() {
		dirPath = Environment.getExternalStorageDirectory().getPath()
				+ "/p2p/h264/";
		FileUtil.getDir(dirPath);
		orginStreamName = "thum_" + getCurrentTime();
		SystemConstants.application.saveBusinessDate("thumbName",
				orginStreamName);
		SystemConstants.application.saveBusinessDate("thubmills", true);
		SystemConstants.application.saveBusinessDate("cutWin", 1);
		NativeMediaPlayer.drawFrame(video);
		NativeMediaPlayer.JniVideoPlayerStartRecord(1, dirPath
				+ orginStreamName + ".h264");
		// 录像开始计时的方法
		startTimeCount();
		recordPop.showAtLocation(videoLin, Gravity.TOP | Gravity.CENTER,
				0, 40);
	}

	/**
	 * 开始计时
	 */
	private void startTimeCount() {
		if (timer == null) {
			if (task == null) {
				task = new TimerTask() {
					@Override
					public void run() {
						// Each tick sends a fresh Message: the first is built directly, later ones
						// come from the pool. A Message cannot be sent twice, so one instance is
						// never reused.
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
	 * Reads the whole display in pixels; getThePressArea divides these values, not the measured
	 * video area, into cells.
	 */
	private void getplixes() {
		DisplayMetrics dm1 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm1);
		// 得到屏幕的宽度和高度
		Width = dm1.widthPixels;
		Height = dm1.heightPixels;
	}

	/**
	 * 通过型号决定通道数量
	 */
	private int createTotalChannel(String deviceModle) {
		int modle = Integer.parseInt(deviceModle);
		int chann = -1;
		if ((modle > 2000 && modle < 2101)
				|| (modle > 4000 && modle < 4101)) {
			chann = 4;
		} else if ((modle > 2100 && modle < 2201)
				|| (modle > 4100 && modle < 4201)) {
			chann = 8;
		} else if ((modle > 2200 && modle < 2301)
				|| (modle > 4200 && modle < 4301)) {
			chann = 16;
		} else if (modle > 2300 && modle < 2401) {
			chann = 24;
		} else if ((modle > 2400 && modle < 2501)
				|| (modle > 4400 && modle < 4501)) {
			chann = 32;
		} else if ((modle > 4500 && modle < 4601)
				|| (modle > 4300 && modle < 4401)) {
			chann = 25;
		} else if (modle > 4600 && modle < 4701) {
			chann = 9;
		} else if (modle > 4700 && modle < 4801) {
			chann = 36;
		} else if (modle > 4800 && modle < 4901) {
			chann = 64;
		} else {
			chann = 4;
		}
		return chann;
	}

	/**
	 * The surface callbacks do nothing; rendering is driven by drawFrame calls and
	 * GLRenderer.renderVideo instead.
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
	 * Same cleanup as the return button (popups, recording, native close with isclose set) before
	 * the default back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (channPop != null && channPop.isShowing())
			channPop.dismiss();
		if (ptzPop != null && ptzPop.isShowing())
			ptzPop.dismiss();
		if (isRecording) {
			isRecording = false;
			nvrRecord.setImageResource(R.drawable.btn_nvr_record_nor_);
			stopRecod();
		}
		if (isPlayer || isConnecting) {
			isclose = true;
			NativeMediaPlayer.JniCloseVideoPlayer(1, totalChanns);
		}
		super.onBackPressed();
	}

	/**
	 * Builds the channel page list popup, full height and as wide as its content, and keeps a
	 * reference to its ListView. A background drawable is set together with outside touchable so a
	 * tap outside the popup dismisses it.
	 */
	private PopupWindow getChannSelect() {
		View channView = LayoutInflater.from(this).inflate(
				R.layout.channselect_pop, null);
		PopupWindow popup = new PopupWindow(channView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		channList = (ListView) channView.findViewById(R.id.channSlect);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		return popup;
	}
	/**
	 * Builds the recording indicator. It is not dismissed by outside touches, so it stays up until
	 * stopRecod dismisses it. The record tag starts blinking as soon as the popup is built.
	 */
	private PopupWindow getTopWindow() {
		View channView = LayoutInflater.from(this).inflate(
				R.layout.new_muilt_record_pop, null);
		PopupWindow popup = new PopupWindow(channView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		topImage = (ImageView) channView.findViewById(R.id.recordTag);
		recordTime = (TextView) channView.findViewById(R.id.recordTime);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(false);
		setFlickerAnimation(topImage);
		return popup;
	}
	/**
	 * Fades from fully opaque to transparent over 800 ms and back again forever, so one full blink
	 * takes 1.6 s.
	 */
	private void setFlickerAnimation(ImageView imageView) {
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(800);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		imageView.setAnimation(animation);
	}
	private ListView channList;
	/**
	 * Receives both the native player's events and this activity's own STARTVIDEO and SECOND
	 * messages on the UI thread, so widgets can be touched directly here.
	 */
	class MyHandler extends Handler {

		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Snapshot succeeded: the shutter sound plays, the ImageInfo from the native side gets
			// the device name and is stored, and the camera icon is restored.
			case 1015:
				shootSound();
				ImageInfo info = (ImageInfo) msg.obj;
				info.setdName(deviceName);
				dao.addImage(info);
				nvrCamera.setImageResource(R.drawable.btn_nvr_camera_nor_);
				ToastUtils.showToast(LocalScreenMuiltActivity.this,
						getStringResouce(R.string.cutSucc), 0);
				break;
			// Snapshot failed: the icon is restored and a failure toast shown; nothing is stored.
			case 1016:
				nvrCamera.setImageResource(R.drawable.btn_nvr_camera_nor_);
				ToastUtils.showToast(LocalScreenMuiltActivity.this,
						getStringResouce(R.string.cutFaile), 0);
				break;
			// Buffering popups are shown or hidden only once decoding has started, so buffering
			// during the initial connection shows nothing.
			case 1127:
				System.out.println("buffering start......................");
				if (isPlayer) {
					showBufferPop(videoLin);
				}
				break;
			case 1128:
				System.out.println("buffering end......................");
				if (isPlayer) {
					dissMissBufferPop();
				}
				break;
			// On connection, the grid shows every channel from channel 0, unless the user already
			// switched to a single window.
			case 1413:
				System.out.println("连接设备成功");
				if (!singleWin)
					NativeMediaPlayer.JniChangeChannShow(1, totalChanns, 0);
				break;
			// Decoding works: the GL view is added to the frame only now, the connecting state
			// ends and the progress layout is hidden.
			case 1550:
				setSelectBtnBg(currentWins);
				videoFra.addView(video);
				isPlayer = true;
				isConnecting = false;
				proLin.setVisibility(View.GONE);
				System.out.println("~~LocalScreenMuiltActivity~~" + "decodesuccess");
				break;
			// Playback ended or failed: recording is stopped first so its file is converted. When
			// the user did not ask to close, the native player is closed, a failure toast is shown
			// and the view removed. An expected close only clears isclose, ready for the next
			// time.
			case 1551:
				if (isRecording) {
					isRecording = false;
					nvrRecord.setImageResource(R.drawable.btn_nvr_record_nor_);
					stopRecod();
				}
				isPlayer = false;
				isConnecting = false;
				if (!isclose) {
					NativeMediaPlayer.JniCloseVideoPlayer(1, totalChanns);
					ToastUtils.showToast(
							LocalScreenMuiltActivity.this,
							getStringResouce(R.string.new_muilt_conndevice_failure),
							0);
					videoFra.removeView(video);
				} else
					isclose = false;
				setBtnBgNomal();
				System.out.println("~~LocalScreenMuiltActivity~~" + "connfailed");
				proLin.setVisibility(View.GONE);
				break;
			// Runs on the UI thread after the video area has been measured; isConnecting lets the
			// exit paths close a player that has not yet decoded.
			case STARTVIDEO:
				isConnecting = true;
				video = createVideo(2, 1, totalChanns);
				break;
			// Stream change failures are reported only in single-window mode and only while this
			// activity is on top of its task.
			case 1924:
				boolean isChecking = getTopActivity(getApplicationContext()).equals(
						"com.xc.hdscreen.ui.LocalScreenMuiltActivity");
				if (isChecking && singleWin)
					ToastUtils.showToast(LocalScreenMuiltActivity.this,
							getStringResouce(R.string.changeStreamFailed), 0);
				break;
			// Stores the ImageInfo sent by the native side under this device's name, with no toast
			// or icon change.
			case 1932:
				ImageInfo image = (ImageInfo) msg.obj;
				image.setdName(deviceName);
				dao.addImage(image);
				System.out.println("ipc录像抓图成功");
				break;
			// Turns tenths into time text. For example Count 1234 gives totalSec 123 and yunshu 4,
			// so mai 2 and sec 3, shown as "02:03:4".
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
						recordTime.setText(String.format("%1$02d:%2$02d:%3$d", mai, sec, yunshu));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Recording stops on its own when the text reaches 59:58, which is after 35880
				// ticks of 100 ms.
				if (recordTime.getText().toString().startsWith("59:58")) {
					ToastUtils.showToast(LocalScreenMuiltActivity.this, getResources()
							.getString(R.string.stopRecord), 0);
					isRecording = false;
					nvrRecord.setImageResource(R.drawable.btn_nvr_record_nor_);
					stopRecod();
				}
				break;
			}
		}
	}

	/**
	 * 通道选择列表适配器
	 * 
	 */
	class ChannAdapter extends BaseAdapter {
		private int currChann;
		private int allChanns;
		private int totalItems;

		private ChannAdapter(int currChann, int allChanns) {
			if (allChanns % currChann != 0)
				totalItems = allChanns / currChann + 1;
			else
				totalItems = allChanns / currChann;
			this.currChann = currChann;
			this.allChanns = allChanns;
		}

		@Override
		public int getCount() {
			return totalItems;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(LocalScreenMuiltActivity.this)
						.inflate(R.layout.channel_select_item, null);
				holder.channItem = (TextView) convertView
						.findViewById(R.id.channelItem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The last page is shifted back so it stays full: with 10 channels in pages of 4,
			// position 2 would end at 12, so its label becomes "CH 7-10". The other positions read
			// "CH 1-4" and "CH 5-8".
			String text = "";
			if (currChann * position + currChann > allChanns)
				text = "CH " + (allChanns - currChann + 1) + "-" + allChanns;
			else
				text = "CH " + (currChann * position + 1) + "-"
						+ (currChann * position + currChann);
			holder.channItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking a page shows it and clamps the start so the page never runs past the
					// last channel. With totalChanns 10 and pages of 4, position 1 starts at 4,
					// while position 2 gives 9+4 = 13 > 10 and starts at 6. The group's button
					// background is then reset.
					if (showPopChann == 4) {
						currentWins = 4;
						if ((position * currentWins + 1) + 4 > totalChanns) {
							startChannel = totalChanns - 4;
						} else
							startChannel = position * currentWins;
						NativeMediaPlayer.JniChangeChannShow(1, currentWins, startChannel);
						channPop.dismiss();
						forBtnLin.setBackgroundColor(Color.parseColor("#1e282d"));
					} else if (showPopChann == 8) {
						currentWins = 8;
						if ((position * currentWins + 1) + 8 > totalChanns) {
							startChannel = totalChanns - 8;
						} else
							startChannel = position * currentWins;
						NativeMediaPlayer.JniChangeChannShow(1, currentWins,
								startChannel);
						channPop.dismiss();
						eightBtnLin.setBackgroundColor(Color.parseColor("#1e282d"));
					}
				}
			});
			holder.channItem.setText(text);
			return convertView;
		}

		class ViewHolder {
			TextView channItem;
		}
	}

	/**
	 * The six pan-tilt buttons are found inside this popup's layout, which is why the popup must
	 * be built before initToListener adds their touch listeners.
	 */
	@SuppressLint("InlinedApi")
	private PopupWindow getPTZControl() {
		View channView = LayoutInflater.from(this).inflate(
				R.layout.muilt_ptz_pop, null);
		PopupWindow popup = new PopupWindow(channView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		enlage = (Button) channView.findViewById(R.id.enlarge);
		ensmall = (Button) channView.findViewById(R.id.norrow);
		turnUp = (Button) channView.findViewById(R.id.turnTop);
		turnDown = (Button) channView.findViewById(R.id.trunDowm);
		turnLeft = (Button) channView.findViewById(R.id.trunLeft);
		turnRight = (Button) channView.findViewById(R.id.trunRight);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(false);
		return popup;
	}

	/**
	 * scalX0 and scalY0 hold the first finger's down point. X0 and Y0 hold the signed finger
	 * spread, and minscalX and minscalY the smaller of the two fingers' coordinates. X and Y are
	 * the render offsets, zero or negative. firstWidth and firstHeight are the rendered frame
	 * size, kept between the video area size and twice that size.
	 */
	private int scalX0 = 0, scalY0 = 0, X0 = 0, X1 = 0, Y0 = 0, Y1 = 0;
	private int minscalX = 0, minscalY = 0, X = 0, Y = 0;
	private int firstWidth = 0, firstHeight = 0;
	/**
	 * Set when a second finger touches, so the following up event is not treated as a tap or
	 * swipe.
	 */
	private boolean muiltTouch = false;
	//记录下进入单页面前的页码
	private int orginWins = 1,orginStarts = 0;
	private String deviceIp = "";
	private int onlyRelay = 0;
	private String dVersion = "";
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the video or progress layout drive selection, zoom and swipes. Any other view
		// reaching here is a pan-tilt button.
		if (v == video || v == proLin) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// 第一个点被按下
			case MotionEvent.ACTION_DOWN:
				// Any new touch on the video closes the channel page popup and clears the button
				// highlight.
				if (channPop != null && channPop.isShowing()) {
					channPop.dismiss();
					setBtnBgNomal();
				}
				scalX0 = Math.abs((int) event.getX());
				scalY0 = Math.abs((int) event.getY());
				break;
			// 多个手指按下
			case MotionEvent.ACTION_POINTER_DOWN:
				X0 = Math.abs((int) event.getX(1))
						- Math.abs((int) event.getX(0));
				Y0 = Math.abs((int) event.getY(1))
						- Math.abs((int) event.getY(0));
				minscalX = getMinData(Math.abs((int) event.getX(1)),
						Math.abs((int) event.getX(0)));
				minscalY = getMinData(Math.abs((int) event.getY(1)),
						Math.abs((int) event.getY(0)));
				muiltTouch = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// Zoom follows the axis whose finger spread changed more since the previous move
				// event. X0 and Y0 are updated each time, so every move event applies only its own
				// change.
				if (event.getPointerCount() == 2) {
					X1 = Math.abs((int) event.getX(1))
							- Math.abs((int) event.getX(0));
					Y1 = Math.abs((int) event.getY(1))
							- Math.abs((int) event.getY(0));
					int tempX = Math.abs(X1) - Math.abs(X0);
					int tempY = Math.abs(Y1) - Math.abs(Y0);
					X0 = X1;
					Y0 = Y1;
					if (Math.abs(tempX) > Math.abs(tempY)) {
						// Pinch zoom: tempX is how much the gap between the two fingers changed
						// horizontally since the previous move event. scalX equals |tempX| in
						// integer math, and scalY keeps the screen aspect. Example: tempX = 120 on
						// a 1600x900 area gives scalX 120 and scalY 67.5.
						float scalX = (int) screenWidth * (int) Math.abs(tempX)
								/ screenWidth;
						float scalY = screenHeight * scalX / screenWidth;
						// Pinching in shrinks toward the unzoomed size. Once a step would reach or
						// pass it, size and offsets snap back to the exact video area and zero,
						// and redraw at once.
						if (tempX < 0) {
							if (firstWidth == screenWidth) {// 不处理
								break;
							} else if (firstWidth - (int) scalX < screenWidth
									|| firstWidth - (int) scalX == screenWidth) {
								firstWidth = screenWidth;
								X = 0;
								firstHeight = screenHeight;
								Y = 0;
								reSetView();
								break;
							} else {
								firstWidth = firstWidth - (int) scalX;
								X = -(Math.abs(X) - (int) ((minscalX + X0 / 2)
										* scalX / screenWidth));
								if (firstHeight == screenHeight) {
									DebugUtil.d("~~narrow X","firstHeight==screenHeight");
									break;
								} else if (firstHeight - (int) scalY < screenHeight
										|| firstHeight - (int) scalY == screenHeight) {
									firstHeight = screenHeight;
									Y = 0;
									X = 0;
									firstWidth = screenWidth;
									reSetView();
									break;
								} else {
									firstHeight = firstHeight - (int) scalY;
									Y = -(Math
											.abs(Y)
											- (int) ((screenHeight - (minscalY + Y0 / 2)) * scalY / screenHeight));
								}
							}
						} else if (tempX > 0) {
							// Spreading grows the frame up to twice the video area. The offset
							// grows in proportion to where the pinch centre lies, so the zoom
							// stays roughly centred there. If the step would overshoot, both sizes
							// are set to exactly double and the offsets take the remaining amount.
							if (firstWidth == screenWidth * 2) {// 不处理
								break;
							} else if ((firstWidth + scalX) > (screenWidth * 2)) {
								X = -(Math.abs(X) + (screenWidth * 2 - firstWidth)
										* (minscalX + X0 / 2) / screenWidth);
								firstWidth = screenWidth * 2;
								Y = -(Math
										.abs(Y)
										+ (2 * screenHeight - firstHeight)
										* (screenHeight - (minscalY + Y0 / 2)) / screenHeight);
								firstHeight = 2 * screenHeight;
								reSetView();
								break;
							} else {
								firstWidth = firstWidth + (int) scalX;
								X = -(Math.abs(X) + (int) ((minscalX + X0 / 2)
										* scalX / screenWidth));
								if (firstHeight == (screenHeight * 2))
									break;// 不处理
								else if (firstHeight + (int) scalY > screenHeight * 2) {
									Y = -(Math.abs(Y) + (screenHeight * 2 - firstHeight)
											* (screenHeight - (minscalY + Y0 / 2)) / screenHeight);
									firstHeight = screenHeight * 2;
									X = -(Math.abs(X) + (screenWidth * 2 - firstWidth)
											* (minscalX + X0 / 2) / screenWidth);
									firstWidth = screenWidth * 2;
									reSetView();
									break;
								} else {
									Y = -(Math.abs(Y) + (int) (scalY)
											* (screenHeight - (minscalY + Y0 / 2)) / screenHeight);
									firstHeight = firstHeight + (int) scalY;
								}
							}
						}
					} else if (Math.abs(tempX) < Math.abs(tempY)) {
						float scalY = (int) screenHeight * (int) Math.abs(tempY)
								/ screenHeight;
						float scalX = screenWidth * scalY / screenHeight;
						if (tempY < 0) {// 缩小
							if (firstWidth == screenWidth) {// 不处理
								break;
							} else if (firstWidth - (int) scalX < screenWidth
									|| firstWidth - (int) scalX == screenWidth) {
								firstWidth = screenWidth;
								X = 0;
								Y = 0;
								firstHeight = screenHeight;
								reSetView();
								break;
							} else {
								firstWidth = firstWidth - (int) scalX;
								X = -(Math.abs(X) - (int) ((minscalX + X0 / 2)
										* scalX / screenWidth));
								if (firstHeight == screenHeight)
									break;// 不处理
								else if (firstHeight - (int) scalY < (screenHeight)
										|| firstHeight - (int) scalY == (screenHeight)) {
									firstHeight = screenHeight;
									Y = 0;
									X = 0;
									firstWidth = screenWidth;
									reSetView();
									break;
								} else {
									firstHeight = firstHeight - (int) scalY;
									Y = -(Math
											.abs(Y)
											- (int) ((screenHeight - (minscalY + Y0 / 2)) * scalY) / screenHeight);
									DebugUtil.d("Y_YNarrow",Y+"");
								}
							}
						} else if (tempY > 0) {// 放大
							if (firstWidth == (screenWidth * 2))
								break;// 不处理
							else if ((firstWidth + scalX) > (screenWidth * 2)) {
								X = -(Math.abs(X) + (screenWidth * 2 - firstWidth)
										* (minscalX + X0 / 2) / screenWidth);
								firstWidth = screenWidth * 2;

								Y = -(Math
										.abs(Y)
										+ (2 * screenHeight - firstHeight)
										* (screenHeight - (minscalY + Y0 / 2)) / screenHeight);
								firstHeight = 2 * screenHeight;
								reSetView();
								break;
							} else {
								firstWidth = firstWidth + (int) scalX;
								X = -(Math.abs(X) + (int) ((minscalX + X0 / 2)
										* scalX) / screenWidth);
								if (firstHeight == (screenHeight * 2))
									break;// 不处理
								else if ((firstHeight + (int) scalY) > (screenHeight * 2)
										|| (firstHeight + (int) scalY) == (screenHeight * 2)) {
									Y = -(Math.abs(Y) + (screenHeight * 2 - firstHeight)
											* (screenHeight - (minscalY + Y0 / 2)) / screenHeight);
									firstHeight = screenHeight * 2;
									X = -(Math.abs(X) + (screenWidth * 2 - firstWidth)
											* (minscalX + X0 / 2) / screenWidth);
									firstWidth = screenWidth * 2;
									reSetView();
									break;
								} else {
									Y = -(Math.abs(Y) + (int) ((screenHeight - (minscalY + Y0 / 2))
											* scalY) / screenHeight);
									firstHeight = firstHeight + (int) scalY;
								}
							}
						}
					}
					// Redraws after a zoom step; reSetView only renders in single-window mode, so
					// pinching on the grid changes the stored sizes but draws nothing.
					reSetView();					
				}
				break;
			// 有一个手指抬起 放大完成
			case MotionEvent.ACTION_UP:
				scalX1 = (int) Math.abs((int) event.getX());
				scalY1 = (int) Math.abs((int) event.getY());
				if(muiltTouch)
				{
					muiltTouch = false;
					break;
				}
				// Movement under 20 px on both axes counts as a tap; anything larger is a swipe.
				if (Math.abs(Math.abs(event.getY()) - scalY0) < 20
						&& Math.abs(Math.abs(event.getX()) - scalX0) < 20) {
					if (ptzPop != null && ptzPop.isShowing())
						ptzPop.dismiss();
					// 300毫秒内再次点击视为双击
					if ((System.currentTimeMillis() - timeTemp) < 300) {
						//如果正在播放，且无单个窗口显示，则双击后放大
						if (isPlayer && !singleWin) {
							int select = getThePressArea(scalX1, scalY1);
							if (select == selectChann) {
								orginWins = currentWins;
								orginStarts = startChannel;
								NativeMediaPlayer.JniChangeChannShow(1, 1, selectChann);
								currentWins = 1;
								startChannel = selectChann;
								singleWin = true;
								setRightNomal();
								setBtnBgNomal();
							} else {
								selectChann = select;
							}
						//如果正在播放，且单个窗口显示，则双击后返回多画面
						} else if (isPlayer && singleWin) {
							// Back to the grid: recording stops, zoom resets to the unzoomed
							// frame, and the page saved when the channel was opened is shown again
							// with its button highlighted.
							if (isRecording) {
								isRecording = false;
								nvrRecord.setImageResource(R.drawable.btn_nvr_record_nor_);
								stopRecod();
							}
							firstWidth = screenWidth;
							firstHeight = screenHeight;
							GLRenderer.renderVideo(1, 0, 0, firstWidth,firstHeight);
							NativeMediaPlayer.drawFrame(video);
							currentWins = orginWins;
							startChannel = orginStarts;
							NativeMediaPlayer.JniChangeChannShow(1, currentWins, startChannel);
							singleWin = false;
							setRightHint();
							setSelectBtnBg(currentWins);
						}
					// 单击则选中所按的通道
					} else {
						if (isPlayer && !singleWin){
							int select = getThePressArea(scalX1, scalY1);
							selectChann = select;
						}
					}
					timeTemp = System.currentTimeMillis();
				} else {
					// scalX and scalY reduce to the absolute swipe distances in pixels.
					int tempX = Math.abs((int) event.getX()) - scalX0;
					int tempY = Math.abs((int) event.getY()) - scalY0;
					int scalX = (int) screenWidth * (int) Math.abs(tempX) / screenWidth;
					int scalY = (int) screenHeight * (int) Math.abs(tempY) / screenHeight;
					/** 如果是单通道直接切下一个通道 */
					if(singleWin){
						System.out.println("firstHeight::"+firstHeight);
						System.out.println("firstWidth::"+firstWidth);
						System.out.println("screenHeight::"+screenHeight);
						System.out.println("screenWidth::"+screenWidth);
						// In single-window mode with no zoom, a swipe changes the channel instead
						// of panning.
						if(firstHeight == screenHeight && firstWidth== screenWidth){
							flingOperate(tempX);
							break;
						}
					}
					System.out.println("滑动................");
					// 放大区域
					if (singleWin) {
						// 向右滑动
						if (tempX > 0 && tempY < 0) {
							if(Math.abs(X)-scalX>0)
								X = -(Math.abs(X)-scalX);
							else
								X =0;
							if(Math.abs(Y)-scalY>0)
								Y = -(Math.abs(Y)- scalY);
							else
								Y = 0;
							System.out.println("滑动..........up......");
						} else if (tempX > 0 && tempY > 0) {
							if(Math.abs(X)-scalX>0)
								X = -(Math.abs(X)-scalX);
							else
								X =0;
							System.out.println("滑动..........down......");
							if (Math.abs(Y) + scalY + screenHeight >= firstHeight) {
								Y = -(firstHeight - screenHeight);
							} else {
								Y = -(Math.abs(Y) + scalY);
							}
						} else if (tempX < 0 && tempY < 0) {
							if (Math.abs(X) + scalX >= firstWidth - screenWidth) {
								X = -(firstWidth - screenWidth);
							} else {
								X = -(Math.abs(X) + scalX);
							}
							System.out.println("滑动..........left......");
							if(Math.abs(Y)-scalY>0)
								Y = -(Math.abs(Y)- scalY);
							else
								Y = 0;
						} else {
							if (Math.abs(X) + scalX >= firstWidth - screenWidth) {
								X = -(firstWidth - screenWidth);
							} else {
								X = -(Math.abs(X) + scalX);
							}
							if (Math.abs(Y) + scalY + screenHeight >= firstHeight) {
								Y = -(firstHeight - screenHeight);
							} else {
								Y = -(Math.abs(Y) + scalY);
							}
							System.out.println("滑动..........111111111......");
						}
						if (singleWin) {
							GLRenderer.renderVideo(1, X, Y, firstWidth,firstHeight);
							NativeMediaPlayer.drawFrame(video);
						}
					} else {
						// 向右滑动
						if (tempX > 50) {
							System.out.println("右滑切换");
							if (currentWins == 4) {
								if (startChannel == 0)
									ToastUtils.showToast(LocalScreenMuiltActivity.this,getStringResouce(R.string.new_muilt_firstpage), 0);
								else {
									startChannel -= 4;
									if (startChannel < 0)
										startChannel = 0;
									NativeMediaPlayer.JniChangeChannShow(1, 4, startChannel);
								}
							} else if (currentWins == 9) {
								if (startChannel == 0)
									ToastUtils.showToast(LocalScreenMuiltActivity.this,
											getStringResouce(R.string.new_muilt_firstpage), 0);
								else {
									startChannel -= 9;
									if (startChannel < 0)
										startChannel = 0;
									NativeMediaPlayer.JniChangeChannShow(1, 9, startChannel);
								}
							} else if (currentWins == 16) {
								if (startChannel == 0)
									ToastUtils.showToast(LocalScreenMuiltActivity.this,
											getStringResouce(R.string.new_muilt_firstpage), 0);
								else {
									startChannel -= 16;
									if (startChannel < 0)
										startChannel = 0;
									NativeMediaPlayer.JniChangeChannShow(1, 16,
											startChannel);
								}
							}else if (currentWins == 25) {
								if (startChannel == 0)
									ToastUtils.showToast(LocalScreenMuiltActivity.this,
											getStringResouce(R.string.new_muilt_firstpage), 0);
								else {
									startChannel -= 25;
									if (startChannel < 0)
										startChannel = 0;
									NativeMediaPlayer.JniChangeChannShow(1, 25,
											startChannel);
								}
							}
						// 切换通道
						} else if (tempX < -50) {
							System.out.println("左滑切换");
							if (currentWins == 4) {
								if (startChannel == totalChanns - 4)
									ToastUtils.showToast(LocalScreenMuiltActivity.this,
											getStringResouce(R.string.new_muilt_lastpage), 0);
								else {
									startChannel += 4;
									if ((startChannel + 4) > (totalChanns - 1))
										startChannel = totalChanns - 4;
									System.out.println("start channel left::"+startChannel);
									NativeMediaPlayer.JniChangeChannShow(1, 4,
											startChannel);
								}
							} else if (currentWins == 9) {
								if (startChannel == totalChanns - 9)
									ToastUtils.showToast(LocalScreenMuiltActivity.this,
											getStringResouce(R.string.new_muilt_lastpage), 0);
								else {
									startChannel += 9;
									if ((startChannel + 9) > (totalChanns - 1))
										startChannel = totalChanns - 9;
									System.out.println("start channel left::"+startChannel);
									NativeMediaPlayer.JniChangeChannShow(1, 9,
											startChannel);
								}
							} else if (currentWins == 16) {
								if (startChannel == totalChanns - 16)
									ToastUtils.showToast(LocalScreenMuiltActivity.this,
											getStringResouce(R.string.new_muilt_lastpage), 0);
								else {
									startChannel += 16;
									if ((startChannel + 16) > (totalChanns - 1))
										startChannel = totalChanns - 16;
									System.out.println("start channel left::"+startChannel);
									NativeMediaPlayer.JniChangeChannShow(1, 16,
											startChannel);
								}
							}else if (currentWins == 25) {
								if (startChannel == totalChanns - 25)
									ToastUtils.showToast(LocalScreenMuiltActivity.this,
											getStringResouce(R.string.new_muilt_lastpage), 0);
								else {
									startChannel += 25;
									if ((startChannel + 25) > (totalChanns - 1))
										startChannel = totalChanns - 25;
									System.out.println("start channel left::"+startChannel);
									NativeMediaPlayer.JniChangeChannShow(1, 25,
											startChannel);
								}
							}
						}
					}
				}
			}
			// The touch is always consumed, so no click or long-press handling runs on the video
			// view.
			return true;
		} else {
			// 云台控制按钮
			switch (v.getId()) {
			case R.id.enlarge:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					NativeMediaPlayer.JniPTZAction(1, selectChann, 17);
					enlage.setBackgroundResource(R.drawable.dvr_conttrol_enlarge_onpress);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					NativeMediaPlayer.JniPTZAction(1, selectChann, 18);
					enlage.setBackgroundResource(R.drawable.dvr_conttrol_enlarge);
				}
				break;
			// 缩小
			case R.id.norrow:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					NativeMediaPlayer.JniPTZAction(1, selectChann, 19);
					ensmall.setBackgroundResource(R.drawable.dvr_conttrol_narrow_onpress);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					NativeMediaPlayer.JniPTZAction(1, selectChann, 20);
					ensmall.setBackgroundResource(R.drawable.dvr_conttrol_narrow);
				}
				break;
			case R.id.turnTop:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					NativeMediaPlayer.JniPTZAction(1, selectChann, 1);
					turnUp.setBackgroundResource(R.drawable.dvr_conttrol_up_onpress);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					NativeMediaPlayer.JniPTZAction(1, selectChann, 2);
					turnUp.setBackgroundResource(R.drawable.dvr_conttrol_up);
				}

				break;
			case R.id.trunDowm:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					NativeMediaPlayer.JniPTZAction(1, selectChann, 3);
					turnDown.setBackgroundResource(R.drawable.dvr_conttrol_down_onpress);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					NativeMediaPlayer.JniPTZAction(1, selectChann, 4);
					turnDown.setBackgroundResource(R.drawable.dvr_conttrol_down);
				}

				break;
			case R.id.trunLeft:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					NativeMediaPlayer.JniPTZAction(1, selectChann, 5);
					turnLeft.setBackgroundResource(R.drawable.dvr_conttrol_left_onpress);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					NativeMediaPlayer.JniPTZAction(1, selectChann, 6);
					turnLeft.setBackgroundResource(R.drawable.dvr_conttrol_left);
				}

				break;
			case R.id.trunRight:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					NativeMediaPlayer.JniPTZAction(1, selectChann, 7);
					turnRight.setBackgroundResource(R.drawable.dvr_conttrol_right_onpress);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					NativeMediaPlayer.JniPTZAction(1, selectChann, 8);
					turnRight.setBackgroundResource(R.drawable.dvr_conttrol_right);
				}

				break;
			}
		}
		return true;
	}

	/**
	 * Swipes in the unzoomed single window step through channels one at a time within
	 * 0..totalChanns-1. Recording stops before each switch, and a toast is shown at either end.
	 * Swipes of 50 px or less do nothing.
	 */
	private void flingOperate(int tempX) {
		if(tempX>50){
			if(selectChann-1>-1){
				if(isRecording){
					isRecording = false;
					nvrRecord.setImageResource(R.drawable.btn_nvr_record_nor_);
					stopRecod();
				}
				selectChann-=1;
				NativeMediaPlayer.JniChangeChannShow(1, 1, selectChann);
			}else{
				ToastUtils.showToast(LocalScreenMuiltActivity.this,getStringResouce(R.string.new_muilt_firstpage), 0);
			}
		}else if(tempX < -50){
			if(selectChann+1<totalChanns){
				if(isRecording){
					isRecording = false;
					nvrRecord.setImageResource(R.drawable.btn_nvr_record_nor_);
					stopRecod();
				}
				selectChann+=1;
				NativeMediaPlayer.JniChangeChannShow(1, 1, selectChann);
			}else{
				ToastUtils.showToast(LocalScreenMuiltActivity.this,getStringResouce(R.string.new_muilt_lastpage), 0);
			}
		}
	}
	/**
	 * Applies the current offsets and size to the render only in single-window mode, then draws a
	 * frame so the change shows at once.
	 */
	private void reSetView() {
		if (singleWin) {
			GLRenderer.renderVideo(1, X, Y, firstWidth, firstHeight);
			NativeMediaPlayer.drawFrame(video);
		}
	}
	/**
	 * Returns the smaller value; equal inputs return the first.
	 */
	private int getMinData(int x1, int x2) {
		return x1 <= x2 ? x1 : x2;
	}

	/**
	 * 算出点击的是哪一块区域
	 */
	private int getThePressArea(int x, int y) {
		int xArea = Width - leftWidth - rightWidth;
		int yArea = Height;
		int select = -1;
		System.out.println("startChann is "+startChannel);
		// 如果是四画面
		if (currentWins == 4) {
			// 先定哪一竖行
			if ((x * 2 / xArea) == 0) {
				if (y * 2 / yArea == 0)
					select = startChannel;
				else
					select = startChannel + 2;
			} else {
				if (y * 2 / yArea == 0)
					select = startChannel + 1;
				else
					select = startChannel + 3;
			}
			// 如果是八画面
		} else if (currentWins == 8) {
			// The eight-cell layout has one large cell covering three columns and three rows
			// (startChannel), three small cells down the right column (+1 to +3), and four cells
			// along the bottom row (+4 to +7).
			if ((x * 4 / xArea) == 0) {
				int low = y * 4 / yArea;// 判断y在那一个区域内
				if (low == 0 || low == 1 || low == 2)
					select = startChannel;
				else if (low == 3)
					select = startChannel + 4;
			} else if ((x * 4 / xArea) == 1) {
				int low = y * 4 / yArea;
				if (low == 0 || low == 1 || low == 2)
					select = startChannel;
				else if (low == 3)
					select = startChannel + 5;
			} else if ((x * 4 / xArea) == 2) {
				int low = y * 4 / yArea;
				if (low == 0 || low == 1 || low == 2)
					select = startChannel;
				else if (low == 3)
					select = startChannel + 6;
			} else if ((x * 4 / xArea) == 3) {
				int low = y * 4 / yArea;
				if (low == 0)
					select = startChannel + 1;
				else if (low == 1)
					select = startChannel + 2;
				else if (low == 2)
					select = startChannel + 3;
				else if (low == 3)
					select = startChannel + 7;
			}
			// 如果是9画面
		} else if (currentWins == 9) {
			if ((x * 3 / xArea) == 0) {
				int low = y * 3 / yArea;
				if (low == 0)
					select = startChannel;
				else if (low == 1)
					select = startChannel + 3;
				else if (low == 2)
					select = startChannel + 6;
			} else if ((x * 3 / xArea) == 1) {
				int low = y * 3 / yArea;
				if (low == 0)
					select = startChannel + 1;
				else if (low == 1)
					select = startChannel + 4;
				else if (low == 2)
					select = startChannel + 7;
			} else if ((x * 3 / xArea) == 2) {
				int low = y * 3 / yArea;
				if (low == 0)
					select = startChannel + 2;
				else if (low == 1)
					select = startChannel + 5;
				else if (low == 2)
					select = startChannel + 8;
			}
		}
		// 如果是16画面
		else if (currentWins == 16) {
			if ((x * 4 / xArea) == 0) {
				int low = y * 4 / yArea;
				if (low == 0)
					select = startChannel;
				else if (low == 1)
					select = startChannel + 4;
				else if (low == 2)
					select = startChannel + 8;
				else if (low == 3)
					select = startChannel + 12;
			} else if ((x * 4 / xArea) == 1) {
				int low = y * 4 / yArea;
				if (low == 0)
					select = startChannel + 1;
				else if (low == 1)
					select = startChannel + 5;
				else if (low == 2)
					select = startChannel + 9;
				else if (low == 3)
					select = startChannel + 13;
			} else if ((x * 4 / xArea) == 2) {
				int low = y * 4 / yArea;
				if (low == 0)
					select = startChannel + 2;
				else if (low == 1)
					select = startChannel + 6;
				else if (low == 2)
					select = startChannel + 10;
				else if (low == 3)
					select = startChannel + 14;
			} else if ((x * 4 / xArea) == 3) {
				int low = y * 4 / yArea;
				if (low == 0)
					select = startChannel + 3;
				else if (low == 1)
					select = startChannel + 7;
				else if (low == 2)
					select = startChannel + 11;
				else if (low == 3)
					select = startChannel + 15;
			}
		}
		// 如果是25画面
		else if (currentWins == 25) {
			if ((x * 5 / xArea) == 0) {
				int low = y * 5 / yArea;
				if (low == 0)
					select = startChannel;
				else if (low == 1)
					select = startChannel + 5;
				else if (low == 2)
					select = startChannel + 10;
				else if (low == 3)
					select = startChannel + 15;
				else if (low == 4)
					select = startChannel + 20;
			} else if ((x * 5 / xArea) == 1) {
				int low = y * 5 / yArea;
				if (low == 0)
					select = startChannel + 1;
				else if (low == 1)
					select = startChannel + 6;
				else if (low == 2)
					select = startChannel + 11;
				else if (low == 3)
					select = startChannel + 16;
				else if (low == 4)
					select = startChannel + 21;
			} else if ((x * 5 / xArea) == 2) {
				int low = y * 5 / yArea;
				if (low == 0)
					select = startChannel + 2;
				else if (low == 1)
					select = startChannel + 7;
				else if (low == 2)
					select = startChannel + 12;
				else if (low == 3)
					select = startChannel + 17;
				else if (low == 4)
					select = startChannel + 22;
			} else if ((x * 5 / xArea) == 3) {
				int low = y * 5 / yArea;
				if (low == 0)
					select = startChannel + 3;
				else if (low == 1)
					select = startChannel + 8;
				else if (low == 2)
					select = startChannel + 13;
				else if (low == 3)
					select = startChannel + 18;
				else if (low == 4)
					select = startChannel + 23;
			} else if ((x * 5 / xArea) == 4) {
				int low = y * 5 / yArea;
				if (low == 0)
					select = startChannel + 4;
				else if (low == 1)
					select = startChannel + 9;
				else if (low == 2)
					select = startChannel + 14;
				else if (low == 3)
					select = startChannel + 19;
				else if (low == 4)
					select = startChannel + 24;
			}
		}
		// 如果是36画面
		else if (currentWins == 36) {
			if ((x * 6 / xArea) == 0) {
				int low = y * 6 / yArea;
				if (low == 0)
					select = startChannel;
				else if (low == 1)
					select = startChannel + 6;
				else if (low == 2)
					select = startChannel + 12;
				else if (low == 3)
					select = startChannel + 18;
				else if (low == 4)
					select = startChannel + 24;
				else if (low == 5)
					select = startChannel + 30;
			} else if ((x * 6 / xArea) == 1) {
				int low = y * 6 / yArea;
				if (low == 0)
					select = startChannel + 1;
				else if (low == 1)
					select = startChannel + 7;
				else if (low == 2)
					select = startChannel + 13;
				else if (low == 3)
					select = startChannel + 19;
				else if (low == 4)
					select = startChannel + 25;
				else if (low == 5)
					select = startChannel + 31;
			} else if ((x * 6 / xArea) == 2) {
				int low = y * 6 / yArea;
				if (low == 0)
					select = startChannel + 2;
				else if (low == 1)
					select = startChannel + 8;
				else if (low == 2)
					select = startChannel + 14;
				else if (low == 3)
					select = startChannel + 20;
				else if (low == 4)
					select = startChannel + 26;
				else if (low == 5)
					select = startChannel + 32;
			} else if ((x * 6 / xArea) == 3) {
				int low = y * 6 / yArea;
				if (low == 0)
					select = startChannel + 3;
				else if (low == 1)
					select = startChannel + 9;
				else if (low == 2)
					select = startChannel + 15;
				else if (low == 3)
					select = startChannel + 21;
				else if (low == 4)
					select = startChannel + 27;
				else if (low == 5)
					select = startChannel + 33;
			} else if ((x * 6 / xArea) == 4) {
				int low = y * 6 / yArea;
				if (low == 0)
					select = startChannel + 4;
				else if (low == 1)
					select = startChannel + 10;
				else if (low == 2)
					select = startChannel + 16;
				else if (low == 3)
					select = startChannel + 22;
				else if (low == 4)
					select = startChannel + 28;
				else if (low == 5)
					select = startChannel + 34;
			} else if ((x * 6 / xArea) == 5) {
				int low = y * 6 / yArea;
				if (low == 0)
					select = startChannel + 5;
				else if (low == 1)
					select = startChannel + 11;
				else if (low == 2)
					select = startChannel + 17;
				else if (low == 3)
					select = startChannel + 23;
				else if (low == 4)
					select = startChannel + 29;
				else if (low == 5)
					select = startChannel + 35;
			}
		}
		// 如果是64画面
		else if (currentWins == 64) {
			if ((x * 8 / xArea) == 0) {
				int low = y * 8 / yArea;
				if (low == 0)
					select = startChannel;
				else if (low == 1)
					select = startChannel + 8;
				else if (low == 2)
					select = startChannel + 16;
				else if (low == 3)
					select = startChannel + 24;
				else if (low == 4)
					select = startChannel + 32;
				else if (low == 5)
					select = startChannel + 40;
				else if (low == 6)
					select = startChannel + 48;
				else if (low == 7)
					select = startChannel + 56;
			} else if ((x * 8 / xArea) == 1) {
				int low = y * 8 / yArea;
				if (low == 0)
					select = startChannel + 1;
				else if (low == 1)
					select = startChannel + 9;
				else if (low == 2)
					select = startChannel + 17;
				else if (low == 3)
					select = startChannel + 25;
				else if (low == 4)
					select = startChannel + 33;
				else if (low == 5)
					select = startChannel + 41;
				else if (low == 6)
					select = startChannel + 49;
				else if (low == 7)
					select = startChannel + 57;
			} else if ((x * 8 / xArea) == 2) {
				int low = y * 8 / yArea;
				if (low == 0)
					select = startChannel + 2;
				else if (low == 1)
					select = startChannel + 10;
				else if (low == 2)
					select = startChannel + 18;
				else if (low == 3)
					select = startChannel + 26;
				else if (low == 4)
					select = startChannel + 34;
				else if (low == 5)
					select = startChannel + 42;
				else if (low == 6)
					select = startChannel + 50;
				else if (low == 7)
					select = startChannel + 58;
			} else if ((x * 8 / xArea) == 3) {
				int low = y * 8 / yArea;
				if (low == 0)
					select = startChannel + 3;
				else if (low == 1)
					select = startChannel + 11;
				else if (low == 2)
					select = startChannel + 19;
				else if (low == 3)
					select = startChannel + 27;
				else if (low == 4)
					select = startChannel + 35;
				else if (low == 5)
					select = startChannel + 43;
				else if (low == 6)
					select = startChannel + 51;
				else if (low == 7)
					select = startChannel + 59;
			} else if ((x * 8 / xArea) == 4) {
				int low = y * 8 / yArea;
				if (low == 0)
					select = startChannel + 4;
				else if (low == 1)
					select = startChannel + 12;
				else if (low == 2)
					select = startChannel + 20;
				else if (low == 3)
					select = startChannel + 28;
				else if (low == 4)
					select = startChannel + 36;
				else if (low == 5)
					select = startChannel + 44;
				else if (low == 6)
					select = startChannel + 52;
				else if (low == 7)
					select = startChannel + 60;
			} else if ((x * 8 / xArea) == 5) {
				int low = y * 8 / yArea;
				if (low == 0)
					select = startChannel + 5;
				else if (low == 1)
					select = startChannel + 13;
				else if (low == 2)
					select = startChannel + 21;
				else if (low == 3)
					select = startChannel + 29;
				else if (low == 4)
					select = startChannel + 37;
				else if (low == 5)
					select = startChannel + 45;
				else if (low == 6)
					select = startChannel + 53;
				else if (low == 7)
					select = startChannel + 61;
			} else if ((x * 8 / xArea) == 6) {
				int low = y * 8 / yArea;
				if (low == 0)
					select = startChannel + 6;
				else if (low == 1)
					select = startChannel + 14;
				else if (low == 2)
					select = startChannel + 22;
				else if (low == 3)
					select = startChannel + 30;
				else if (low == 4)
					select = startChannel + 38;
				else if (low == 5)
					select = startChannel + 46;
				else if (low == 6)
					select = startChannel + 54;
				else if (low == 7)
					select = startChannel + 62;
			} else if ((x * 8 / xArea) == 7) {
				int low = y * 8 / yArea;
				if (low == 0)
					select = startChannel + 7;
				else if (low == 1)
					select = startChannel + 15;
				else if (low == 2)
					select = startChannel + 23;
				else if (low == 3)
					select = startChannel + 31;
				else if (low == 4)
					select = startChannel + 39;
				else if (low == 5)
					select = startChannel + 47;
				else if (low == 6)
					select = startChannel + 55;
				else if (low == 7)
					select = startChannel + 63;
			}
		}
		// The result may be -1 when the grid size has no layout here or the tap falls outside the
		// computed cells.
		System.out.println("select channel is "+select);
		return select;
	}
}
