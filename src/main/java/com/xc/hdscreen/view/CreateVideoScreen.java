/*
 * Manages the video preview area of a connection activity: one inflated layout holding a
 * single-screen panel and a four-window grid, plus per-window playback state. Each grid window has
 * a SingScreenViewBean with its view references (container, add button, title, status icon,
 * progress bar, content area) and fields such as the connection flag, stream, channel, device
 * name, UUID and GL surface. Callers address windows by a 1-based id that maps to array index id -
 * 1. Global-layout listeners keep each window's pixel size current. setFullWindow and
 * setMuiltWindow change visibility, then post REDERVIEW messages from short-lived threads so
 * MyHandler redraws each visible player at its stored size.
 */
package com.xc.hdscreen.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xc.hdscreen.R;
import com.xc.hdscreen.bean.ConnctInfo;
import com.xc.hdscreen.ui.plus.VideoConnActivity;
import com.xc.hdscreen.ui.plus.VideoDeviceListActivity;
import com.xc.p2pVideo.NativeMediaPlayer;

/**
 * Every per-window accessor indexes fourScreenViewBean with id - 1 and does no range check, so an
 * id outside 1 to 4 throws ArrayIndexOutOfBoundsException.
 */
public class CreateVideoScreen {

	private VideoConnActivity mContext;
	private View screenView;
	private View singScreenView;
	private View fourScreenView;
	private SingScreenViewBean singScreenViewBean;
	/**
	 * One slot per grid window in the order first, second, third, fourth; all four are filled in
	 * getView during construction, so accessors never see a null slot afterwards.
	 */
	private SingScreenViewBean[] fourScreenViewBean = new SingScreenViewBean[4];
	private View firstScreen;
	private View secondScreen;
	private View thrthScreen;
	private View fourthScreen;
	/**
	 * Records the last mode requested through getScreenView: true means single panel, false means
	 * four-window grid.
	 */
	private boolean SingOrMoreScreenSwitch = false;
	/**
	 * 1-based id of the highlighted window; it starts at 1, and only the click listeners and
	 * selectWin change it.
	 */
	private int currentSelectWin = 1;
	/**
	 * Created after getView in the constructor and bound to the constructing thread's Looper, so
	 * REDERVIEW messages sent from worker threads run on that thread.
	 */
	private MyHandler handler;
	/**
	 * Message code that MyHandler treats as "redraw the player whose 1-based id is in msg.obj";
	 * other codes are ignored.
	 */
	public static final int REDERVIEW = 0x41b;

	/**
	 * Per-window holder: the view fields are set once by initScreenView, and the public fields are
	 * mutated through the outer class's id-based setters.
	 */
	class SingScreenViewBean {
		private FrameLayout videoLayout;
		private ImageView addVideoImgButton;
		private TextView videoTitle;
		private ImageView playStatus;
		private ProgressBar videoPro;
		private RelativeLayout relContent;
		/**
		 * Gates every access to videoGlPlayView in the window-layout methods; setPlayStatus sets
		 * it and closeConnect clears it.
		 */
		public boolean isPlayer = false;
		public int playChannel = 0;
		public String videoNameString = "";
		/**
		 * When true, the layout methods hide or show this window's progress bar together with the
		 * window.
		 */
		public boolean isConnecting = false;
		public String uuid = "";
		public boolean isRecording = false;
		/**
		 * Width and height in pixels of relContent, written on every global layout pass; they stay
		 * 0 until the first layout completes and are what MyHandler passes to the renderer.
		 */
		public int WithVideo = 0;
		public int HeightVideo = 0;
		public GLPlayView videoGlPlayView;
		/**
		 * 1 and 2 choose the " ,BD" and " ,HD" suffixes in setVideoName; any other value falls
		 * into that method's else branches.
		 */
		public int currentStream = 1;
		public String orginStreamName;
		public String dirPath;
		public ConnctInfo connectInfo;
	}

	/**
	 * Example of the id convention: playerId 3 reads and writes fourScreenViewBean[2].
	 */
	public void setorginStreamName(int playerId, String orgName) {
		fourScreenViewBean[playerId - 1].orginStreamName = orgName;
	}

