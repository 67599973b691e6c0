/*
 * Plays back one device channel's recordings for a chosen day and lets the user pause, snapshot,
 * record to a file and change channel or date. onCreate reads the intent extras and builds three
 * popups: the top bar, the bottom time bar with the ScalePanel timeline, and the right channel
 * list. It then calls createVideo, which makes a GLPlayView and a NativeMediaPlayer and asks for
 * that day's playback data. Both are given MyHandler, where messages such as 2759 (record list
 * ready), 2762 (attach view), 1550 (playing), 1551 (failed) and 7824 (move to next block) drive
 * the flags isConnecting, isPlayer, isPause, isRecod, isClose and isChangeChannel. A channel or
 * date change closes the player, then ChangeChannel waits 500 ms and posts CHANGECHANEL, which
 * calls createVideo again.
 */
package com.xc.hdscreen.ui;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.R;
import com.xc.hdscreen.bean.ImageInfo;
import com.xc.hdscreen.bean.TVideoFile;
import com.xc.hdscreen.comprator.RecordLatestSortComprator;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.dao.DAO;
import com.xc.hdscreen.utils.ButtonUtil;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.DialogUtil;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.ScalePanel;
import com.xc.hdscreen.view.ScalePanel.OnValueChangeListener;
import com.xc.p2pVideo.NativeMediaPlayer;
import com.xc.p2pVideo.RecodMsgList;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RecodVideoPlayerActivity extends BaseActivity implements OnValueChangeListener,OnClickListener,SurfaceHolder.Callback{
	private final static String TAG = "---RecodVideoPlayerActivity---";
	/**
	 * Model number from the "channels" extra; getChannels maps it to a channel count, and
	 * turnToVideo sends it on as a string.
	 */
	private int deviceModle = 0;
	/**
	 * Chooses which activity turnToVideo opens when going back with ifsnlogin set.
	 */
	private boolean isMuilt = false;
	
	/**
	 * Recording blocks for the current day. Message 2759 rebuilds and sorts the list, ScalePanel
	 * draws it, and message 7824 scans it for the next block to play.
	 */
	List<TVideoFile> data = new ArrayList<TVideoFile>();
	private LinearLayout pageContent;
	private FrameLayout videoFrame;
	private PopupWindow topPop;
	private PopupWindow timePop;
	private PopupWindow rightPop;
	
	private TextView popTitle;
	private ImageView topBack;
	private ImageView channelShowIcon;
	private ImageView streamData;
	private TextView channTitle;
	private ImageView recodStreamPause;
	private ImageView recodStreamCut;
	private ImageView recodStreamRecod;
	private ImageView recodStreamStop;
	private ProgressBar loadingBar;
	
	private ListView channelListView;
	private ChannelAdapter adapter;


	private ScalePanel scalePanel;
	
	/**
	 * Selected day and time. The date picker sets its date, 2759 sets it to the first native
	 * record's start, and 7824 replaces it with the next block's startTime object.
	 */
	private Calendar mCalendar;
	
	private NativeMediaPlayer mPlayer;
	private GLPlayView video;
	
	private String deviceId = "";
	private String deviceName = "";

	/**
	 * Channel count from getChannels, or -1 for an unknown model; only a value above 0 lets the
	 * right channel popup be shown.
	 */
	private int channels;
	private boolean ifChannelShow = false;
	
    /**
     * Window id passed to every native player call; it stays 1 for this activity.
     */
    private int winId = 1;
	
	private final static int CHANGECHANEL = 2908;
	
	/**
	 * Zero-based channel index; the title shows it as "CH" plus index plus one.
	 */
	private int channelId = -1;
		
	/**
	 * Set while playback is paused; the record button is refused in this state.
	 */
	private boolean isPause = false;
	/**
	 * True from message 1550 until the player is closed or 1551 arrives; most controls act only
	 * while it is set.
	 */
	private boolean isPlayer = false;
	private boolean isRecod = false;
	/**
	 * Marks a close requested from this activity so that message 1551 can tell it apart from a
	 * connection failure.
	 */
	private boolean isClose = false;
	/**
	 * Starts true, so channel taps are refused until the first connection result clears it.
	 */
	private boolean isChangeChannel = true;
	/**
	 * True from createVideo until 1550, 1551, 2760, 2761 or closeVideoPlayer; back presses wait 4
	 * s while it is set.
	 */
	private boolean isConnecting = false;
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Base file name and folder of the current recording, set by startRecod and read by stopRecod.
	 */
	private String orginStreamName = "";
	private String dirPath="";
	
	private MyHandler handler;
	
	private ProgressDialog pdialog;
	/**
	 * Posted 4 s after a back press made during connecting, to finish the activity.
	 */
	private static final int CLOSE = 2229;
	
	private DAO dao;
	
	/**
	 * Last record list from the native player; 7824 looks for a next block only when this is
	 * non-null and non-empty.
	 */
	private RecodMsgList[] recordList = null;
	private boolean ifsnlogin = false;
	private String deviceIp = "";
	/**
	 * 1 when the "openRelay" preference is on, else 0; passed to NativeCreateMediaPlayer.
	 */
	private int onlyRelay = 0;
	private String dVersion = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recodevideo_layout);
		// The screen size must be read before createVideo passes it to GLPlayView, and initWedget
		// must create the handler and popups before createVideo, the listeners and the delayed 520
		// message use them.
		getplixes();
		initWedget();
		initToListener();
		scalePanel.setValueChangeListener(this);
		
		mCalendar = Calendar.getInstance(Locale.getDefault());

		Intent i = getIntent();
		deviceId = i.getStringExtra("deviceId");
		deviceName = i.getStringExtra("deviceName");
		ifsnlogin = i.getBooleanExtra("snlogin", false);
		isMuilt = i.getBooleanExtra("isMuilt", false);
		deviceModle = i.getIntExtra("channels",0);
		deviceIp = i.getStringExtra("deviceIp");
		dVersion = i.getStringExtra("deviceVersion");
		channels = this.getChannels(deviceModle);
		popTitle.setText(deviceName);

	    adapter = new ChannelAdapter();
		channelListView.setAdapter(adapter);
		// Playback always starts on the first channel.
		channelId = 0;
		channTitle.setText("CH"+(channelId+1));
        boolean ifRelay = SystemConstants.application.getBooleanPreference("openRelay");
        if(ifRelay) {
        	this.onlyRelay = 1;
        }else {
        	this.onlyRelay = 0;
        }

		// Asks for today's recordings, because mCalendar was just set to the current date.
		createVideo(channelId);
		pageContent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showPop();
			}
		});
		//发送消息显示pop
		new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.what = 520;
						handler.sendMessage(m);
					}
		}).start();
	}
	
	/**
	 * Reads the display size once. onConfigurationChanged does not call this again, so later views
	 * use the size from creation.
	 */
	private void getplixes(){
		// 得到当前屏幕的像素
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;		
	}
	/**
	 * If the P2P layer reports -1, only a toast is shown and nothing is created. Otherwise each
	 * call makes a new view and player for the channel. The view is added to videoFrame only when
	 * message 2762 arrives.
	 */
	private void createVideo(int chann) {
		if(NativeMediaPlayer.JniP2pStatue() == -1) {
			ToastUtils.showToast(this, getResources().getString(R.string.sdkinit), Toast.LENGTH_SHORT);
		}else {
			System.out.println("..............................channelId is "+chann);
			isConnecting = true;
			video = new GLPlayView(getApplication(),winId,screenWidth,screenHeight,handler,deviceId);
			video.getHolder().addCallback(this);
			
			mPlayer = new NativeMediaPlayer(handler);
			//启动playview
			mPlayer.NativeCreateMediaPlayer(video, 2, "1", SystemConstants.application.getPreference("p2pIp"), deviceId, chann, winId,2, 0, "1", "1", 1, deviceIp,onlyRelay,dVersion);
		    //发起请求
			int year = mCalendar.get(Calendar.YEAR);
			// Calendar months are zero-based and the native call takes 1–12, so March (index 2) is
			// sent as 3.
			int month = mCalendar.get(Calendar.MONTH)+1;
			int day = mCalendar.get(Calendar.DAY_OF_MONTH);
			// Requests the whole selected day, 00:00:00 to 23:59:59. For example, the 5th of March
			// becomes year, 3, 5, 0, 0, 0 through year, 3, 5, 23, 59, 59.
			NativeMediaPlayer.JniGetPlayBackData(winId, chann, 0, year, month, day,0, 0, 0, year, month, day, 23, 59, 59, 1);			
		}

	}
	
	/**
	 * Toggles the channel list open or closed. The right popup is dismissed and shown again at the
	 * right edge each time, and the icon follows the state. With no known channels it does
	 * nothing.
	 */
	private void showChannelPop() {
		if(channels > 0 ) {
			if(ifChannelShow) {
			 if(rightPop.isShowing()) {
				rightPop.dismiss();
			 }				
			 rightPop.showAtLocation(pageContent, Gravity.RIGHT, 0, 0);
			 channelListView.setVisibility(View.GONE);
			 channelShowIcon.setImageResource(R.drawable.btn_suoxiao_ico);
			 ifChannelShow = false;
			}else{
			 if(rightPop.isShowing()) {
				rightPop.dismiss();
			}
			 rightPop.showAtLocation(pageContent, Gravity.RIGHT, 0, 0);
			 channelListView.setVisibility(View.VISIBLE);
			 channelShowIcon.setImageResource(R.drawable.btn_kuozhan_ico);
			 ifChannelShow = true;
		}
	  }
	}
	
	/**
	 * Toggles the top and bottom popups on a tap of the page. While nothing is playing, a tap can
	 * only show them: if the top popup is up, the method returns at once. Hiding the bottom bar
	 * also collapses the channel list and clears ifChannelShow. Showing it reopens the list only
	 * if ifChannelShow is still set.
	 */
	private void showPop() {
		if(topPop.isShowing()) {
			if(!isPlayer)return;
			topPop.dismiss();
		}else{
			topPop.showAtLocation(pageContent, Gravity.TOP, 0, 0);
		}
		
		if(timePop.isShowing()) {
			if(isPlayer) {
				timePop.dismiss();
				if(channels > 0 && ifChannelShow) {
				 if(rightPop.isShowing()) {
					rightPop.dismiss();
				 }				
				 rightPop.showAtLocation(pageContent, Gravity.RIGHT, 0, 0);
				 channelListView.setVisibility(View.GONE);
				 channelShowIcon.setImageResource(R.drawable.btn_suoxiao_ico);
				 ifChannelShow = false;			
				}	
			}
		}else{
			timePop.showAtLocation(pageContent, Gravity.BOTTOM, 0, 0);
			if(channels > 0 && ifChannelShow) {
			 if(rightPop.isShowing()) {
				rightPop.dismiss();
			 }				
			 rightPop.showAtLocation(pageContent, Gravity.RIGHT, 0, 0);
			 channelListView.setVisibility(View.VISIBLE);
			 channelShowIcon.setImageResource(R.drawable.btn_kuozhan_ico);			
			}			
		}

	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	
	private void initToListener() {
		topBack.setOnClickListener(this);
		streamData.setOnClickListener(this);
		channelShowIcon.setOnClickListener(this);
		recodStreamPause.setOnClickListener(this);
		recodStreamCut.setOnClickListener(this);
		recodStreamRecod.setOnClickListener(this);
		recodStreamStop.setOnClickListener(this);
	}
	
	/**
	 * Builds one timeline block from the given fields and appends it to data. Months are
	 * zero-based, as read from Calendar.MONTH. Seconds and milliseconds keep the current clock's
	 * values, so the caller overwrites the seconds.
	 */
	private void addTimeBloack(int startYear,int startMouth,int startDay,int starthoure,
			int startminute,int endYear,int endMouth,int endDay,int endhoure,int endminute) {
		TVideoFile file = new TVideoFile();
		Calendar startTime = Calendar.getInstance();
		startTime.set(Calendar.YEAR, startYear);
		startTime.set(Calendar.MONTH, startMouth);
		startTime.set(Calendar.DAY_OF_MONTH, startDay);
		startTime.set(Calendar.HOUR_OF_DAY, starthoure);
		startTime.set(Calendar.MINUTE, startminute);
		file.startTime = startTime;
		
		Calendar endTime = Calendar.getInstance();		
		endTime.set(Calendar.YEAR, endYear);
		endTime.set(Calendar.MONTH, endMouth);
		endTime.set(Calendar.DAY_OF_MONTH, endDay);
		endTime.set(Calendar.HOUR_OF_DAY, endhoure);
		endTime.set(Calendar.MINUTE, endminute);
		file.endTime = endTime;
		data.add(file);
	}
	
	private void initWedget() {
		pageContent = (LinearLayout) this.findViewById(R.id.pageContent);
		videoFrame = (FrameLayout) this.findViewById(R.id.videoFrament);
		// The handler is bound to the looper of the calling thread, which is the main thread here,
		// so every message is handled on the UI thread.
		handler = this.new MyHandler(Looper.myLooper());
		// Each builder inflates its popup and assigns the widget fields, so these calls must come
		// before initToListener.
		timePop = this.getTimeControllerPop();
		topPop = this.getRecodeStreamTopPop();
		rightPop = this.getRightPop();
		dao = new DAO(this);
		// Non-cancelable dialog shown while the 4 s close delay runs.
		pdialog=DialogUtil. showPrograssDialog("", getResources().getString(R.string.remote_exist), this);
		pdialog.setCanceledOnTouchOutside(false);
		pdialog.setCancelable(false);
	}
	
	/**
	 * Maps a model number to a channel count using ranges that exclude both bounds. For example,
	 * 4350 gives 25, while 2000, 3000 and 5000 all give -1 because they match no range.
	 */
	private int getChannels(int type) {
		int chann = -1;
		if(type < 2000) {
			chann = -1;
		}else if(type > 2000 && type < 2101) {
			chann = 4;
		}else if(type > 2100 && type < 2201) {
			chann = 8;
		}else if(type > 2200 && type < 2301) {
			chann = 16;
		}else if(type > 2300 && type < 2401) {
			chann = 24;
		}else if(type > 2400 && type < 2501) {
			chann = 32;
		}else if(type > 4000 && type < 4101) {
			chann = 4;
		}else if(type > 4100 && type < 4201) {
			chann = 8;
		}else if(type > 4200 && type < 4301) {
			chann = 16;
		}else if(type > 4300 && type < 4401) {
			chann = 25;
		}else if(type > 4400 && type < 4501) {
			chann = 32;
		}else if(type > 4500 && type < 4601) {
			chann = 25;
		}else if(type > 4600 && type < 4701) {
			chann = 9;
		}else if(type > 4700 && type < 4801) {
			chann = 36;
		}else if(type > 4800 && type < 4901) {
			chann = 64;
		}
		return chann;
	}
	
	/**
	 * recodStreamPause is bound to the recodStreamStop view, and recodStreamStop is bound to the
	 * recodStreamClose view. onClick switches on view ids, so the recodStreamStop case handles
	 * pause and resume, and recodStreamClose handles stop and reconnect.
	 */
	private PopupWindow getTimeControllerPop() {
		View v = LayoutInflater.from(this).inflate(R.layout.time_controller_pop, null);
		PopupWindow pop = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scalePanel = (ScalePanel) v.findViewById(R.id.scalePanel);
		streamData = (ImageView) v.findViewById(R.id.recodStreamData);
		recodStreamPause = (ImageView) v.findViewById(R.id.recodStreamStop);
		recodStreamCut = (ImageView) v.findViewById(R.id.recodStreamCut);
		recodStreamRecod = (ImageView) v.findViewById(R.id.recodStreamRecod);
		recodStreamStop = (ImageView) v.findViewById(R.id.recodStreamClose);
		return pop;
	}
	
	private PopupWindow getRecodeStreamTopPop() {
		View v=LayoutInflater.from(this). inflate(R.layout.recode_stream_toppop, null);
		PopupWindow pop=new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popTitle=(TextView) v.findViewById(R.id.topTitle);
		topBack=(ImageView) v.findViewById(R.id.topBack);
		channTitle = (TextView) v.findViewById(R.id.channelTitle);
		loadingBar = (ProgressBar) v.findViewById(R.id.loadingBar);
		return pop;		
	}
	
	private PopupWindow getRightPop() {
		View v=LayoutInflater.from(this). inflate(R.layout.recordstream_right_pop, null);
		PopupWindow pop=new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		channelShowIcon=(ImageView) v.findViewById(R.id.channelShowIcon);
		channelListView=(ListView) v.findViewById(R.id.channelList);
		return pop;	
	}

	@Override
	public void onValueChange(float value) {
		
	}

	@Override
	public void onValueChangeEnd(Calendar mCalendar) {
		DebugUtil.d("slected", "mcalendar");
		if(isPlayer) {
			System.out.println("selectTime:"+mCalendar.get(Calendar.YEAR)+"-"+(mCalendar.get(Calendar.MONTH)+1)+"-"+mCalendar.get(Calendar.DAY_OF_MONTH)+" "+mCalendar.get(Calendar.HOUR_OF_DAY)+":"+mCalendar.get(Calendar.MINUTE)+":"+mCalendar.get(Calendar.SECOND));
			NativeMediaPlayer.JniRecordSelectPlay(mCalendar.get(Calendar.YEAR),(mCalendar.get(Calendar.MONTH)+1), mCalendar.get(Calendar.DAY_OF_MONTH),mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), mCalendar.get(Calendar.SECOND) , winId);			
		}
	}

	@Override
	public void onClick(View v) {
	   switch (v.getId()) {
		// Same steps as onBackPressed. Any recording is stopped and the native player closed. If a
		// connection is still pending, finishing waits 4 s for the CLOSE message; otherwise the
		// activity finishes at once.
		case R.id.topBack:
			if(isRecod) {
				//如果正在录像，停止录像
				stopRecod();
			}
			//关闭视频
			closePage();
			if(isConnecting){
				pdialog.show();
				new Thread(new Runnable() {			
					@Override
					public void run() {
						try {
							Thread.sleep(4000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.what = CLOSE;
						handler.sendMessage(m);
					}
				}).start();
			}else{
				if(ifsnlogin){
					turnToVideo();
				}
				finish();
				super.onBackPressed();
			}
			break;
		case R.id.channelShowIcon:
			showChannelPop();
			break;
		case R.id.recodStreamStop:
			// The double-click filter is keyed by view id, so each button is throttled on its own.
			if (ButtonUtil.isFastDoubleClick(R.id.recodStreamStop))return;
            if(isPlayer) {
            	if(isPause)reStartPlayer();
            	else pasuePlayer();
            }
			break;
		case R.id.recodStreamCut:

			if (ButtonUtil.isFastDoubleClick(R.id.recodStreamCut))return;
            if(isPlayer) {     	          	
            	// The business data values are stored before drawFrame. The snapshot result comes
            	// back as message 1015 or 1016, and both restore the camera icon.
            	SystemConstants.application.saveBusinessDate("cutPage", true);
            	SystemConstants.application.saveBusinessDate("cutWin", winId);
        		recodStreamCut.setImageResource(R.drawable.btn_camera_ico_ico_pre);
            	NativeMediaPlayer.drawFrame(video);
            }
			break;
		case R.id.recodStreamRecod:
			if (ButtonUtil.isFastDoubleClick(R.id.recodStreamRecod))return;
            if(isPlayer) {
            	// Recording cannot start or stop while paused; a toast explains why.
            	if(isPause)ToastUtils.showToast(RecodVideoPlayerActivity.this, getResources().getString(R.string.currentIsPause), Toast.LENGTH_SHORT);
            	else{
            	   if(isRecod) {
            		  stopRecod();
            	    }else {
            		  startRecod();
            	    }            	
                }
            }
			break;
		case R.id.recodStreamClose:
			// Taps are ignored while connecting. Otherwise the button stops playback, or starts a
			// new connection on the current channel if nothing is playing.
			if(isConnecting){
				
			}else{
		     if(isPlayer) {
		    	if(isRecod) {
		    		  stopRecod();
		    		}
		    	closeVideoPlayer();
				recodStreamStop.setImageResource(R.drawable.dvr_bottom_play);
		     }else{
		    	System.out.println("reconnect channel is ::::::::::::::::::::::"+channelId);
		        loadingBar.setVisibility(View.VISIBLE);
		        createVideo(channelId);

			 }
			}
			break;
		case R.id.recodStreamData:
			Calendar calendar = Calendar.getInstance();
			// The picker opens on today's date, not on the day currently shown.
			MyDatePickerDialog dataDialog= new MyDatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dataDialog.show();		
			break;
					
		default:
			break;
		}
	}
	
	/**
	 * Marks recording as on and captures a frame before native recording starts. The output file
	 * is <external storage>/p2p/h264/thum_<time>.h264, and the same base name is saved as
	 * "thumbName".
	 */
	private void startRecod() {
		ToastUtils.showToast(RecodVideoPlayerActivity.this, getResources().getString(R.string.beginRecord), Toast.LENGTH_SHORT);
		recodStreamRecod.setImageResource(R.drawable.btn_recording_ico_pre);
		isRecod = true; 				
		dirPath = Environment.getExternalStorageDirectory().getPath()+"/p2p/h264/";
		FileUtil.getDir(dirPath);				
		orginStreamName = "thum_"+getCurrentTime();
		SystemConstants.application.saveBusinessDate("thumbName", orginStreamName);
		SystemConstants.application.saveBusinessDate("thubmills", true);
		SystemConstants.application.saveBusinessDate("cutWin", winId);
		NativeMediaPlayer.drawFrame(video);
		NativeMediaPlayer.JniVideoPlayerStartRecord(winId, dirPath+orginStreamName+".h264");             	
	}
	
	
	/**
	 * Builds a name-safe timestamp with '!' and ',' as separators. For example, 9:05:03 on 3 July
	 * gives "<year>-07-03!09,05,03".
	 */
	public String getCurrentTime()
    {
    	Calendar c = Calendar.getInstance();    	
    	String time = c.get(Calendar.YEAR)+"-"+formatTime((c.get(Calendar.MONTH)+1))+"-"+formatTime(c.get(Calendar.DAY_OF_MONTH)) +
    			"!"+formatTime(c.get(Calendar.HOUR_OF_DAY))+","+formatTime(c.get(Calendar.MINUTE))+","+formatTime(c.get(Calendar.SECOND));
    	return time;
    }
	
	private String formatTime(int t) {
		// Pads to two digits: 5 becomes "05" and 12 stays "12".
		String result = t>=10?"" + t : "0" + t;
		return result;
	}
	
	/**
	 * Stops native recording, then converts the .h264 file to an .mp4 in /p2p/video/ on a
	 * background thread so the UI thread is not blocked. If the conversion returns a negative
	 * value, the thumbnail .jpeg, the .h264 file and the image row named by the stream are
	 * removed. On success the .h264 file is kept.
	 */
	private void stopRecod() {
		ToastUtils.showToast(RecodVideoPlayerActivity.this, getResources().getString(R.string.stopRecord), Toast.LENGTH_SHORT);
		recodStreamRecod.setImageResource(R.drawable.btn_recording_ico);
		isRecod = false;
		NativeMediaPlayer.JniVideoPlayerStopRecord(winId);
		final String dPath = Environment.getExternalStorageDirectory().getPath()+"/p2p/video/";
		final String imgPath = Environment.getExternalStorageDirectory().getPath()+"/p2p/image/";
		final String h264 = Environment.getExternalStorageDirectory().getPath()+"/p2p/h264/";
		FileUtil.getDir(dPath);
		final String srcDir = dirPath;
		final String streamName = orginStreamName;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The thread uses dirPath and orginStreamName as they were when stopRecod was
				// called, so a recording started later does not change the names used here.
				int result = NativeMediaPlayer.JniToMp4File(srcDir+streamName+".h264",dPath+streamName+".mp4",winId);
				if(result<0) {
					File file = new File(imgPath+streamName+".jpeg");
					File file1 = new File(h264+streamName+".h264");
					if(file.exists()) {
					   file.delete();
					}
					if(file1.exists()) {
						file1.delete();
					}
					dao.deleteImage(streamName);
				}
			}
		}).start();
	}
	
	/**
	 * Pause shows the play icon and resume shows the break icon, so the button always offers the
	 * opposite action.
	 */
	private void pasuePlayer() {
		isPause = true;
		recodStreamPause.setImageResource(R.drawable.btn_play_ico);
		NativeMediaPlayer.JniPausePlayer(winId);
	}
	
	private void reStartPlayer() {
		isPause = false;
		recodStreamPause.setImageResource(R.drawable.btn_break_ico);
    	NativeMediaPlayer.JniResumePlayer(winId);	
	}
	
	/**
	 * Acts only while playing or connecting. It resets the state flags, clears the timeline,
	 * removes the video view and closes the native player. isClose is set so the next 1551 is
	 * treated as part of this close.
	 */
	private void closeVideoPlayer() {
		if(isPlayer || isConnecting) {
		  isClose = true;
		  isConnecting = false;
          isPlayer = false;
          recodStreamPause.setImageResource(R.drawable.btn_break_ico);
		  scalePanel.setTimeData(null);
		  scalePanel.invalidate();
		  videoFrame.removeAllViews();
		  NativeMediaPlayer.JniCloseVideoPlayer(winId, channelId);			
		}

	}
	
	/**
	 * Used only when leaving. It dismisses all popups and closes the native player, but leaves
	 * isConnecting as it was, so the caller can still decide whether to wait.
	 */
	private void closePage() {
		if(topPop.isShowing()) {
			topPop.dismiss();
		}
		if(timePop.isShowing()) {
			timePop.dismiss();
		}
		if(rightPop.isShowing()) {
			rightPop.dismiss();
		}
		if(isPlayer || isConnecting) {
		   isClose = true;
		   NativeMediaPlayer.JniCloseVideoPlayer(winId, channelId);			
		}	
	}
	
	class MyHandler extends Handler{

		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// End of the 4 s wait after a back press: the dialog is closed and the activity is
			// finished.
			case CLOSE:
				pdialog.dismiss();
				if(ifsnlogin){
					turnToVideo();
				}
				finish();
				RecodVideoPlayerActivity.super.onBackPressed();
				break;
			case CHANGECHANEL:
				// channelId is -1 only before onCreate sets it, so this check only skips a
				// reconnect with no channel chosen.
				if(channelId!=-1){
				loadingBar.setVisibility(View.VISIBLE);
				System.out.println("start channel id is ................"+channelId);
				createVideo(channelId);
				}
				break;
			case 2762:
		        // Starts native playback, then makes the new GLPlayView the only child of the
		        // frame.
		        NativeMediaPlayer.JniVideoPlay(winId);
		        videoFrame.removeAllViews();
		        videoFrame.addView(video);
		        DebugUtil.d(TAG, "start video play");    
				break;
			case 1127:
				//buffering start
		        System.out.println("buffering start......................");   
		        // Buffering popups are shown and hidden only during playback, not while
		        // connecting.
		        if(isPlayer)showBufferPop(pageContent);
				break;
			case 1128:
				//buffering end
		        System.out.println("buffering end......................"); 
		        if(isPlayer)dissMissBufferPop();
				break;
			case 1015:
				// Snapshot succeeded: the ImageInfo in msg.obj is tagged with the device name and
				// stored.
				ImageInfo info = (ImageInfo) msg.obj;
				info.setdName(deviceName);
			    dao.addImage(info);
			    recodStreamCut.setImageResource(R.drawable.btn_camera_ico_ico);
			    ToastUtils.showToast(RecodVideoPlayerActivity.this, getResources().getString(R.string.cutSucc), Toast.LENGTH_SHORT);
				break;
			case 1016:
				recodStreamCut.setImageResource(R.drawable.btn_camera_ico_ico);
			    ToastUtils.showToast(RecodVideoPlayerActivity.this, getResources().getString(R.string.cutFaile), Toast.LENGTH_SHORT);
				break;
			case 1932:
				// Stores an ImageInfo with no toast or icon change.
				ImageInfo image = (ImageInfo) msg.obj;
				image.setdName(deviceName);
				dao.addImage(image);
				break;
			case 1550:
				// Connected: a channel change is allowed again, the spinner is hidden and the stop
				// icon is shown.
				isChangeChannel = false;
				isConnecting = false;
			    loadingBar.setVisibility(View.GONE);
			    isPlayer = true;
				recodStreamStop.setImageResource(R.drawable.dvr_bottom_stop);
				break;
			case 1551:
				isConnecting = false;
			    DebugUtil.d(TAG, "video connect failed");
			    loadingBar.setVisibility(View.GONE);
			    isPlayer = false;
			    isPause = false;
			    recodStreamStop.setImageResource(R.drawable.dvr_bottom_play);
			    // A failure not caused by closeVideoPlayer or closePage still leaves the native
			    // player open, so it is closed here. After a requested close, isClose is only
			    // cleared, so the next failure is handled in full, and a pending channel change
			    // stays pending.
			    if(!isClose) {
			    	isChangeChannel = false;
			    	if(isRecod) {
			    		//如果正在录像，停止录像
			    		stopRecod();
			    	}
			    	NativeMediaPlayer.JniCloseVideoPlayer(winId, channelId);
			    }else {
			    	isClose = false;
			    }
			    recodStreamPause.setImageResource(R.drawable.btn_break_ico);
			    scalePanel.setTimeData(null);
			    scalePanel.invalidate();
			    videoFrame.removeAllViews();
				break;
			case 520:
				showPop();
				// The right popup is shown only for devices with a known channel count.
				if(channels > 0) {
				 rightPop.showAtLocation(pageContent, Gravity.RIGHT, 0, 0);
				}
				break;
			case 2760:
				// No recordings were found, or the request failed. The connecting state ends, but
				// isPlayer is left as it was.
				isChangeChannel = false;
				isConnecting = false;
				ToastUtils.showToast(RecodVideoPlayerActivity.this, getResources().getString(R.string.norecord), Toast.LENGTH_SHORT);
				loadingBar.setVisibility(View.GONE);
				break;
			case 2761:
				isChangeChannel = false;
				isConnecting = false;
				ToastUtils.showToast(RecodVideoPlayerActivity.this, getResources().getString(R.string.recorderror), Toast.LENGTH_SHORT);
				loadingBar.setVisibility(View.GONE);
				break;
			case 2759:
				recordList = null;
				// Reloads the day's records and rebuilds data from scratch; an empty or null
				// result leaves the timeline without blocks.
				recordList = NativeMediaPlayer.JniGetRecodMsg(winId);
				data.clear();
				if(recordList != null && recordList.length > 0) {
					for(int i=0;i<recordList.length;i++) {
					   Calendar ca1 = Calendar.getInstance();
					   Calendar ca2 = Calendar.getInstance();
					   // The native month is 1–12 and Calendar.set needs 0–11, so month 3 is
					   // stored as index 2. Start and end share the year and month fields.
					   ca1.set(recordList[i].getYear(), (recordList[i].getMounth()-1) , recordList[i].getStartDay(), recordList[i].getStartHoure(), recordList[i].getStartMinute(), recordList[i].getStartSec());  
					   DebugUtil.d("=====start==", ""+(ca1.get(Calendar.MONTH)+1)+"-"+ca1.get(Calendar.DAY_OF_MONTH)+" "+ca1.get(Calendar.HOUR_OF_DAY)+":"+ca1.get(Calendar.MINUTE)+":"+ca1.get(Calendar.SECOND));
					   ca2.set(recordList[i].getYear(), (recordList[i].getMounth()-1) , recordList[i].getEndDay(), recordList[i].getEndHoure(), recordList[i].getEndMinu(), recordList[i].getEndSec());  
					   DebugUtil.d("=====end==", ""+(ca2.get(Calendar.MONTH)+1)+"-"+ca2.get(Calendar.DAY_OF_MONTH)+" "+ca2.get(Calendar.HOUR_OF_DAY)+":"+ca2.get(Calendar.MINUTE)+":"+ca2.get(Calendar.SECOND));
					   addTimeBloack(ca1.get(Calendar.YEAR), ca1.get(Calendar.MONTH), ca1.get(Calendar.DAY_OF_MONTH), ca1.get(Calendar.HOUR_OF_DAY), ca1.get(Calendar.MINUTE), ca2.get(Calendar.YEAR), ca2.get(Calendar.MONTH), ca2.get(Calendar.DAY_OF_MONTH), ca2.get(Calendar.HOUR_OF_DAY), ca2.get(Calendar.MINUTE));
					   // The block's seconds are taken from the record rather than the clock.
					   data.get(data.size()-1).startTime.set(Calendar.SECOND, ca1.get(Calendar.SECOND));
					   data.get(data.size()-1).endTime.set(Calendar.SECOND, ca2.get(Calendar.SECOND));
					   ca1.clear();
					   ca2.clear();
					}				
					// The timeline position uses recordList[0], the first native entry, while the
					// log line prints data.get(0) after sorting; the two can differ.
					Collections.sort(data, new RecordLatestSortComprator());
					mCalendar.set(recordList[0].getYear(), (recordList[0].getMounth()-1) , recordList[0].getStartDay(), recordList[0].getStartHoure(), recordList[0].getStartMinute(), recordList[0].getStartSec());
					System.out.println("当前定位时间:"+data.get(0).startTime.get(Calendar.YEAR)+"-"+(data.get(0).startTime.get(Calendar.MONTH)+1)+"-"+data.get(0).startTime.get(Calendar.DAY_OF_MONTH)+" "+data.get(0).startTime.get(Calendar.HOUR_OF_DAY)+":"+data.get(0).startTime.get(Calendar.MINUTE)+":"+data.get(0).startTime.get(Calendar.SECOND));
				    scalePanel.setTimeData(data);
				    scalePanel.invalidate();
				    // Hands the sorted blocks to ScalePanel, then moves it to mCalendar with the
				    // flag set to true. The date picker path passes false instead.
				    scalePanel.setCalendar(mCalendar,true);

				}
				break;
				//视频接收完毕，播放下一条
			case 7824:
				// msg.obj holds a time of day in seconds. Each next block's start is converted the
				// same way; for example, 14:30:05 becomes 52205. The scan starts at index 1, so
				// data.get(0) is never picked, and the first later block whose start is at or
				// after the time is played. Dates are not compared.
				int time = (Integer) msg.obj;
				TVideoFile nextTime = null;
				if(recordList != null && recordList.length > 0) {
					for(int i=0;i<data.size()-1;i++) {
						int next = data.get(i+1).startTime.get(Calendar.HOUR_OF_DAY)*60*60+ data.get(i+1).startTime.get(Calendar.MINUTE)*60+data.get(i+1).startTime.get(Calendar.SECOND);
						System.out.println("next is "+next);
						if(time < next || time == next){
							System.out.println("333333333333=="+next);
							nextTime = data.get(i+1);
							break;						
						}
					}
				}
				// With no later block, playback ends: any recording is stopped and the player is
				// closed.
				if(nextTime == null) {
					DebugUtil.d("next start time is null","");
					if(isPlayer || isConnecting) {
		    	      if(isRecod) {
		    		    stopRecod();
		    	      }
		    		  closeVideoPlayer();
					}
				}else {
					System.out.println("start NEXTrecord~~~~~~");
					NativeMediaPlayer.JniRecordSelectPlay(nextTime.startTime.get(Calendar.YEAR),(nextTime.startTime.get(Calendar.MONTH)+1), nextTime.startTime.get(Calendar.DAY_OF_MONTH),nextTime.startTime.get(Calendar.HOUR_OF_DAY), nextTime.startTime.get(Calendar.MINUTE), nextTime.startTime.get(Calendar.SECOND) ,winId);
					mCalendar = nextTime.startTime;
				    scalePanel.setCalendar(mCalendar,false);
				}
				break;
			default:
				break;
			}
		}
	
	}
	
	/**
	 * Runs on a worker thread. After 500 ms it sets the activity's channelId and posts
	 * CHANGECHANEL, so createVideo runs on the main thread after the previous close has had time
	 * to take effect.
	 */
	class ChangeChannel implements Runnable{
		private Handler handler;
		private int channel;
		
		private ChangeChannel(Handler handler,int channel) {
			this.handler = handler;
			this.channel = channel;
		}
		@Override
		public void run() {
			// isChangeChannel is set on the main thread before this runs, to block further
			// channel taps. Messages 1550, 1551, 2760 and 2761 clear it again.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			channelId = channel;
			System.out.println("channelId is ........................."+channelId);
			Message m = new Message();
			m.what = CHANGECHANEL;
			handler.sendMessage(m);
		}
		
	}
	/**
	 * The base class's onStop is replaced by an empty body, so it never runs when the dialog
	 * stops. onCreate keeps the soft keyboard hidden.
	 */
	class MyDatePickerDialog extends DatePickerDialog{

		public MyDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}

		@Override
		protected void onStop(){
			
		}
		
	}
	
	DatePickerDialog.OnDateSetListener dateListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			// The picker month is zero-based like Calendar, so it is stored as is. Only the date
			// changes; the hour, minute and second of mCalendar are kept.
			mCalendar.set(year, month, dayOfMonth);
			scalePanel.setCalendar(mCalendar,false);
			// 获得指定时间指定设备的录像文件
			requestThisDayData();
		}
	};
	
	/**
	 * Reloads the current channel for the newly set date through the channel-change path. Playback
	 * is closed first only when isPlayer is set.
	 */
	protected void requestThisDayData(){
		if(isPlayer) {
			if(isRecod) {
				stopRecod();
			}
			closeVideoPlayer();
		}
		isChangeChannel = true;
		new Thread(new ChangeChannel(handler, channelId)).start();	
	}
	
	/**
	 * One row per channel. A negative channel count is returned as is, and each row is inflated
	 * fresh without reusing convertView.
	 */
	class ChannelAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return channels;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(RecodVideoPlayerActivity.this).inflate(R.layout.channel_item, null);
			Button btn = (Button) view.findViewById(R.id.channelId);
			btn.setText(""+(position+1));
			btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
                   // A tap on the channel already playing or connecting is refused. So is any tap
                   // while a change is pending. Otherwise playback is closed if running, the list
                   // collapses and ChangeChannel reconnects after its delay.
                   if(channelId == position && (isPlayer || isConnecting)) {
                  	  DebugUtil.d(TAG, "current is play this channel");
                  	  ToastUtils.showToast(RecodVideoPlayerActivity.this, getResources().getString(R.string.channelHadConn), Toast.LENGTH_SHORT);
                   }else if(isChangeChannel){
                  	  DebugUtil.d(TAG, "change channel so fast ,please wait a moment");
                  	  ToastUtils.showToast(RecodVideoPlayerActivity.this, getResources().getString(R.string.connecting), Toast.LENGTH_SHORT);
                     }else {
                    	 System.out.println("channel select::::::::::::::::::::::::::"+position);
                      	 if(isPlayer) {
		    		        if(isRecod) {
		    			        stopRecod();
		    		         }
		    		        closeVideoPlayer();
		    		        isChangeChannel = false;
                         }
                         channelId = position;
                         channTitle.setText("CH"+(channelId+1));
                         channelListView.setVisibility(View.GONE);
                         channelShowIcon.setImageResource(R.drawable.btn_suoxiao_ico);
                         ifChannelShow = false;
                         // Set again right before the worker starts, so further taps are blocked
                         // until a connection result clears the flag.
                         isChangeChannel = true;
                         new Thread(new ChangeChannel(handler, channelId)).start();							
                	}					
				}
			});
			return view;
		}
		
	}


	/**
	 * The surface callbacks are registered in createVideo but take no action.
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
	
	@Override
	public void onBackPressed() {
		if(isRecod) {
			//如果正在录像，停止录像
			stopRecod();
		}
		//关闭视频
		closePage();
		if(isConnecting){
			pdialog.show();
			new Thread(new Runnable() {			
				@Override
				public void run() {
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message m = new Message();
					m.what = CLOSE;
					handler.sendMessage(m);
				}
			}).start();
		}else{
			if(ifsnlogin){
				turnToVideo();
			}
			finish();
			super.onBackPressed();
		}
	}

	/**
	 * Opens MuiltWindowActivity or LocalScreenMuiltActivity depending on isMuilt, with the same
	 * device extras. The model number is sent as a string under "deviceModle", while it arrived as
	 * an int under "channels".
	 */
	private void turnToVideo(){
		if(isMuilt){
			Intent i = new Intent(this,MuiltWindowActivity.class);
			i.putExtra("deviceName", deviceName);
			i.putExtra("deviceId", deviceId);
			i.putExtra("deviceModle", deviceModle+"");
			i.putExtra("snlogin", ifsnlogin);
			i.putExtra("deviceIp", deviceIp);
			i.putExtra("deviceVersion", dVersion);
			startActivity(i);
		}else{
			Intent i = new Intent(this,LocalScreenMuiltActivity.class);
			i.putExtra("deviceName", deviceName);
			i.putExtra("deviceId", deviceId);
			i.putExtra("deviceModle", deviceModle+"");
			i.putExtra("snlogin", ifsnlogin);
			i.putExtra("deviceIp", deviceIp);
			i.putExtra("deviceVersion", dVersion);
			startActivity(i);
		}
	}
	
}
