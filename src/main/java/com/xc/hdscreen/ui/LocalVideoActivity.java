/*
 * Lists one device's locally recorded clips as a grid grouped by date, and lets the user filter,
 * play and delete them. ImageScanner supplies records; scanComplete turns each into a GridItem
 * pointing at /p2p/image/<time>.jpeg, sorts them with YMComparator and numbers one section per
 * distinct date. A date-range filter builds dList, and while dList is non-null, clicks and long
 * presses index into it instead of mGirdList. Each thumbnail's selection flag is stored in the
 * application's business data under its path, and the selected list mirrors those flags. Playing
 * opens the .mp4 of the same name, converting it from the .h264 file on a worker thread when
 * needed, with MyHandler starting the player on the main thread.
 */
package com.xc.hdscreen.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.R;
import com.xc.hdscreen.adapter.LocalVideoAdapter;
import com.xc.hdscreen.bean.ImageInfo;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.dao.DAO;
import com.xc.hdscreen.locavideoplayer.VideoPlayerActivity;
import com.xc.hdscreen.stickyheadergridview.GridItem;
import com.xc.hdscreen.stickyheadergridview.ImageScanner;
import com.xc.hdscreen.stickyheadergridview.YMComparator;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 本地预览回放
 */
public class LocalVideoActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * All scanned items, sorted by date; grid positions index into this list while no filter is
	 * active.
	 */
	private List<GridItem> mGirdList = new ArrayList<GridItem>();
	/**
	 * Maps a grouping date to its section number so all items of one date share a header.
	 */
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
	/**
	 * Next section number to hand out. Because it is static it keeps its value across instances,
	 * and rescans clear sectionMap but continue numbering from here.
	 */
	private static int section = 1;
	private ImageView localBack;
	private GridView mGridView;
	private LinearLayout defaultVideo;
	private TextView title;
	private ImageScanner mScanner;
	private ProgressDialog mProgressDialog;
	private LocalVideoAdapter adapter;
	private ImageView videoDelete;
	private DAO dao;
	/**
	 * Paths marked for deletion, kept in step with the true/false flag stored under the same path
	 * in the application's business data.
	 */
	private List<String> selected = new ArrayList<String>();
	/**
	 * True while multi-select mode is on; a long press turns it on, and delete or back turns it
	 * off.
	 */
	private boolean selectedTag = false;
	private EditText time1;
	private EditText time2;
	private String deviceName;
	/**
	 * Read from the "resume" extra. When true, leaving the screen stores true under "localVideo"
	 * in the application's business data.
	 */
	private boolean fromTag;
	private int inputTag = 0;// 1, 时间1， 2， 时间2
	private RelativeLayout selectRow;
	private ImageView redictIcon;
	private int selectState = 1;// 1, 选择栏隐藏, 0, 选择栏显示
	private ImageView select;

	/**
	 * Time of the last long press in milliseconds; onItemClick compares its own click time
	 * (second2) against it.
	 */
	private long second1 = 0;
	private long second2 = 0;
	/**
	 * Items from the last date query, or null when no filter has run since the last scan.
	 */
	private List<GridItem> dList;

	public static final int CHANGESTREAM = 1224;

	private String deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens 640 or 480 wide get their own layout; every other width uses the default one.
		if (SystemConstants.Width == 640 || SystemConstants.Width == 480) {
			setContentView(R.layout.localvideos_640_activity);
		} else {
			setContentView(R.layout.localvideos_activity);
		}
		Intent i = getIntent();
		fromTag = i.getBooleanExtra("resume", false);
		// deviceId has to be read before initToWedget, which passes it to the ImageScanner.
		deviceId = i.getStringExtra("deviceId");
		deviceName = i.getStringExtra("deviceName");
		initToWedget();
		title.setText(getStringResouce(R.string.local) + deviceName);
		initToListener();
		// Besides scanning, this creates mProgressDialog, which checkMp4 and MyHandler reuse
		// later, so it must run before any item can be clicked.
		scanImageCallBack();
		time1.setText(getCurrentTime());
		time2.setText(getCurrentTime());
	}

	public String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		String time = new StringBuilder().append(c.get(Calendar.YEAR))
				.append("-").append(formatTime(c.get(Calendar.MONTH) + 1))
				.append("-").append(formatTime(c.get(Calendar.DATE)))
				.toString();
		return time;
	}

	/**
	 * Pads to two digits: 4 gives "04", and 12 stays "12". The fixed width lets the filter compare
	 * dates as plain integers.
	 */
	private String formatTime(int t) {
		return t >= 10 ? "" + t : "0" + t;
	}

	private void scanImageCallBack() {
		mScanner.scanImages(new ImageScanner.ScanCompleteCallBack() {
			{
				mProgressDialog = ProgressDialog.show(LocalVideoActivity.this,
						null, getStringResouce(R.string.loading));
			}

			@Override
			public void scanComplete(List<ImageInfo> cursor) {
				mProgressDialog.dismiss();
				System.out.println("--pathsSize--" + cursor.size());
				if (cursor.size() > 0) {
					for (int i = 0; i < cursor.size(); i++) {
						String url = Environment.getExternalStorageDirectory()
								.getPath()
								+ "/p2p/image/"
								+ cursor.get(i).getTime() + ".jpeg";
						// Resets the selection flag for this path, so every item starts unselected
						// after each scan.
						SystemConstants.application.saveBusinessDate(url, false);

						String detailTime = cursor.get(i).getTime()
								.split("!")[1].replace(",", ":");

						// The grouping date is the second "_"-separated piece of the part before
						// "!". The filter later parses it as an integer once the dashes are
						// removed.
						GridItem mGridItem = new GridItem(url,
								cursor.get(i).getTime().split("!")[0]
										.split("_")[1], cursor.get(i).getTag(),
								cursor.get(i).getdName(), detailTime);
						mGirdList.add(mGridItem);
					}
					// Sorting first means sections are numbered in display order below.
					Collections.sort(mGirdList, new YMComparator());
					//根据日期进行分段
					ListIterator<GridItem> it = mGirdList.listIterator();
					// A date not yet in sectionMap gets the next number, and a repeated date
					// reuses its number. For example, dates A, A, B with section at 5 get sections
					// 5, 5, 6 and leave section at 7.
					while (it.hasNext()) {
						GridItem mGridItem = it.next();
						String ym = mGridItem.getTime();
						if (!sectionMap.containsKey(ym)) {
							mGridItem.setSection(section);
							sectionMap.put(ym, section);
							section++;
						} else {
							mGridItem.setSection(sectionMap.get(ym));
						}
					}

					adapter = null;
					adapter = new LocalVideoAdapter(LocalVideoActivity.this,
							mGirdList, mGridView);
					mGridView.setAdapter(adapter);
				} else {
					if (mGridView.isShown()) {
						mGridView.setVisibility(View.GONE);
					}
					defaultVideo.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	private void initToListener() {
		localBack.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		videoDelete.setOnClickListener(this);
		time1.setOnClickListener(this);
		time2.setOnClickListener(this);
		title.setOnClickListener(this);
		select.setOnClickListener(this);
	}

	private void initToWedget() {
		localBack = (ImageView) findViewById(R.id.local_videoBck);
		mGridView = (GridView) findViewById(R.id.localVideos);
		defaultVideo = (LinearLayout) findViewById(R.id.deaufult_video);
		title = (TextView) findViewById(R.id.localTitle);
		mScanner = new ImageScanner(this, "video", deviceId);
		videoDelete = (ImageView) findViewById(R.id.videoDelete);
		mGridView.setOnItemLongClickListener(this);
		dao = new DAO(LocalVideoActivity.this);
		time1 = (EditText) findViewById(R.id.time1);
		time2 = (EditText) findViewById(R.id.time2);
		selectRow = (RelativeLayout) findViewById(R.id.select_row);
		redictIcon = (ImageView) findViewById(R.id.redictIcon);
		select = (ImageView) findViewById(R.id.select);
		// Created on the looper of onCreate's thread, the main one, so conversion results are
		// handled on the UI thread.
		handler = new MyHandler(Looper.myLooper());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.local_videoBck:
			if (fromTag) {
				SystemConstants.application.saveBusinessDate("localVideo", true);
			}
			finish();
			break;
		case R.id.localTitle:
			if (selectState == 1) {
				redictIcon.setImageResource(R.drawable.onpress_ico);
				selectRow.setVisibility(View.VISIBLE);
				selectState = 0;
			} else {
				redictIcon.setImageResource(R.drawable.onpress_ico2);
				selectRow.setVisibility(View.GONE);
				selectState = 1;
			}
			break;
		case R.id.videoDelete:
			if (selected.size() > 0) {
				for (int i = 0; i < selected.size(); i++) {
					// The base name (after the last "/", before ".jpeg") is shared by the .mp4 in
					// /p2p/video and the .h264 in /p2p/h264.
					String filaName = selected.get(i).substring(
							selected.get(i).lastIndexOf("/") + 1,
							selected.get(i).length());
					File file2 = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ "/p2p/video/"
							+ filaName.split(".jpeg")[0]
							+ ".mp4");

					File file3 = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ "/p2p/h264/"
							+ filaName.split(".jpeg")[0]
							+ ".h264");
					// Each of the three files is deleted only if it exists, so a clip that lacks
					// its video or stream file is still removed.
					File file = new File(selected.get(i));
					if (file.exists()) {
						file.delete();
					}
					if (file2.exists()) {
						file2.delete();
					}
					if (file3.exists()) {
						file3.delete();
					}
					dao.deleteImage(selected.get(i)
							.substring(selected.get(i).lastIndexOf("/") + 1,
									selected.get(i).length())
							.split(".jpeg")[0]);
				}
				// All lists and the section map are cleared and storage is rescanned, so the grid
				// rebuilds. Dropping dList sends clicks back to the full list.
				selected.clear();
				dList = null;
				mGirdList.clear();
				sectionMap.clear();
				scanImageCallBack();
			}
			// Runs even when nothing is selected, so pressing delete always leaves multi-select
			// mode.
			videoDelete.setVisibility(View.GONE);
			selectedTag = false;
			break;
		case R.id.time1:
			inputTag = 1;
			Calendar calendar = Calendar.getInstance();
			MyDatePickerDialog dialog = new MyDatePickerDialog(this,
					dateListener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.time2:
			inputTag = 2;
			Calendar ca = Calendar.getInstance();
			MyDatePickerDialog dDiaolog = new MyDatePickerDialog(this,
					dateListener, ca.get(Calendar.YEAR),
					ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH));
			dDiaolog.show();
			break;
		case R.id.select:
			String data1 = time1.getText().toString().trim();
			String data2 = time2.getText().toString().trim();
			// Each field holds yyyy-MM-dd text. Removing the dashes gives an eight-digit integer
			// whose order matches date order thanks to the zero padding. The range is inclusive at
			// both ends.
			if (!data1.equals("") && !data2.equals("")) {
				int da1 = Integer.parseInt(data1.replace("-", ""));
				int da2 = Integer.parseInt(data2.replace("-", ""));
				if (da2 >= da1) {
					dList = new ArrayList<GridItem>();
					for (int i = 0; i < mGirdList.size(); i++) {
						System.out.println("--time--"
								+ mGirdList.get(i).getTime());
						int d = Integer.parseInt(mGirdList.get(i).getTime()
								.replace("-", ""));
						if (d >= da1 && d <= da2) {
							dList.add(mGirdList.get(i));
						}
					}
					System.out.println("--size--" + dList.size());
					Collections.sort(dList, new YMComparator());
					// Sections reuse sectionMap, so a date already numbered by the scan keeps its
					// number.
					ListIterator<GridItem> it = dList.listIterator();
					while (it.hasNext()) {
						GridItem mGridItem = it.next();
						String ym = mGridItem.getTime();
						if (!sectionMap.containsKey(ym)) {
							mGridItem.setSection(section);
							sectionMap.put(ym, section);
							section++;
						} else {
							mGridItem.setSection(sectionMap.get(ym));
						}
					}
					if (dList.size() > 0) {
						if (!mGridView.isShown()) {
							mGridView.setVisibility(View.VISIBLE);
						}
						if (defaultVideo.isShown()) {
							defaultVideo.setVisibility(View.GONE);
						}
						adapter = null;
						adapter = new LocalVideoAdapter(
								LocalVideoActivity.this, dList, mGridView);
						mGridView.setAdapter(adapter);
					} else {
						mGridView.setVisibility(View.GONE);
						defaultVideo.setVisibility(View.VISIBLE);
					}
				} else {
					ToastUtils.showToast(LocalVideoActivity.this,
							getStringResouce(R.string.inputTimeError),
							Toast.LENGTH_SHORT);
				}
			} else {
				ToastUtils.showToast(LocalVideoActivity.this,
						getStringResouce(R.string.inputTimeError),
						Toast.LENGTH_SHORT);
			}
			// Whatever the outcome, the select row collapses and selectState returns to hidden.
			selectRow.setVisibility(View.GONE);
			redictIcon.setImageResource(R.drawable.onpress_ico2);
			selectState = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by both date fields; inputTag picks the target, and any other value leaves both
	 * fields unchanged.
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			String data;
			if (dayOfMonth < 10) {
				// month is zero-based, so month < 9 means a displayed month from 1 to 9, which
				// needs a leading zero. Month 8 becomes "09", and month 9 becomes "10".
				if (month < 9) {
					data = new StringBuilder().append(year).append("-")
							.append("0").append(month + 1).append("-")
							.append("0").append(dayOfMonth).toString();
				} else {
					data = new StringBuilder().append(year).append("-")
							.append(month + 1).append("-").append("0")
							.append(dayOfMonth).toString();
				}
			} else {
				if (month < 9) {
					data = new StringBuilder().append(year).append("-")
							.append("0").append(month + 1).append("-")
							.append(dayOfMonth).toString();
				} else {
					data = new StringBuilder().append(year).append("-")
							.append(month + 1).append("-").append(dayOfMonth)
							.toString();
				}
			}
			if (inputTag == 1) {
				time1.setText(data);
			} else if (inputTag == 2) {
				time2.setText(data);
			}
		}
	};

	class MyDatePickerDialog extends DatePickerDialog {
		public MyDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps the soft keyboard hidden while the picker is open.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}

		// 重写此方法为空，屏蔽系统默认行为
		@Override
		protected void onStop() {
		}
	}

	@Override
	public void onBackPressed() {
		if (fromTag) {
			SystemConstants.application.saveBusinessDate("localVideo", true);
		}
		// In multi-select mode, the first back press only clears every selection flag and leaves
		// selection mode; a later press closes the screen.
		if (selectedTag) {
			selectedTag = false;
			videoDelete.setVisibility(View.GONE);
			for (int i = 0; i < selected.size(); i++) {
				SystemConstants.application.saveBusinessDate(selected.get(i),
						false);
			}
			selected.clear();
			adapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The conversion thread can still post after removeCallbacksAndMessages, so MyHandler
		// checks this flag and drops such messages.
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		second2 = System.currentTimeMillis();

		// Clicks within 1000 ms of the last long press are ignored, so a click right after a long
		// press neither toggles nor opens the item.
		if ((second2 - second1) >= 1000) {
			String path;
			if (dList == null) {
				path = mGirdList.get(position).getPath();
			} else {
				path = dList.get(position).getPath();
			}
			if (selectedTag) {
				// In selection mode, a click flips the stored flag for the path and adds it to
				// selected or removes it to match.
				boolean tag = (Boolean) SystemConstants.application
						.getBusinessDate(path);
				if (tag) {
					SystemConstants.application.saveBusinessDate(path, false);
					selected.remove(path);
				} else {
					SystemConstants.application.saveBusinessDate(path, true);
					selected.add(path);
				}
				adapter.notifyDataSetChanged();
			} else {
				String videoName = path.substring(path.lastIndexOf("/") + 1,
						path.length()).split(".jpeg")[0];
				String videoPath = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/p2p/video/"
						+ videoName
						+ ".mp4";
				final String streamPath = Environment
						.getExternalStorageDirectory().getPath()
						+ "/p2p/h264/"
						+ videoName + ".h264";

				// The player opens here only if the .mp4 already exists; otherwise checkMp4 may
				// open it after conversion.
				if (checkMp4(videoPath, streamPath)) {
					Intent i = new Intent(LocalVideoActivity.this,
							VideoPlayerActivity.class);
					i.putExtra("videoPath", videoPath);
					i.putExtra("deviceName", deviceName);
					startActivity(i);
				}
			}
		}
	}

	Handler handler;
	private volatile boolean destroyed = false;

	// mp4 已存在时返回 true；否则若有 h264 文件，则在后台转换，完成后由 handler 打开播放
	private boolean checkMp4(final String Path, final String Path2) {
		// Returns true only when the .mp4 exists. With only the .h264 present, it returns false
		// and starts a conversion; with neither file, it returns false and nothing happens.
		boolean flag = false;
		String dPath = Environment.getExternalStorageDirectory().getPath()
				+ "/p2p/video/";

		FileUtil.getDir(dPath);
		final File file2 = new File(Path);
		final File h264 = new File(Path2);
		if (file2.exists()) {
			flag = true;
		} else {
			if (h264.exists()) {
				// Reuses the scan's dialog as a busy indicator; MyHandler dismisses it when the
				// conversion message arrives.
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Runs on a worker thread. When it returns, the mp4 path is posted as
						// CHANGESTREAM so the player starts on the handler's thread.
						NativeMediaPlayer.JniToMp4File(Path2, Path,
								1);
						Message m = new Message();
						m.what = LocalVideoActivity.CHANGESTREAM;
						m.obj = Path;
						handler.sendMessage(m);
					}
				}).start();
			}
		}
		return flag;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		String path;
		if (dList == null) {
			path = mGirdList.get(position).getPath();
		} else {
			path = dList.get(position).getPath();
		}
		// A long press enters selection mode only when the mode is off and the item is not already
		// flagged; it marks that first item and shows the delete icon.
		if (!selectedTag) {
			boolean tag = (Boolean) SystemConstants.application
					.getBusinessDate(path);
			if (!tag) {
				selectedTag = true;
				videoDelete.setVisibility(View.VISIBLE);
				SystemConstants.application.saveBusinessDate(path, true);
				selected.add(path);
				adapter.notifyDataSetChanged();
			}
		}
		// Stamped on every long press. Returning false leaves the event unconsumed, and
		// onItemClick uses this time to skip the click that follows.
		second1 = System.currentTimeMillis();
		return false;
	}

	class MyHandler extends Handler {
		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after onDestroy are dropped, so no player is started from a
			// destroyed screen.
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case LocalVideoActivity.CHANGESTREAM:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Intent i = new Intent(LocalVideoActivity.this,
						VideoPlayerActivity.class);
				// msg.obj carries the mp4 path set by checkMp4's worker thread.
				i.putExtra("videoPath", String.valueOf(msg.obj));
				i.putExtra("deviceName", deviceName);
				LocalVideoActivity.this.startActivity(i);
				break;
			}
		}
	}

	private String getStringResouce(int id) {
		return getResources().getString(id);
	}

}