	public String getorginStreamName(int playerId) {
		return fourScreenViewBean[playerId - 1].orginStreamName;
	}

	public void setdirPath(int playerId, String dirPath) {
		fourScreenViewBean[playerId - 1].dirPath = dirPath;
	}

	public String getdirPath(int playerId) {
		return fourScreenViewBean[playerId - 1].dirPath;
	}

	public ConnctInfo getConnctInfo(int playerId) {
		return fourScreenViewBean[playerId - 1].connectInfo;
	}

	public void setConnectInfo(int playerId, ConnctInfo connectInfo) {
		fourScreenViewBean[playerId - 1].connectInfo = connectInfo;
	}

	public void setCurrStream(int playId, int stream) {
		fourScreenViewBean[playId - 1].currentStream = stream;
	}

	public int getCurrStream(int playerId) {
		return fourScreenViewBean[playerId - 1].currentStream;
	}

	/**
	 * Changes only the status icon; the isRecording flag is left as it is, so selectWin later
	 * repaints the icon from the flag, not from this call.
	 */
	public void setRecordTag(int playId) {
		fourScreenViewBean[playId - 1].playStatus.setImageResource(R.drawable.ico_connect_sign_down);
	}

	public void setNomalRecordTag(int playerId) {
		fourScreenViewBean[playerId - 1].playStatus.setImageResource(R.drawable.ico_connect_sign_nor);
	}

	/**
	 * Only stores the flag; the icon and the activity's record button follow it the next time
	 * selectWin runs for this window.
	 */
	public void setRecording(int playerId, boolean isRecord) {
		fourScreenViewBean[playerId - 1].isRecording = isRecord;
	}

	public boolean isRecording(int playerId) {
		return fourScreenViewBean[playerId - 1].isRecording;
	}

	public String getDeviceName(int playId) {
		return fourScreenViewBean[playId - 1].videoNameString;
	}

	/**
	 * The stored surface is what MyHandler passes to NativeMediaPlayer.drawFrame and what the
	 * layout methods show or hide when isPlayer is true.
	 */
	public void setPlayView(int playId, GLPlayView video) {
		fourScreenViewBean[playId - 1].videoGlPlayView = video;
	}

	public GLPlayView getPlayView(int playId) {
		return fourScreenViewBean[playId - 1].videoGlPlayView;
	}

	public void setUUid(int playId, String uuid) {
		fourScreenViewBean[playId - 1].uuid = uuid;
	}

	public String getDeviceUuid(int playId) {
		return fourScreenViewBean[playId - 1].uuid;
	}

	public void setIsConnect(int playId, boolean ifConnect) {
		fourScreenViewBean[playId - 1].isConnecting = ifConnect;
	}

	public boolean getIsConnect(int playId) {
		return fourScreenViewBean[playId - 1].isConnecting;
	}

	/**
	 * Builds the label text from the stored currentStream, so setCurrStream must run first for the
	 * suffix to be right; the text only appears on screen after setVideoTitle.
	 */
	public void setVideoName(int playId, String deviceName, int playChannel, String type) {
		// type "1" drops the channel part; a null type throws NullPointerException here.
		if (type.equals("1")) {
			if (fourScreenViewBean[playId - 1].currentStream == 1) {
				// Example: deviceName "Cam" with stream 1 gives "Cam ,BD", and with stream 2 gives
				// "Cam ,HD".
				fourScreenViewBean[playId - 1].videoNameString = deviceName + " ,BD";
			} else if (fourScreenViewBean[playId - 1].currentStream == 2) {
				fourScreenViewBean[playId - 1].videoNameString = deviceName + " ,HD";
			} else {
				// Any stream other than 1 or 2 gives "Cam,UNKNOW" for deviceName "Cam", with no
				// space before the comma.
				fourScreenViewBean[playId - 1].videoNameString = deviceName + ",UNKNOW";
			}
		} else {
			if (fourScreenViewBean[playId - 1].currentStream == 1) {
				// Example: deviceName "Cam", channel 2, stream 1 gives "Cam ,Channel2 ,BD".
				fourScreenViewBean[playId - 1].videoNameString = deviceName + " ,Channel" + playChannel + " ,BD";
			} else if (fourScreenViewBean[playId - 1].currentStream == 2) {
				fourScreenViewBean[playId - 1].videoNameString = deviceName + " ,Channel" + playChannel + " ,HD";
			} else {
				// For the channel form, a stream other than 1 or 2 gets the same " ,BD" suffix as
				// stream 1.
				fourScreenViewBean[playId - 1].videoNameString = deviceName + " ,Channel" + playChannel + " ,BD";
			}
		}
	}

