/*
 * Full-screen viewer that pages through image paths passed in the intent, moving on a left or
 * right swipe with wrap-around, and deleting the shown file along with its DAO record. startSelf
 * builds that list from grid items, skipping thumbnails, and onCreate reads it back through
 * getBundleData before decoding and showing the image at position. getBitmap, getNextOrUpPic and
 * delPic all share the position index into pathList.
 */
package com.xc.hdscreen.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.xc.hdscreen.R;
import com.xc.hdscreen.dao.DAO;
import com.xc.hdscreen.stickyheadergridview.GridItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends BaseActivity implements
		View.OnClickListener {
	/** 图片的集合  */
	private List<String> pathList;
	/** 当前位置 */
	private int position = 0;
	/** 显示控件 */
	private ImageSwitcher imageSwitcher;
	private ImageView back, deleteView;
	private TextView title;
	private Bitmap bitmap;
	private int width, height;
	/** 按下的时侯 x坐标 */
	private float downX = 0;
	private long downT = 0;
	
	private DAO dao;

	/** 图片的路径 */
	private String imgPath = "";

	/**图片预览  */
	public static void startSelf(Context context,
			List<GridItem> mGirdList, int position) {
		Intent i = new Intent(context, ImagePreviewActivity.class);
		ArrayList<String> path = getPathList(mGirdList);
		i.putStringArrayListExtra("pathList", path);
		String p = mGirdList.get(position).getPath();
		// Dropping thum files shifts indices, so the clicked path is looked up again: in grid
		// [thumA, b, c] a click at 2 becomes position 1. If the path is not found, as for a
		// thumbnail, the grid index is passed on unchanged.
		for(int x = 0;x < path.size();x++){
			if(p.equals(path.get(x))){
				position = x;
				break;
			}
		}
		i.putExtra("position", position);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_preview_layout);
		initView();
		// The path list and position must be loaded before getBitmap reads them.
		getBundleData();
		// 显示当前位置上的图片
		showPic(getBitmap());
	}

	public static ArrayList<String> getPathList(List<GridItem> mGirdList) {
		ArrayList<String> result = new ArrayList<String>();
		if (mGirdList != null) {
			for (GridItem i : mGirdList) {
				String str = i.getPath();
				System.out.println("img===path===" + str);
				// Keeps only paths whose file name does not start with thum.
				if (!str.substring(str.lastIndexOf("/") + 1, str.length()).startsWith("thum")) {
					System.out.println("img===path2===" + str);
					result.add(str);
				}
			}
		}
		return result;
	}

	public Bitmap getBitmap() {
		if (pathList != null && position >= 0) {
			String path = pathList.get(position);
			bitmap = BitmapFactory.decodeFile(path);
			// If decoding fails, the field keeps the previous bitmap, and that is what gets
			// returned and shown.
			if (bitmap != null) {
				width = bitmap.getWidth();
				height = bitmap.getHeight();
			}
		}
		return bitmap;
	}

	public void showPic(Bitmap bitmap) {
		imageSwitcher.setImageDrawable(new BitmapDrawable(bitmap));
	}

	public void getNextOrUpPic(boolean next) {
		int length = pathList.size();
		// Wraps at both ends: with three paths, next from 2 goes to 0 and previous from 0 goes to
		// 2; otherwise it moves one step when position is in range.
		if (next && position == length - 1) {
			position = 0;
			showPic(getBitmap());
		} else if (!next && position == 0) {
			position = length - 1;
			showPic(getBitmap());
		} else {
			if (position < 0 || position > length - 1) {

			} else {
				if (next) {
					position++;
				} else {
					position--;
				}
				showPic(getBitmap());
			}
		}
	}

	/**
	 * 获取上一个活动页传递过来的集合和 图片的位置
	 */
	public void getBundleData() {
		Intent i = getIntent();
		pathList = i.getStringArrayListExtra("pathList");
		position = i.getIntExtra("position", 0);
	}

	public void initView() {
		back = (ImageView) findViewById(R.id.image_back);
		title = (TextView) findViewById(R.id.imageTitle);
		deleteView = (ImageView) findViewById(R.id.deleteImage);
		imageSwitcher = (ImageSwitcher) findViewById(R.id.image_switch);
		dao = new DAO(ImagePreviewActivity.this);
		
		back.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		
		imageSwitcherFactory();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void imageSwitcherFactory() {
		// Each page is an ImageView stretched to full width and to the image_switch dimension in
		// height, centered.
		imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				ImageView img = new ImageView(ImagePreviewActivity.this);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						getResources().getDimensionPixelSize(R.dimen.image_switch));
				lp.gravity = Gravity.CENTER;
				img.setLayoutParams(lp);
				return img;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.deleteImage:
			/** 删除图片 */
			delPic();
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float lastX = event.getX();
			// A drag to the right shows the previous image and a drag to the left the next; no
			// horizontal movement changes nothing.
			if (lastX > downX) {
				getNextOrUpPic(false);
			}
			if (lastX < downX) {
				getNextOrUpPic(true);
			}
			break;
		}
		return true;
	}

	public void delPic() {
		if (pathList.isEmpty()) {
			return;
		}
		File f = new File(pathList.get(position));
		if (f.exists()) {
			f.delete();
		}
		dao.deleteImage(pathList.get(position).substring(pathList.get(position).lastIndexOf("/") + 1,
						pathList.get(position).length()).split(".jpeg")[0]);
		// After removal, position steps back one so the following next lands on the item that slid
		// into the deleted slot, wrapping as needed: deleting b at 1 from [a, b, c] shows c,
		// deleting c at 2 shows a. When the list becomes empty, the last image stays on screen.
		pathList.remove(position);
		if (!pathList.isEmpty()) {
			position = (position == 0 ? pathList.size() : position) - 1;
			getNextOrUpPic(true);
		}
	}
}
