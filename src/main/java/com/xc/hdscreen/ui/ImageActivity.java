/*
 * Shows captured snapshots and recordings from the /p2p/image folder on external storage as a grid
 * grouped by date. It lets the user narrow the grid to a date range, select items by long press
 * and delete them, and open images in ImagePreviewActivity or recordings in VideoPlayerActivity.
 * onCreate wires the views and starts a scan whose callback fills mGirdList; the date filter
 * builds dList, and while dList is non-null every click and long press indexes into it instead.
 * Selection lives both in the selected list and in per-path flags on SystemConstants.application,
 * and the two are changed together. Deletion posts message 2019 to MyHandler, which resets that
 * state and rescans.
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

import com.xc.hdscreen.R;
import com.xc.hdscreen.bean.ImageInfo;
import com.xc.hdscreen.comprator.ImageLatestSortComprator;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.dao.DAO;
import com.xc.hdscreen.locavideoplayer.VideoPlayerActivity;
import com.xc.hdscreen.stickyheadergridview.GridItem;
import com.xc.hdscreen.stickyheadergridview.ImageScanner;
import com.xc.hdscreen.stickyheadergridview.StickyGridAdapter;
import com.xc.hdscreen.stickyheadergridview.YMComparator;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ImageActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ImageScanner mScanner;
	private DAO dao;
	/**
	 * Full paths of the items currently selected for deletion, kept in step with the true flags
	 * saved per path in the application object.
	 */
	private List<String> selected = new ArrayList<String>();
	/**
	 * True while in multi-select mode, entered by a long press and left by back or after a
	 * deletion.
	 */
	private boolean selectedTag = false;
	private GridView mGridView;
	private StickyGridAdapter adapter;
	/**
	 * Every scanned item, sorted by date; the grid shows this list whenever dList is null.
	 */
	private List<GridItem> mGirdList = new ArrayList<GridItem>();
	/**
	 * Maps a date string to its header section number so that items of the same day share one
	 * header.
	 */
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
	/**
	 * Next section number to hand out; being static it keeps counting up across scans and across
	 * instances of this activity, and nothing here resets it.
	 */
	private static int section = 1;
	private ImageView imageBack, deleteAction;
	private TextView imageTitle;
	private LinearLayout deafult;
	private MyHandler handler;
	/**
	 * Tells the shared date listener which field to fill: 1 for the start field, 2 for the end
	 * field.
	 */
	private int inputTag = 0;
	private ImageView imageRedict;
	private RelativeLayout imageRow;
	private ImageView imageSelect;
	// 筛选框
	private EditText time1;
	private EditText time2;
	/**
	 * 1 while the filter row is hidden, 0 while it is shown.
	 */
	private int selectState = 1;
	private ProgressDialog mProgressDialog;
	/**
	 * Time of the last long press in milliseconds; onItemClick ignores clicks within one second of
	 * it.
	 */
	private long second1 = 0;
	private long second2 = 0;

	/** 筛选 */
	private List<GridItem> dList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens 640 or 480 pixels wide get their own layout.
		if (SystemConstants.Width == 640 || SystemConstants.Width == 480) {
			setContentView(R.layout.image_page_640_activity);
		} else {
			setContentView(R.layout.image_page_activity);
		}
		initWedget();
		initToListener();
		// Runs after initWedget because the scan callback uses mScanner, mGridView and deafult
		// created there.
		scanImageCallBack();
		time1.setText(today());
		time2.setText(today());
	}

	/**
	 * Returns the current date as yyyy-MM-dd, for example 2020-03-04, the same form the date
	 * listener writes and the filter parses.
	 */
	public String today(){
		Calendar c = Calendar.getInstance();
		String time = c.get(Calendar.YEAR) + "-"
				+ formatTime(c.get(Calendar.MONTH) + 1) + "-"
				+ formatTime(c.get(Calendar.DAY_OF_MONTH));
		return time;
	}
	private void scanImageCallBack() {
		mScanner.scanImages(new ImageScanner.ScanCompleteCallBack() {
			{
				// Runs as the callback object is built, so the loading dialog is already up before
				// scanImages starts; scanComplete dismisses it.
				mProgressDialog = ProgressDialog.show(ImageActivity.this, null,
						getStringResouce(R.string.loading));

			}

			@Override
			public void scanComplete(List<ImageInfo> cursor) {
				mProgressDialog.dismiss();
				// Clearing first keeps a rescan after deletion from duplicating items.
				mGirdList.clear();
				System.out.println("111111111111111111111111111::"
						+ cursor.size());
				Collections.sort(cursor, new ImageLatestSortComprator());
				if (cursor.size() > 0) {
					for (int i = 0; i < cursor.size(); i++) {
						// 获取扫描的图片集合
						String path = Environment.getExternalStorageDirectory()
								.getPath() + "/p2p/image/"+ cursor.get(i).getTime() + ".jpeg";
						// The jpeg path is the image folder plus the scanned time string; every
						// item's selection flag is reset to false here, so flags left from before
						// a rescan are dropped.
						SystemConstants.application.saveBusinessDate(path,false);
						// getTime holds a prefix, an underscore, the date, '!' and the time with
						// commas: for cam_2020-03-04!10,20,30 the detail time becomes 10:20:30 and
						// the date passed to GridItem becomes 2020-03-04.
						String detailTime = cursor.get(i).getTime().split("!")[1]
								.replace(",", ":");
						GridItem mGridItem = new GridItem(path, cursor.get(i)
								.getTime().split("!")[0].split("_")[1],
								cursor.get(i).getTag(), cursor.get(i)
										.getdName(), detailTime);
						mGirdList.add(mGridItem);
					}
					// Items of the same date must be adjacent before sections are assigned, so the
					// list is sorted with YMComparator first.
					Collections.sort(mGirdList, new YMComparator());
					ListIterator<GridItem> it = mGirdList.listIterator();
					while (it.hasNext()) {
						GridItem mGridItem = it.next();
						String ym = mGridItem.getTime();

						// A date already seen reuses its section; a new date takes the next
						// counter value. Since sectionMap is only cleared after a deletion, the
						// same date keeps its number across later filters.
						if (sectionMap.containsKey(ym)) {
							mGridItem.setSection(sectionMap.get(ym));
						} else {
							mGridItem.setSection(section);
							sectionMap.put(ym, section);
							section++;
						}
					}
					adapter = new StickyGridAdapter(ImageActivity.this,
							mGirdList, mGridView);
					System.out.println("33333333333");
					mGridView.setVisibility(View.VISIBLE);
					mGridView.setAdapter(adapter);
				} else {
					System.out.println("222222222222222222222");
					// No results: show the empty placeholder and leave the grid without an
					// adapter.
					deafult.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void initToListener() {
		imageBack.setOnClickListener(this);
		deleteAction.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		time1.setOnClickListener(this);
		time2.setOnClickListener(this);
		imageTitle.setOnClickListener(this);
		imageSelect.setOnClickListener(this);
	}

	/**
	 * Builds yyyy-MM-dd!HH,mm,ss, for example 2020-03-04!09,05,07, the same date-and-time shape
	 * that scanComplete splits on '!' and ','.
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
	 * Pads one-digit values with a zero: 7 gives 07, while 12 stays 12.
	 */
	private String formatTime(int t) {
		return t >= 10 ? "" + t : "0" + t;
	}

	private void initWedget() {
		imageBack = (ImageView) findViewById(R.id.image_back);
		deleteAction = (ImageView) findViewById(R.id.deleteImage);
		deafult = (LinearLayout) findViewById(R.id.deaufult);
		mGridView = (GridView) findViewById(R.id.imageGride);
		mScanner = new ImageScanner(this, "all", "default");

		dao = new DAO(ImageActivity.this);
		imageRedict = (ImageView) findViewById(R.id.imageRedictIcon);

		time1 = (EditText) findViewById(R.id.startTime);
		time2 = (EditText) findViewById(R.id.endTime);

		imageRow = (RelativeLayout) findViewById(R.id.imageSelectRow);

		imageTitle = (TextView) findViewById(R.id.imageTitle);
		imageSelect = (ImageView) findViewById(R.id.imageSelect);
		// Binds the handler to the calling thread's looper, the main thread since onCreate calls
		// this, so message 2019 updates views on the UI thread.
		handler = new MyHandler(Looper.myLooper());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.imageTitle:
			// Toggles the filter row and swaps the arrow icon; selectState records which state is
			// showing.
			if (selectState == 1) {
				imageRow.setVisibility(View.VISIBLE);
				imageRedict.setImageResource(R.drawable.onpress_ico);
				selectState = 0;
			} else {
				imageRow.setVisibility(View.GONE);
				imageRedict.setImageResource(R.drawable.onpress_ico2);
				selectState = 1;
			}
			break;
		case R.id.deleteImage:
			if (selected.size() > 0) {
				for (int i = 0; i < selected.size(); i++) {
					// Each selected jpeg's file name without .jpeg also names the matching mp4 in
					// /p2p/video, the h264 in /p2p/h264 and the DAO record, and all of them are
					// removed.
					String filaName = selected.get(i).substring(selected.get(i).lastIndexOf("/") + 1,
									selected.get(i).length());
					File file = new File(selected.get(i));
					File file2 = new File(
							Environment.getExternalStorageDirectory().getPath()
									+ "/p2p/video/"
									+ filaName
											.split(".jpeg")[0] + ".mp4");
					File file3 = new File(
							Environment.getExternalStorageDirectory().getPath()
									+ "/p2p/h264/"
									+ filaName
											.split(".jpeg")[0] + ".h264");
					if (file.exists()) {
						file.delete();
					}
					if (file2.exists()) {
						file2.delete();
					}
					if (file3.exists()) {
						file3.delete();
					}
					dao.deleteImage(selected.get(i).substring(selected.get(i).lastIndexOf("/") + 1,
													selected.get(i).length()).split(".jpeg")[0]);

				}
				// 当删除图片成功时重新加载ui
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Waits 50 ms off the UI thread, then posts message 2019 so MyHandler
							// rebuilds the grid from disk on the handler's looper.
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.what = 2019;
						handler.sendMessage(m);
					}
				}).start();
			}
			break;
		case R.id.startTime:
			// inputTag makes the shared dateListener write into the start field; the picker opens
			// on today's date.
			inputTag = 1;
			Calendar calendar = Calendar.getInstance();
			MyDatePickerDialog dataDialog = new MyDatePickerDialog(this,
					dateListener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH));
			dataDialog.show();
			break;
		case R.id.endTime:
			// Same picker, but the chosen date goes into the end field.
			inputTag = 2;
			Calendar ca = Calendar.getInstance();
			MyDatePickerDialog dDialog = new MyDatePickerDialog(this,
					dateListener, ca.get(Calendar.YEAR),
					ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH));
			dDialog.show();
			break;
		case R.id.imageSelect:
			String data1 = time1.getText().toString().trim();
			String data2 = time2.getText().toString().trim();
			if (data1.equals("") || data2.equals("")) {
				ToastUtils.showToast(ImageActivity.this,
						getStringResouce(R.string.inputTimeError), 0);
			} else {
				// Dates are compared as yyyyMMdd integers, so 2020-03-04 becomes 20200304, numeric
				// order matches calendar order and the range includes both ends. This expects both
				// fields to hold the zero-padded form written by today() or dateListener.
				int da1 = Integer.parseInt(data1.replace("-", ""));
				int da2 = Integer.parseInt(data2.replace("-", ""));
				if (da2 >= da1) {
					// The filtered list replaces the full one for clicks and long presses until a
					// deletion sets it back to null.
					dList = new ArrayList<GridItem>();
					for (int i = 0; i < mGirdList.size(); i++) {
						int d = Integer.parseInt(mGirdList.get(i).getTime()
								.replace("-", ""));
						if (d >= da1 && d <= da2) {
							dList.add(mGirdList.get(i));
						}
					}
					// Sections are reapplied from the shared sectionMap, so a date seen in the
					// full scan keeps its header number here.
					Collections.sort(dList, new YMComparator());
					ListIterator<GridItem> it = dList.listIterator();
					while (it.hasNext()) {
						GridItem mGridItem = it.next();

						String ym = mGridItem.getTime();

						if (sectionMap.containsKey(ym)) {
							mGridItem.setSection(sectionMap.get(ym));
						} else {
							mGridItem.setSection(section);
							sectionMap.put(ym, section);
							section++;
						}
					}
					// A non-empty result gets a fresh adapter; an empty one shows the placeholder,
					// while dList stays set as an empty list.
					if (dList.size() > 0) {
						adapter = null;
						System.out.println("4444444444444444");
						if (!mGridView.isShown()) {
							mGridView.setVisibility(View.VISIBLE);
						}
						deafult.setVisibility(View.GONE);
						adapter = new StickyGridAdapter(ImageActivity.this,
								dList, mGridView);
						System.out.println("5555555555555");
						mGridView.setAdapter(adapter);
					} else {
						deafult.setVisibility(View.VISIBLE);
						mGridView.setVisibility(View.GONE);
					}
				} else {
					ToastUtils.showToast(ImageActivity.this,
							getStringResouce(R.string.inputTimeError), 0);
				}
			}
			// Whatever the outcome, the filter row closes and selectState goes back to hidden.
			imageRow.setVisibility(View.GONE);
			imageRedict.setImageResource(R.drawable.onpress_ico2);
			selectState = 1;
			break;
		}
	}

	/**
	 * month arrives zero-based, so month < 9 means a one-digit month that needs a leading zero:
	 * year 2020, month 2, day 4 gives 2020-03-04.
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			String data = "";
			if (dayOfMonth < 10) {
				if (month < 9) {
					data = year + "-" + "0" + (month + 1) + "-" + "0"
							+ dayOfMonth;
				} else {
					data = year + "-" + (month + 1) + "-" + "0" + dayOfMonth;
				}
			} else {
				if (month < 9) {
					data = year + "-" + "0" + (month + 1) + "-"
							+ dayOfMonth;
				} else {
					data = year + "-" + (month + 1) + "-" + dayOfMonth;
				}
			}
			// If inputTag is still 0, nothing is written.
			if (inputTag == 1) {
				time1.setText(data);
			} else if (inputTag == 2) {
				time2.setText(data);
			}
		}
	};

	/**
	 * Handles only message 2019, posted after a deletion, on the looper given at construction.
	 */
	class MyHandler extends Handler {
		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2019:
				// Drops the selection, the section numbers and the filter so the rescan starts
				// from the full, unselected list.
				selected.clear();
				sectionMap.clear();
				dList = null;
				deleteAction.setVisibility(View.GONE);
				selectedTag = false;
				String path = Environment.getExternalStorageDirectory()
								.getPath() + "/p2p/image/";
				File file = new File(path);
				// Rescans only if the image folder exists and holds at least one file; otherwise
				// shows the placeholder and hides the grid.
				if (file.exists()) {
					File[] files = file.listFiles();
					if (files.length > 0) {
						scanImageCallBack();
					} else {
						System.out.println("222222222222222222222");
						deafult.setVisibility(View.VISIBLE);
						mGridView.setVisibility(View.GONE);
					}
				} else {
					System.out.println("3333333333333333");
					deafult.setVisibility(View.VISIBLE);
					mGridView.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	private boolean isshowdate = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		DebugUtil.d("~~onItemClick~~", "onClick~~");
		// Ignores clicks within one second of the last long press; since onItemLongClick returns
		// false, the grid can still deliver the click that ends that press.
		second2 = System.currentTimeMillis();
		if (second2 - second1 < 1000) {
			return;
		}
		// 所有文件的本地路径
		String path;
		/** 文件的tag标签 img为图片，其他为视频 */
		String imageTag;
		/** 设备名称 */
		String dName;

		// Reads from whichever list the adapter was last built from: the filtered one if set,
		// otherwise the full one.
		if (dList == null) {
			path = mGirdList.get(position).getPath();
			imageTag = mGirdList.get(position).getTag();
			dName = mGirdList.get(position).getdName();
		} else {
			path = dList.get(position).getPath();
			imageTag = dList.get(position).getTag();
			dName = dList.get(position).getdName();
		}

		// In selection mode a click toggles the item's flag in the application object and its
		// place in selected, then redraws the grid.
		if (selectedTag) {
			boolean tag = (Boolean) SystemConstants.application
					.getBusinessDate(path);
			if (tag) {
				SystemConstants.application
						.saveBusinessDate(path, false);
				selected.remove(path);
			} else {
				SystemConstants.application
						.saveBusinessDate(path, true);
				selected.add(path);
			}
			adapter.notifyDataSetChanged();
			System.out.println("666666666666666");
		} else {
			// Tag img opens the preview over the current list; any other tag plays the mp4 that
			// shares the jpeg's base name.
			if (imageTag.equals("img")) {
				ImagePreviewActivity.startSelf(this, dList == null ? mGirdList : dList, position);
			} else {
				String videoName = path.substring(path.lastIndexOf("/") + 1,
						path.length()).split(".jpeg")[0];
				String videoPath = Environment.getExternalStorageDirectory()
						.getPath() + "/p2p/video/" + videoName + ".mp4";
				Intent i = new Intent(this, VideoPlayerActivity.class);
				i.putExtra("videoPath", videoPath);
				i.putExtra("deviceName", dName);
				startActivity(i);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		DebugUtil.d("--longclick--", "" + selectedTag);
		String path;
		if (dList == null) {
			path = mGirdList.get(position).getPath();
		} else {
			path = dList.get(position).getPath();
		}

		// A long press starts selection mode with this item selected only when not already
		// selecting and the item is not flagged; during selection it only records the time.
		if (!selectedTag) {
			boolean tag = (Boolean) SystemConstants.application
					.getBusinessDate(path);
			if (!tag) {
				selectedTag = true;
				deleteAction.setVisibility(View.VISIBLE);
				SystemConstants.application.saveBusinessDate(path,
						true);				
				selected.add(path);
				adapter.notifyDataSetChanged();
				System.out.println("7777777777777");
			}

		}
		second1 = System.currentTimeMillis();
		return false;
	}

	/**
	 * Date picker that hides the soft keyboard when created and sets isshowdate while it is shown.
	 */
	class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			isshowdate = true;
			super.onCreate(savedInstanceState);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}

		protected void onStop() {
			isshowdate = false;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first leaves selection mode and clears every selected flag; only when not selecting
		// does it close the activity.
		if (selectedTag) {
			deleteAction.setVisibility(View.GONE);
			selectedTag = false;
			for (int i = 0; i < selected.size(); i++) {
				SystemConstants.application.saveBusinessDate(selected.get(i),
						false);
			}
			selected.clear();
			adapter.notifyDataSetChanged();
			
			System.out.println("8888888888888888");
		} else {
			super.onBackPressed();
		}
	}


	private String getStringResouce(int id){
		return getResources().getString(id);
	}
}