	/**
	 * Makes the given window fill the grid by setting the other three to GONE; an id outside 1 to
	 * 4 matches no branch and changes nothing.
	 */
	public void setFullWindow(int playerId) {
		// 全屏
		if (playerId == 1) {
			// The three sibling windows are hidden first so the remaining window can take their
			// space on the next layout pass.
			secondScreen.setVisibility(View.GONE);
			thrthScreen.setVisibility(View.GONE);
			fourthScreen.setVisibility(View.GONE);
			// Progress bars are hidden only for windows still connecting; others keep their
			// current visibility.
			if (fourScreenViewBean[1].isConnecting) {
				fourScreenViewBean[1].videoPro.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[2].isConnecting) {
				fourScreenViewBean[2].videoPro.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[3].isConnecting) {
				fourScreenViewBean[3].videoPro.setVisibility(View.GONE);
			}

			// GL surfaces are touched only for windows marked playing, since those are the ones
			// setPlayView has been given a surface for through the callers.
			if (fourScreenViewBean[1].isPlayer) {
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[2].isPlayer) {
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[3].isPlayer) {
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.GONE);
			}

			// Only a playing window is redrawn; with no player the window is just enlarged.
			if (fourScreenViewBean[0].isPlayer) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The 100 ms wait lets the layout pass triggered by the visibility
							// changes run, so the global-layout listener has stored the new size
							// before the handler reads WithVideo and HeightVideo.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// playerId is boxed into msg.obj as an Integer and unboxed again in
						// handleMessage.
						Message m = new Message();
						m.obj = playerId;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}
		} else if (playerId == 2) {
			thrthScreen.setVisibility(View.GONE);
			fourthScreen.setVisibility(View.GONE);
			firstScreen.setVisibility(View.GONE);
			if (fourScreenViewBean[0].isConnecting) {
				fourScreenViewBean[0].videoPro.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[2].isConnecting) {
				fourScreenViewBean[2].videoPro.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[3].isConnecting) {
				fourScreenViewBean[3].videoPro.setVisibility(View.GONE);
			}

			if (fourScreenViewBean[0].isPlayer) {
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[2].isPlayer) {
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[3].isPlayer) {
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.GONE);
			}

			if (fourScreenViewBean[1].isPlayer) {
				// Windows 2 to 4 also make their own surface visible here before the redraw is
				// queued.
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = playerId;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}

		} else if (playerId == 3) {
			fourthScreen.setVisibility(View.GONE);
			firstScreen.setVisibility(View.GONE);
			secondScreen.setVisibility(View.GONE);
			if (fourScreenViewBean[0].isConnecting) {
				fourScreenViewBean[0].videoPro.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[1].isConnecting) {
				fourScreenViewBean[1].videoPro.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[3].isConnecting) {
				fourScreenViewBean[3].videoPro.setVisibility(View.GONE);
			}

			if (fourScreenViewBean[1].isPlayer) {
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[0].isPlayer) {
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[3].isPlayer) {
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.GONE);
			}

			if (fourScreenViewBean[2].isPlayer) {
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = playerId;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}

		} else if (playerId == 4) {
			firstScreen.setVisibility(View.GONE);
			secondScreen.setVisibility(View.GONE);
			thrthScreen.setVisibility(View.GONE);
			if (fourScreenViewBean[0].isConnecting) {
				fourScreenViewBean[0].videoPro.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[1].isConnecting) {
				fourScreenViewBean[1].videoPro.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[2].isConnecting) {
				fourScreenViewBean[2].videoPro.setVisibility(View.GONE);
			}

			if (fourScreenViewBean[1].isPlayer) {
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[2].isPlayer) {
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[0].isPlayer) {
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.GONE);
			}
			if (fourScreenViewBean[3].isPlayer) {
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = playerId;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}

		}
	}

	/**
	 * Undoes setFullWindow for the given window: the other three windows come back, progress bars
	 * return for those still connecting, and every playing window is redrawn at its new grid size.
	 */
	public void setMuiltWindow(int playerId) {
		// 四屏
		if (playerId == 1) {
			// Restoring the siblings shrinks the chosen window back to a quarter, so every playing
			// window needs a fresh render with its updated size.
			secondScreen.setVisibility(View.VISIBLE);
			thrthScreen.setVisibility(View.VISIBLE);
			fourthScreen.setVisibility(View.VISIBLE);
			if (fourScreenViewBean[2].isConnecting) {
				fourScreenViewBean[2].videoPro.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[1].isConnecting) {
				fourScreenViewBean[1].videoPro.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[3].isConnecting) {
				fourScreenViewBean[3].videoPro.setVisibility(View.VISIBLE);
			}

			// Each playing window gets its own thread and message, so up to four REDERVIEW
			// messages can arrive in any order after about 100 ms.
			if (fourScreenViewBean[1].isPlayer) {
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						// The message carries this window's fixed id (2), not the playerId
						// argument, so the handler redraws this window rather than the chosen one.
						m.obj = 2;
						m.what = REDERVIEW;
						handler.sendMessage(m);
					}
				}).start();
			}
			if (fourScreenViewBean[2].isPlayer) {
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 3;
						m.what = REDERVIEW;
						handler.sendMessage(m);
					}
				}).start();
			}
			if (fourScreenViewBean[3].isPlayer) {
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 4;
						m.what = REDERVIEW;
						handler.sendMessage(m);
					}
				}).start();
			}
			// The chosen window is also redrawn last-queued with playerId, because its size also
			// changed when the grid returned.
			if (fourScreenViewBean[0].isPlayer) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = playerId;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}

		} else if (playerId == 2) {
			thrthScreen.setVisibility(View.VISIBLE);
			fourthScreen.setVisibility(View.VISIBLE);
			firstScreen.setVisibility(View.VISIBLE);
			if (fourScreenViewBean[0].isConnecting) {
				fourScreenViewBean[0].videoPro.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[2].isConnecting) {
				fourScreenViewBean[2].videoPro.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[3].isConnecting) {
				fourScreenViewBean[3].videoPro.setVisibility(View.VISIBLE);
			}

			if (fourScreenViewBean[0].isPlayer) {
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 1;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}
			if (fourScreenViewBean[2].isPlayer) {
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 3;
						m.what = REDERVIEW;
						handler.sendMessage(m);
					}
				}).start();
			}
			if (fourScreenViewBean[3].isPlayer) {
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 4;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}
			if (fourScreenViewBean[1].isPlayer) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = playerId;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}

		} else if (playerId == 3) {
			fourthScreen.setVisibility(View.VISIBLE);
			firstScreen.setVisibility(View.VISIBLE);
			secondScreen.setVisibility(View.VISIBLE);
			if (fourScreenViewBean[0].isConnecting) {
				fourScreenViewBean[0].videoPro.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[1].isConnecting) {
				fourScreenViewBean[1].videoPro.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[3].isConnecting) {
				fourScreenViewBean[3].videoPro.setVisibility(View.VISIBLE);
			}

			if (fourScreenViewBean[1].isPlayer) {
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 2;
						m.what = REDERVIEW;
						handler.sendMessage(m);
					}
				}).start();
			}
			if (fourScreenViewBean[0].isPlayer) {
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 1;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}
			if (fourScreenViewBean[3].isPlayer) {
				fourScreenViewBean[3].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 4;
						m.what = REDERVIEW;
						handler.sendMessage(m);
					}
				}).start();
			}
			if (fourScreenViewBean[2].isPlayer) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = playerId;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}

		} else if (playerId == 4) {
			firstScreen.setVisibility(View.VISIBLE);
			secondScreen.setVisibility(View.VISIBLE);
			thrthScreen.setVisibility(View.VISIBLE);
			if (fourScreenViewBean[0].isConnecting) {
				fourScreenViewBean[0].videoPro.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[1].isConnecting) {
				fourScreenViewBean[1].videoPro.setVisibility(View.VISIBLE);
			}
			if (fourScreenViewBean[2].isConnecting) {
				fourScreenViewBean[2].videoPro.setVisibility(View.VISIBLE);
			}

			if (fourScreenViewBean[1].isPlayer) {
				fourScreenViewBean[1].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 2;
						m.what = REDERVIEW;
						handler.sendMessage(m);
					}
				}).start();
			}
			if (fourScreenViewBean[2].isPlayer) {
				fourScreenViewBean[2].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 3;
						m.what = REDERVIEW;
						handler.sendMessage(m);
					}
				}).start();
			}
			if (fourScreenViewBean[0].isPlayer) {
				fourScreenViewBean[0].videoGlPlayView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = 1;
						m.what = REDERVIEW;
						handler.sendMessage(m);
					}
				}).start();
			}
			if (fourScreenViewBean[3].isPlayer) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = playerId;
						m.what = REDERVIEW;
						handler.sendMessage(m);
						System.out.println("222222222222222222");
					}
				}).start();
			}

		}
	}

	/**
	 * Returns 0 until the window's first layout pass has stored a size.
	 */
	public int getVideoWidth(int playerId) {
		return fourScreenViewBean[playerId - 1].WithVideo;
	}

	public int getVideoHeight(int playerId) {
		return fourScreenViewBean[playerId - 1].HeightVideo;
	}

	public void setPlayChannel(int playId, int channel) {
		fourScreenViewBean[playId - 1].playChannel = channel;
	}

	public int getPlayChannel(int playId) {
		return fourScreenViewBean[playId - 1].playChannel;
	}

	/**
	 * Setting true makes later calls to setFullWindow and setMuiltWindow touch this window's GL
	 * surface and queue redraws for it.
	 */
	public void setPlayStatus(int playId, boolean isplay) {
		fourScreenViewBean[playId - 1].isPlayer = isplay;
	}

	public boolean getPlayStatus(int playId) {
		return fourScreenViewBean[playId - 1].isPlayer;
	}

	/**
	 * mContext must be assigned before getView, because getView calls selectWin, which calls back
	 * into the activity's record-button methods.
	 */
	public CreateVideoScreen(VideoConnActivity mContext) {
		super();
		this.mContext = mContext;

		getView();
		// The handler is created last; nothing in getView sends messages, so it is ready before
		// any layout method can post to it.
		handler = new MyHandler(Looper.myLooper());
	}

	/**
	 * Receives redraw requests from the worker threads and performs the rendering on the Looper
	 * thread passed to it.
	 */
	class MyHandler extends Handler {
		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 此处可以更新UI
			switch (msg.what) {
			case REDERVIEW:
				// msg.obj holds a boxed 1-based window id; an id outside 1 to 4 would throw when
				// indexing below.
				int playId = (Integer) msg.obj;
				System.out.println("preview player is " + playId);
				// Renders window playId with origin (0, 0) and the size last stored by that
				// window's layout listener, then asks the native player to draw a frame on the
				// window's GL surface.
				GLRenderer.renderVideo(playId, 0, 0, fourScreenViewBean[playId - 1].WithVideo,
						fourScreenViewBean[playId - 1].HeightVideo);
				NativeMediaPlayer.drawFrame(fourScreenViewBean[playId - 1].videoGlPlayView);
				break;
			}
		}
	}

	/**
	 * Returns the container a caller can add the player surface into; closeConnect later empties
	 * it.
	 */
	public FrameLayout getSingScreenViewBean(int window) {
		return fourScreenViewBean[window - 1].videoLayout;
	}

	/**
	 * Connecting state: the add button is hidden and the spinner shown, while isConnecting is left
	 * for the caller to set.
	 */
	public void startConnect(int window) {
		SingScreenViewBean singScreenViewBean = fourScreenViewBean[window - 1];
		singScreenViewBean.addVideoImgButton.setVisibility(View.GONE);
		singScreenViewBean.videoPro.setVisibility(View.VISIBLE);
	}

	/**
	 * Connected state: both the add button and the spinner are hidden so only the video area
	 * remains.
	 */
	public void ConnectSuccess(int window) {
		SingScreenViewBean singScreenViewBean = fourScreenViewBean[window - 1];
		singScreenViewBean.addVideoImgButton.setVisibility(View.GONE);
		singScreenViewBean.videoPro.setVisibility(View.GONE);
	}

	/**
	 * Returns the window to its empty state: add button visible, spinner hidden, player views
	 * removed and the title reset to a string resource.
	 */
	public void closeConnect(int windowId) {
		SingScreenViewBean singScreenViewBean = fourScreenViewBean[windowId - 1];
		singScreenViewBean.addVideoImgButton.setVisibility(View.VISIBLE);
		singScreenViewBean.videoPro.setVisibility(View.GONE);
		// Removing every child detaches the player surface from the window, and clearing isPlayer
		// stops the layout methods from touching that surface again.
		singScreenViewBean.videoLayout.removeAllViews();
		singScreenViewBean.isPlayer = false;
		// Fields such as uuid, isConnecting, isRecording and connectInfo are not reset here.
		singScreenViewBean.videoTitle.setText(mContext.getResources().getString(R.string.setPlayInfo));
	}

	/**
	 * Inflates the root layout, fills all four beans, then attaches the size listeners and click
	 * handlers; the beans must exist before the listeners, which index into them.
	 */
	private void getView() {
		screenView = View.inflate(mContext, R.layout.video_screen_layout, null);
		singScreenView = screenView.findViewById(R.id.one_screen);
		fourScreenView = screenView.findViewById(R.id.four_screen);
		singScreenViewBean = initScreenView(singScreenView);
		firstScreen = fourScreenView.findViewById(R.id.first_screen);
		secondScreen = fourScreenView.findViewById(R.id.second_screen);
		thrthScreen = fourScreenView.findViewById(R.id.thrth_screen);
		fourthScreen = fourScreenView.findViewById(R.id.fourth_screen);
		fourScreenViewBean[0] = initScreenView(firstScreen);
		fourScreenViewBean[1] = initScreenView(secondScreen);
		fourScreenViewBean[2] = initScreenView(thrthScreen);
		fourScreenViewBean[3] = initScreenView(fourthScreen);
		// Applies the initial highlight for window 1 and syncs the activity's record button with
		// its recording flag.
		selectWin(currentSelectWin);
		// Fires on every layout pass of this window's content area, so its stored size follows
		// full-screen and grid changes.
		ViewTreeObserver videoScreen = fourScreenViewBean[0].relContent.getViewTreeObserver();
		videoScreen.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				fourScreenViewBean[0].WithVideo = fourScreenViewBean[0].relContent.getWidth();
				fourScreenViewBean[0].HeightVideo = fourScreenViewBean[0].relContent.getHeight();
				System.out.println("WithVideo::" + fourScreenViewBean[0].WithVideo);
				System.out.println("HeightVideo::" + fourScreenViewBean[0].HeightVideo);
			}
		});

		ViewTreeObserver videoScreense = fourScreenViewBean[1].relContent.getViewTreeObserver();
		videoScreense.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				fourScreenViewBean[1].WithVideo = fourScreenViewBean[1].relContent.getWidth();
				fourScreenViewBean[1].HeightVideo = fourScreenViewBean[1].relContent.getHeight();
				System.out.println("WithVideo1::" + fourScreenViewBean[1].WithVideo);
				System.out.println("HeightVideo1::" + fourScreenViewBean[1].HeightVideo);
			}
		});

		ViewTreeObserver videoScreenth = fourScreenViewBean[2].relContent.getViewTreeObserver();
		videoScreenth.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				fourScreenViewBean[2].WithVideo = fourScreenViewBean[2].relContent.getWidth();
				fourScreenViewBean[2].HeightVideo = fourScreenViewBean[2].relContent.getHeight();
				System.out.println("WithVideo2::" + fourScreenViewBean[2].WithVideo);
				System.out.println("HeightVideo2::" + fourScreenViewBean[2].HeightVideo);
			}
		});

		ViewTreeObserver videoScreenfo = fourScreenViewBean[3].relContent.getViewTreeObserver();
		videoScreenfo.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				fourScreenViewBean[3].WithVideo = fourScreenViewBean[3].relContent.getWidth();
				fourScreenViewBean[3].HeightVideo = fourScreenViewBean[3].relContent.getHeight();
				System.out.println("WithVideo3::" + fourScreenViewBean[3].WithVideo);
				System.out.println("HeightVideo3::" + fourScreenViewBean[3].HeightVideo);
			}
		});
		// Tapping an add button first selects its window, then opens the device list, so the
		// selected window is the one the list result can target through getCurrentWin.
		fourScreenViewBean[0].addVideoImgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentSelectWin != 1) {
					currentSelectWin = 1;
					selectWin(currentSelectWin);
				}
				addVideoButton();
			}
		});

		fourScreenViewBean[1].addVideoImgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentSelectWin != 2) {
					currentSelectWin = 2;
					selectWin(currentSelectWin);
				}
				addVideoButton();
			}
		});
		fourScreenViewBean[2].addVideoImgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentSelectWin != 3) {
					currentSelectWin = 3;
					selectWin(currentSelectWin);
				}
				addVideoButton();
			}
		});
		fourScreenViewBean[3].addVideoImgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentSelectWin != 4) {
					currentSelectWin = 4;
					selectWin(currentSelectWin);
				}
				addVideoButton();
			}
		});

		// Tapping a window only changes the selection; selectWin is skipped when the window is
		// already selected.
		firstScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentSelectWin != 1) {
					currentSelectWin = 1;
					selectWin(currentSelectWin);
				}
			}
		});

		secondScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentSelectWin != 2) {
					currentSelectWin = 2;
					selectWin(currentSelectWin);
				}
			}
		});

		thrthScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentSelectWin != 3) {
					currentSelectWin = 3;
					selectWin(currentSelectWin);
				}
			}
		});

		fourthScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentSelectWin != 4) {
					currentSelectWin = 4;
					selectWin(currentSelectWin);
				}
			}
		});
	}

	/**
	 * 1-based id of the highlighted window, starting at 1.
	 */
	public int getCurrentWin() {
		return currentSelectWin;
	}

	/**
	 * Highlights the chosen window and greys the other three, then sets that window's status icon
	 * and the activity's record button from its isRecording flag; an id outside 1 to 4 changes
	 * nothing.
	 */
	private void selectWin(int window) {
		if (window == 1) {
			// The selected window gets the highlight colour and the others the grey one; only the
			// selected window's status icon is refreshed.
			firstScreen.setBackgroundColor(Color.parseColor("#dfc20c"));
			secondScreen.setBackgroundColor(Color.parseColor("#848196"));
			thrthScreen.setBackgroundColor(Color.parseColor("#848196"));
			fourthScreen.setBackgroundColor(Color.parseColor("#848196"));
			if (fourScreenViewBean[0].isRecording) {
				fourScreenViewBean[0].playStatus.setImageResource(R.drawable.ico_connect_sign_down);
				mContext.SetRecordRed();
			} else {
				fourScreenViewBean[0].playStatus.setImageResource(R.drawable.ico_connect_sign_nor);
				mContext.setRecordBtnNomal();
			}

		} else if (window == 2) {
			firstScreen.setBackgroundColor(Color.parseColor("#848196"));
			secondScreen.setBackgroundColor(Color.parseColor("#dfc20c"));
			thrthScreen.setBackgroundColor(Color.parseColor("#848196"));
			fourthScreen.setBackgroundColor(Color.parseColor("#848196"));
			if (fourScreenViewBean[1].isRecording) {
				fourScreenViewBean[1].playStatus.setImageResource(R.drawable.ico_connect_sign_down);
				mContext.SetRecordRed();
			} else {
				fourScreenViewBean[1].playStatus.setImageResource(R.drawable.ico_connect_sign_nor);
				mContext.setRecordBtnNomal();
			}

		} else if (window == 3) {
			firstScreen.setBackgroundColor(Color.parseColor("#848196"));
			secondScreen.setBackgroundColor(Color.parseColor("#848196"));
			thrthScreen.setBackgroundColor(Color.parseColor("#dfc20c"));
			fourthScreen.setBackgroundColor(Color.parseColor("#848196"));
			if (fourScreenViewBean[2].isRecording) {
				fourScreenViewBean[2].playStatus.setImageResource(R.drawable.ico_connect_sign_down);
				mContext.SetRecordRed();
			} else {
				fourScreenViewBean[2].playStatus.setImageResource(R.drawable.ico_connect_sign_nor);
				mContext.setRecordBtnNomal();
			}

		} else if (window == 4) {
			firstScreen.setBackgroundColor(Color.parseColor("#848196"));
			secondScreen.setBackgroundColor(Color.parseColor("#848196"));
			thrthScreen.setBackgroundColor(Color.parseColor("#848196"));
			fourthScreen.setBackgroundColor(Color.parseColor("#dfc20c"));
			if (fourScreenViewBean[3].isRecording) {
				fourScreenViewBean[3].playStatus.setImageResource(R.drawable.ico_connect_sign_down);
				mContext.SetRecordRed();
			} else {
				fourScreenViewBean[3].playStatus.setImageResource(R.drawable.ico_connect_sign_nor);
				mContext.setRecordBtnNomal();
			}

		}
	}

	/**
	 * Looks up the six child views inside one window view; all windows share the same child ids,
	 * so each lookup is scoped to v.
	 */
	private SingScreenViewBean initScreenView(View v) {
		SingScreenViewBean view = new SingScreenViewBean();
		view.videoLayout = (FrameLayout) v.findViewById(R.id.video_layout);
		view.addVideoImgButton = (ImageView) v.findViewById(R.id.add_video_img);
		view.videoTitle = (TextView) v.findViewById(R.id.video_item_title);
		view.playStatus = (ImageView) v.findViewById(R.id.play_status_img);
		view.videoPro = (ProgressBar) v.findViewById(R.id.videoprogress);
		view.relContent = (RelativeLayout) v.findViewById(R.id.relContent);
		return view;
	}

	/**
	 * true shows the single panel and hides the grid, false does the opposite; the same root view
	 * is returned either way.
	 */
	public View getScreenView(boolean sing) {
		SingOrMoreScreenSwitch = sing;
		if (SingOrMoreScreenSwitch) {
			singScreenView.setVisibility(View.VISIBLE);
			fourScreenView.setVisibility(View.GONE);
		} else {
			singScreenView.setVisibility(View.GONE);
			fourScreenView.setVisibility(View.VISIBLE);
		}
		return screenView;
	}

	public void screenSwitch(boolean sing) {

	}

	public void HDSwitchBD(boolean hd) {

	}

	/**
	 * Opens the device list with request code 1; the chosen device comes back to the activity's
	 * result callback, not to this class.
	 */
	public void addVideoButton() {
		Intent intent = new Intent(mContext, VideoDeviceListActivity.class);
		mContext.startActivityForResult(intent, 1);
	}

	/**
	 * Pushes the text last built by setVideoName into the window's title view; it is empty until
	 * setVideoName runs.
	 */
	public void setVideoTitle(int playId) {
		SingScreenViewBean view = fourScreenViewBean[playId - 1];
		view.videoTitle.setText(view.videoNameString);
	}

	/**
	 * 预览窗口的播放与暂停
	 * 
	 * @param v
	 * @param isPlaying
	 */
	private void changPlayStatus(ImageView v, boolean isPlaying) {
		v.setImageResource(isPlaying ? R.drawable.ico_connect_sign_down : R.drawable.ico_connect_sign_nor);
	}
}
