/*
 * Hosts up to four video windows, tracked by a CreateVideoScreen, and drives one native player per
 * window. A connection is started by onActivityResult (request 1) or by a stream switch. Each
 * marks the window as connecting, then a background thread waits 500 ms and posts message 3445.
 * The handler, on the looper of the thread that built it, then builds a GLPlayView and
 * NativeMediaPlayer in createVideo. The same handler is passed into the view and player and also
 * handles 1550, 1551, 1015 and 1932. Per-window state (play status, connecting flag, stream,
 * recording, paths) lives in videoScreen, and the click handlers read it to decide what is
 * allowed.
 */
package com.xc.hdscreen.ui.plus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.R;
import com.xc.hdscreen.bean.ConnctInfo;
import com.xc.hdscreen.bean.ImageInfo;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.dao.DAO;
import com.xc.hdscreen.ui.BaseActivity;
import com.xc.hdscreen.utils.ButtonUtil;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.view.CreateVideoScreen;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.util.Calendar;

public class VideoConnActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

	private View titleView;
	private ImageView singScreenButton;
	private ImageView fourScreenButton;
	private ImageView scloesButton;
	private ImageView smoreButton;
	private TextView titleText;
	private ImageView back;
	private ImageView more;

	private ImageView hdButton;
	private ImageView bdButton;
	private ImageView getScreenButton;
	private ImageView recordButton;
	/**
	 * Holds only the most recently created view; each window's own view is registered in
	 * videoScreen through setPlayView and read back with getPlayView.
	 */
	private GLPlayView video;

	/**
	 * Holds only the most recently created player; calls that target a window go through static
	 * NativeMediaPlayer methods keyed by the window id.
	 */
	private NativeMediaPlayer mPlayer;
	private MyHandler handler;
	private FrameLayout addScreenLayout;
	private CreateVideoScreen videoScreen;
	private DAO dao;

	/**
	 * Either 0 or 1, and passed to NativeCreateMediaPlayer for both stream types; it is set only
	 * in onCreate from the "openRelay" preference, so a later change is picked up when the
	 * activity is next created.
	 */
	private int onlyRelay=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_conn_layout);
		initView();
		// Read after initView, which is fine because onlyRelay is used only when createVideo runs
		// later.
		boolean ifRelay = SystemConstants.application.getBooleanPreference("openRelay");
		if(ifRelay){
			onlyRelay = 1;
		}
	}

	public void initView() {
		initTitleView();
		initListener();
		// Looper.myLooper() here is the looper of the thread running onCreate, so handleMessage
		// runs on that thread and may update views directly.
		handler = new MyHandler(Looper.myLooper());
	}

	/**
	 * Must run after initTitleView, because every button it dereferences is looked up there;
	 * called earlier, the first setOnClickListener would throw a NullPointerException.
	 */
	private void initListener() {
		scloesButton.setOnClickListener(this);
		smoreButton.setOnClickListener(this);
		back.setOnClickListener(this);
		more.setOnClickListener(this);
		getScreenButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		hdButton.setOnClickListener(this);
		bdButton.setOnClickListener(this);
		singScreenButton.setOnClickListener(this);
		fourScreenButton.setOnClickListener(this);
	}

	public void initTitleView() {
		titleView = findViewById(R.id.title_layout);
		titleText = (TextView) titleView.findViewById(R.id.title_text);
		back = (ImageView) titleView.findViewById(R.id.title_back);
		more = (ImageView) titleView.findViewById(R.id.title_more);
		addScreenLayout = (FrameLayout) findViewById(R.id.add_screen_layout);
		scloesButton = (ImageView) findViewById(R.id.tools_tthr);// 关闭当前窗口
		smoreButton = (ImageView) findViewById(R.id.tools_tfour);// 全部关闭
		getScreenButton = (ImageView) findViewById(R.id.tools_tone);//截屏
		recordButton = (ImageView) findViewById(R.id.tools_ttwo);//录像
		bdButton = (ImageView) findViewById(R.id.tools_four);
		hdButton = (ImageView) findViewById(R.id.tools_thr);

		titleText.setText(getResources().getString(R.string.rtspPage));
		more.setImageResource(R.drawable.btn_add_device_selector);
		videoScreen = new CreateVideoScreen(this);
		// The screen view must be in the layout before any window is used, since createVideo adds
		// each player view into one of its sub-views.
		addScreenLayout.addView(videoScreen.getScreenView(false));
		dao = new DAO(this);
		singScreenButton = (ImageView) findViewById(R.id.tools_one); // 单屏
		fourScreenButton = (ImageView) findViewById(R.id.tools_two);//四屏
	}

	/**
	 * 建立P2P或RTSP
	 * @param type		视频类型 2 p2p，其他为 RTSP
	 * @param win		窗口
	 * @param connUrl	地址
	 * @param ip		ip
	 * @param channel	通道
	 * @param streamId	流类型
	 * @param port      端口
	 * @param user		用户
	 * @param pwd       密码
	 */
	private void createVideo(int win, String type, String connUrl, String ip, int channel, int streamId, int port,String user, String pwd) {

		// The view is sized to the window's current dimensions from videoScreen and gets the
		// handler so it can post messages back to this activity.
		video = new GLPlayView(this, win,
				videoScreen.getVideoWidth(win),
				videoScreen.getVideoHeight(win),
				handler, "0");
		video.getHolder().addCallback(this);
		mPlayer = new NativeMediaPlayer(handler);
		// type must be non-null, since equals is called on it; any value other than "2" takes the
		// second branch.
		if (type.equals("2")) {
			// For type "2" the call carries the ip, stream id, port and credentials, with 3 as the
			// first int argument; the other branch passes 1, the URL, and fixed values in place of
			// stream id, port and credentials.
			mPlayer.NativeCreateMediaPlayer(video, 3, connUrl, ip, "0",
					channel, win, streamId, port, user, pwd, 2, "1",onlyRelay,"");
			System.out.println("connUrl::"+connUrl);
			System.out.println("serverip::"+ip);
			System.out.println("channel::"+channel);
			System.out.println("windowsId::"+win);
			System.out.println("streamId::"+streamId);
			System.out.println("port::"+port);
			System.out.println("user::"+user);
			// JniGetPrivateData is called only for type "2" connections.
			NativeMediaPlayer.JniGetPrivateData(win);
		} else {
			mPlayer.NativeCreateMediaPlayer(video, 1, connUrl, "0", "0",
					channel, win, 0, 0, "1", "1", 2,"",onlyRelay,"");
		}
		System.out.println("windowId:::::::::" + win);
		// Playback is started before the view is attached; attaching it to the window container
		// and registering it with setPlayView lets drawFrame and getPlayView find it later.
		NativeMediaPlayer.JniVideoPlay(win);

		videoScreen.getSingScreenViewBean(win).addView(video);
		videoScreen.setPlayView(win, video);
	}
	/**
	 * 关闭指定的连接
	 * @param playId 
	 */
	private void closeVideoPlay(int playId) {
		// Recording is stopped before the player closes, so JniVideoPlayerStopRecord and the MP4
		// conversion in closeRecord run while the player still exists.
		if (videoScreen.isRecording(playId)) {
			stopRecord(playId);
		}
		// Resets the window to stream 1, so the next connection in this window uses stream 1
		// unless the caller sets another stream afterwards, as changeToHd does.
		videoScreen.setCurrStream(playId, 1);
		NativeMediaPlayer.JniCloseVideoPlayer(playId,videoScreen.getPlayChannel(playId));
		videoScreen.setPlayChannel(playId, videoScreen.getPlayChannel(playId));
		videoScreen.closeConnect(playId);
		videoScreen.setIsConnect(playId, false);
	}

	@Override
	public void onBackPressed() {
		// All windows are closed before super.onBackPressed, so the native players are released
		// before the activity finishes.
		closeAllVideo();
		super.onBackPressed();
	}
	/**
	 * 关闭所有连接
	 */
	private void closeAllVideo() {
		System.out.println("1111111111111111");
		// A window is closed if it is playing or still connecting, so a connection that has not
		// reported success or failure yet is closed too.
		if (videoScreen.getPlayStatus(1)
				|| videoScreen.getIsConnect(1)) {
			System.out.println("getPlayStatus::"+videoScreen.getPlayStatus(1));
			closeVideoPlay(1);
		}
		if (videoScreen.getPlayStatus(2)
				|| videoScreen.getIsConnect(2)) {
			closeVideoPlay(2);
		}
		if (videoScreen.getPlayStatus(3)
				|| videoScreen.getIsConnect(3)) {
			closeVideoPlay(3);
		}
		if (videoScreen.getPlayStatus(4)
				|| videoScreen.getIsConnect(4)) {
			closeVideoPlay(4);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			closeAllVideo();
			finish();
			break;
		case R.id.title_more:
			videoScreen.addVideoButton();
			break;
			/**
			 * 切换到单屏模式
			 */
		case R.id.tools_one:
			// The layout switch is ignored while the current window is in the middle of
			// connecting.
			if(!videoScreen.getIsConnect(videoScreen.getCurrentWin())){
				videoScreen.setFullWindow(videoScreen.getCurrentWin());
			}
			break;
			/**
			 * 切换到四屏模式
			 */
		case R.id.tools_two:
			if(!videoScreen.getIsConnect(videoScreen.getCurrentWin())){
				videoScreen.setMuiltWindow(videoScreen.getCurrentWin());
			}
			break;
			/**
			 * 切换为高清
			 */
		case R.id.tools_thr:
			changeToHd(videoScreen.getCurrentWin());
			break;
			/**
			 * 切换码流为1
			 */
		case R.id.tools_four:
			changeToBd(videoScreen.getCurrentWin());
			break;
		case R.id.tools_tone:
			// The fast double-click check is keyed by the button id, so the snapshot and record
			// buttons are guarded separately.
			if(ButtonUtil.isFastDoubleClick(R.id.tools_tone))
				break;
			// A snapshot is taken only from a playing window; the button keeps its pressed icon
			// until message 1015 restores it.
			if(videoScreen.getPlayStatus(videoScreen.getCurrentWin())){
			SystemConstants.application.saveBusinessDate("cutPage", true);
			SystemConstants.application.saveBusinessDate("cutWin", videoScreen.getCurrentWin());
			getScreenButton.setImageResource(R.drawable.ico_connect_camera_down);
			NativeMediaPlayer.drawFrame(videoScreen.getPlayView(videoScreen.getCurrentWin()));
			}
			break;
		case R.id.tools_ttwo:
			if(ButtonUtil.isFastDoubleClick(R.id.tools_ttwo))
				break;
			if(videoScreen.getPlayStatus(videoScreen.getCurrentWin())){
			if (videoScreen.isRecording(videoScreen.getCurrentWin())) {
				stopRecord(videoScreen.getCurrentWin());
			} else {
				startRecord(videoScreen.getCurrentWin());
			}
			}
			break;
		case R.id.tools_tthr:
			// Closes only the current window; the all-windows close is tools_tfour.
			selectWindows(videoScreen.getCurrentWin());
			break;
		case R.id.tools_tfour:
			closeAllVideo();
			break;	
		default:
			break;
		}
	}
	/**
	 * 切换码流为1
	 * @param playerId
	 */
	private void changeToBd(final int playerId) {
		// Does nothing unless the window is playing; if it is already on stream 1, it only shows a
		// toast.
		if (videoScreen.getPlayStatus(playerId)) {
			if (videoScreen.getCurrStream(playerId)==1) {
				ToastUtils.showToast(this, getStringResouce(R.string.curr_bd), Toast.LENGTH_SHORT);
			} else {
				System.out.println("close..............::" + playerId);
				// Example: a window on stream 0 is closed (closeVideoPlay sets stream 1), marked
				// connecting, set to stream 1, and after 500 ms message 3445 reaches createVideo
				// with getCurrStream(win) == 1.
				closeVideoPlay(playerId);
				videoScreen.setIsConnect(videoScreen.getCurrentWin(), true);
				videoScreen.startConnect(videoScreen.getCurrentWin());
				videoScreen.setCurrStream(videoScreen.getCurrentWin(), 1);
				// Waits 500 ms, then posts message 3445 so that createVideo runs on the handler's
				// looper thread, for the window that is current now.
				final int win = videoScreen.getCurrentWin();
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.arg1 = win;
						// The connection info is read on the background thread after the sleep, so
						// it is whatever videoScreen holds for win at that moment.
						m.obj=videoScreen.getConnctInfo(win) ;
						m.what = 3445;
						handler.sendMessage(m);
					};
				}).start() ; 
			}
		}
	}
	/**
	 * Plain lookup of a string resource by id.
	 */
	private String getStringResouce(int id){
		return getResources().getString(id) ;
	}
	/**
	 * 切换为高清
	 * @param playerId
	 */
	private void changeToHd(final int playerId) {
		// The HD stream value depends on the type: 0 for type 2 and 2 for any other type. parseInt
		// throws NumberFormatException if the stored type string is not a number.
		if (videoScreen.getPlayStatus(playerId)) {
			int type = Integer.parseInt(videoScreen.getConnctInfo(playerId)
					.getTypeString());
			if (type == 2) {
				if (videoScreen.getCurrStream(playerId)==0) {
					ToastUtils.showToast(this, getStringResouce(R.string.curr_hd), Toast.LENGTH_SHORT);
					return;
				}
			} else {
				if (videoScreen.getCurrStream(playerId)==2) {
					ToastUtils.showToast(this, getStringResouce(R.string.curr_hd), Toast.LENGTH_SHORT);
					return;
				}
			}
			System.out.println("close..............::" + playerId);
			// closeVideoPlay resets the stream to 1, so the HD value chosen below must be set
			// after it, before message 3445 reads it in createVideo.
			closeVideoPlay(playerId);
			videoScreen.setIsConnect(videoScreen.getCurrentWin(), true);
			videoScreen.startConnect(videoScreen.getCurrentWin());
			if (Integer.parseInt(videoScreen.getConnctInfo(playerId).getTypeString()) == 2) {
				videoScreen.setCurrStream(videoScreen.getCurrentWin(), 0);
			} else {
				videoScreen.setCurrStream(videoScreen.getCurrentWin(), 2);
			}
			final int win = videoScreen.getCurrentWin();
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message m = new Message();
					m.arg1 = win;
					m.obj=videoScreen.getConnctInfo(win) ;
					m.what = 3445;
					handler.sendMessage(m);
				};
			}).start() ; 
		}
	}
	/**
	 * 开始录像
	 * @param currentWin 窗口ID
	 */
	private void startRecord(int currentWin) {
		// The recording flag and icon are set before native recording starts, so a second tap
		// toggles to stopRecord.
		ToastUtils.showToast(this,
				getResources().getString(R.string.beginRecord),Toast.LENGTH_SHORT);
		videoScreen.setRecording(currentWin, true);
		recordButton
		.setImageResource(R.drawable.ico_connect_record_down);
		videoScreen.setRecordTag(currentWin);
		openRecord(currentWin);
	}
	/**
	 * 建立录像的路径和相关重要的方法调用
	 * @param winid 窗口ID
	 */
	private void openRecord(int winid) {
		// The raw H.264 file goes under p2p/h264/ on external storage, named "thum_" plus the
		// timestamp. The directory and name are stored per window so that closeRecord can find
		// this file when recording stops.
		String dpath = Environment.getExternalStorageDirectory().getPath()
				+ "/p2p/h264/";
		videoScreen.setdirPath(winid, dpath);
		FileUtil.getDir(dpath);
		String orginStreamName = "thum_" + getCurrentTime();
		videoScreen.setorginStreamName(winid, orginStreamName);
		SystemConstants.application.saveBusinessDate("thumbName", orginStreamName);
		SystemConstants.application.saveBusinessDate("thubmills", true);
		SystemConstants.application.saveBusinessDate("cutWin", winid);
		// A frame is requested from this window's view after the thumbName, thubmills and cutWin
		// values are saved.
		NativeMediaPlayer.drawFrame(videoScreen.getPlayView(winid));
		NativeMediaPlayer.JniVideoPlayerStartRecord(winid, dpath + orginStreamName
				+ ".h264");
	}
	/**
	 * 获取当前时间
	 * @return
	 */
	public String getCurrentTime() {
		// Produces year-MM-DD!HH,mm,ss with two-digit fields; Calendar.MONTH counts from zero,
		// hence the +1.
		Calendar c = Calendar.getInstance();
		String time = c.get(Calendar.YEAR) + "-"
				+ formatTime((c.get(Calendar.MONTH) + 1)) + "-"
				+ formatTime(c.get(Calendar.DAY_OF_MONTH)) + "!"
				+ formatTime(c.get(Calendar.HOUR_OF_DAY)) + ","
				+ formatTime(c.get(Calendar.MINUTE)) + ","
				+ formatTime(c.get(Calendar.SECOND));
		return time;
	}

	private String formatTime(int t) {
		// Pads single digits: 7 gives "07", while 10 and above are kept as they are.
		return t >= 10 ? "" + t : "0" + t;
	}
	/**
	 * 停止录像
	 * @param playId	窗口ID
	 */
	private void stopRecord(int playId) {
		ToastUtils.showToast(this,
				getResources().getString(R.string.stopRecord),Toast.LENGTH_SHORT);
		videoScreen.setRecording(playId, false);
		recordButton.setImageResource(R.drawable.icon_videotape);
		videoScreen.setNomalRecordTag(playId);
		closeRecord(playId);
	}
	/**
	 * 关闭录像的相关方法调用
	 * @param playerId 窗口ID
	 */
	private void closeRecord(final int playerId) {
		// Native recording is stopped first so the .h264 file is complete before it is converted.
		NativeMediaPlayer.JniVideoPlayerStopRecord(playerId);
		final String dPath = Environment.getExternalStorageDirectory().getPath()
				+ "/p2p/video/";
		final String imgPath = Environment.getExternalStorageDirectory().getPath()
				+ "/p2p/image/";
		final String h264 = Environment.getExternalStorageDirectory().getPath()
				+ "/p2p/h264/";
		// Makes sure the MP4 output directory exists before the conversion writes to it.
		FileUtil.getDir(dPath);
		// Path and name are copied into finals before the thread starts, because the window's
		// stored values may change while the conversion is running.
		final String dirPath = videoScreen.getdirPath(playerId);
		final String streamName = videoScreen.getorginStreamName(playerId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = NativeMediaPlayer.JniToMp4File(dirPath
						+ streamName + ".h264",
						dPath + streamName + ".mp4",
						playerId);
				// A negative result means the conversion failed; the matching .jpeg, the .h264
				// file and the DAO image record keyed by the stream name are then removed. On
				// success the .h264 file is left in place.
				if (result < 0) {
					File file = new File(imgPath
							+ streamName + ".jpeg");
					File file1 = new File(h264
							+ streamName + ".h264");
					if (file.exists()) {
						file.delete();
					}
					if (file1.exists()) {
						file1.delete();
					}
					dao.deleteImage(streamName);
				}
			}
		}).start();
	}
	/**
	 * 关闭指定窗口
	 * @param windows
	 */
	private void selectWindows(int windows) {
		// Only window ids 1 to 4 are handled; any other value does nothing.
		if (windows == 1) {
			if (videoScreen.getPlayStatus(1)
					|| videoScreen.getIsConnect(1)) {
				closeVideoPlay(1);
			}
		} else if (windows == 2) {
			if (videoScreen.getPlayStatus(2)
					|| videoScreen.getIsConnect(2)) {
				closeVideoPlay(2);
			}
		} else if (windows == 3) {
			if (videoScreen.getPlayStatus(3)
					|| videoScreen.getIsConnect(3)) {
				closeVideoPlay(3);
			}
		} else if (windows == 4) {
			if (videoScreen.getPlayStatus(4)
					|| videoScreen.getIsConnect(4)) {
				closeVideoPlay(4);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivity Result:::");
		switch (requestCode) {
		case 1:
			// Only request 1 with RESULT_OK starts a connection; missing extras fall back to port
			// 0 and channel 1.
			if (resultCode == RESULT_OK) {
				//取得数据
				String scanResult = data.getStringExtra("loadUrl");
				String type = data.getStringExtra("type");
				String pIpString = data.getStringExtra("pIp");
				int pPort =  data.getIntExtra("Pport", 0);
				String user = data.getStringExtra("user");
				String pwdString = data.getStringExtra("pwd");
				int channel = data.getIntExtra("playChann", 1);
				String dNameString = data.getStringExtra("dName");
				String uuidString= data.getStringExtra("uuid");
				String rtspUrl = data.getStringExtra("url");
				ConnctInfo connctInfo = new ConnctInfo();
				connctInfo.setTypeString(type);
				connctInfo.setDeviceName(dNameString);
				connctInfo.setPassword(pwdString);
				connctInfo.setpIpString(pIpString);
				connctInfo.setPlayChann(channel);
				connctInfo.setPort(pPort);
				connctInfo.setUrlString(scanResult);
				connctInfo.setUser(user);
				connctInfo.setUuidString(uuidString);
				connctInfo.setRtspUrl(rtspUrl);
				/**
				 * 如果已经连接就关闭此连接
				 */
				if (videoScreen.getPlayStatus(videoScreen
						.getCurrentWin())
						|| videoScreen.getIsConnect(videoScreen.getCurrentWin())) {
					System.out.println("close..............::"
							+ videoScreen.getCurrentWin());
					closeVideoPlay(videoScreen.getCurrentWin());
				}
				// The window is marked connecting and given its ConnctInfo before the delayed
				// message, so message 3445 finds the info when it reads
				// videoScreen.getConnctInfo(win).
				videoScreen.setIsConnect(videoScreen.getCurrentWin(), true);
				videoScreen.startConnect(videoScreen.getCurrentWin());
				videoScreen.setConnectInfo(videoScreen.getCurrentWin(), connctInfo);
				// The window is captured now, so switching the current window during the 500 ms
				// wait does not move the connection.
				final int win = videoScreen.getCurrentWin();
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.arg1 = win;
						m.obj=videoScreen.getConnctInfo(win) ;
						m.what = 3445;
						handler.sendMessage(m);
					};
				}).start() ; 
			}
			break;

		default:
			break;
		}
		// Called for every request code, including ones not handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	class MyHandler extends Handler {
		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 截屏完成
			case 1015:
				// The saved image is tagged with the uuid and name of the window that is current
				// when the message is handled.
				ImageInfo Iinfo = (ImageInfo)msg.obj;
				Iinfo.setdId(videoScreen.getDeviceUuid(videoScreen.getCurrentWin()));
				Iinfo.setdName(videoScreen.getDeviceName(videoScreen.getCurrentWin()));
				dao.addImage(Iinfo);
				getScreenButton.setImageResource(R.drawable.icon_camera);
				ToastUtils.showToast(VideoConnActivity.this,getResources().getString(R.string.cutSucc),Toast.LENGTH_SHORT);
				System.out.println("cut success.......................");
				break;
			// 缩略图完成
			case 1932:
				ImageInfo image = (ImageInfo)msg.obj;
				image.setdId(videoScreen.getDeviceUuid(videoScreen.getCurrentWin()));
				image.setdName(videoScreen.getDeviceName(videoScreen.getCurrentWin()));
				dao.addImage(image);
				break;
			// 在当前窗口建立连接
			case 3445:
				ConnctInfo info = (ConnctInfo) msg.obj;
				// arg1 is the window the connection was started in.
				videoScreen.setPlayChannel(msg.arg1, info.getPlayChann());
				videoScreen.setUUid(msg.arg1, info.getUuidString());
				// setVideoName receives the channel plus one, so channel 0 is passed as 1.
				videoScreen.setVideoName(msg.arg1, info.getDeviceName(), info.getPlayChann()+1, info.getTypeString());
				createVideo(msg.arg1, info.getTypeString(), info.getUrlString(),
						info.getpIpString(), info.getPlayChann(),
						videoScreen.getCurrStream(msg.arg1),
						info.getPort(), info.getUser(), info.getPassword());
				break;
			// 连接成功
			case 1550:
				// obj carries the window id as an Integer. Play status is set before the
				// connecting flag is cleared, so the window counts as busy throughout.
				int playId = (Integer) msg.obj;
				videoScreen.ConnectSuccess(playId);
				videoScreen.setPlayStatus(playId, true);
				videoScreen.setVideoTitle(playId);
				videoScreen.setIsConnect(playId, false);
				break;
			// 连接失败
			case 1551:
				int pId = (Integer) msg.obj;
				// Stopping the recording first lets closeRecord convert the file; closeVideoPlay
				// then sees the flag already cleared and does not stop it again.
				if (videoScreen.isRecording(pId)) {
					stopRecord(pId);
				}
				closeVideoPlay(pId);
				ToastUtils.showToast(VideoConnActivity.this, getStringResouce(R.string.deviceConnFailed), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Changes only the shared record icon, not any window's recording state.
	 */
	public void setRecordBtnNomal(){
		recordButton
		.setImageResource(R.drawable.icon_videotape);
	}
	/**
	 * Sets the shared record icon to its recording look without starting a recording.
	 */
	public void SetRecordRed() {
		recordButton.setImageResource(R.drawable.ico_connect_record_down);
	}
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
}
