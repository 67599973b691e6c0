/*
 * Shows one image full screen. onCreate takes the title text from the "data" extra and the image
 * location from the "filePath" extra, then hands the location to the shared image loader with the
 * options from getDefDsiImgOpt. initToWedget runs first because the listener setup and the title
 * call both use the views it looks up. The back icon is the only click handled, and it closes the
 * screen.
 */
package com.xc.hdscreen.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.xc.hdscreen.R;
import com.xc.hdscreen.utils.ImageLoaderUtil;

/**
 * 图片大图显示
 */

public class ImagetDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imageBack;
	private TextView imageTitle;
	private String time;
	private String url;
	private ImageView loadImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imge_gallery);
		initToWedget();
		initToListener();
		Intent i = getIntent();
		time = i.getStringExtra("data");
		url = i.getStringExtra("filePath");
		imageTitle.setText(time);
		System.out.println("URL:::"+url);
		// Loading is asynchronous: the placeholder stays visible until the image is decoded, and a
		// null or empty url keeps showing the same placeholder.
		ImageLoaderUtil.getImageLoader().displayImage(url, loadImage, getDefDsiImgOpt());
	}
	
	public DisplayImageOptions getDefDsiImgOpt() {
		// The loading, empty and failed states all use one placeholder. RGB_565 stores two bytes
		// per pixel, where an ARGB_8888 bitmap takes four.
		DisplayImageOptions imgOpt = new DisplayImageOptions.Builder()
		//设置加载过程中的图片
		.showStubImage(R.drawable.pic_pick_nor)
		//设置链接为空图片
		.showImageForEmptyUri(R.drawable.pic_pick_nor)
		//设置加载失败的图片
		.showImageOnFail(R.drawable.pic_pick_nor)
		//设置图片缓存在内存中
		.cacheInMemory(true)
		//设置图片的解码器
		.bitmapConfig(Bitmap.Config.RGB_565)
		//设置图片的scaleType ,可以缩小图片
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		//设置是否缓存在sd卡中
		.cacheOnDisc(true).build();
		return imgOpt;
	}
	private void initToListener() {
		imageBack.setOnClickListener(this);
	}

	private void initToWedget() {
		imageBack = (ImageView)findViewById(R.id.galleryBack);
		loadImage = (ImageView)findViewById(R.id.loadImage);
		imageTitle = (TextView)findViewById(R.id.imageTitle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.galleryBack:
			finish();
			break;

		default:
			break;
		}
	}
}
