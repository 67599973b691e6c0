/*
 * Keeps a shared Universal Image Loader instance and builds display options for it. getImageLoader
 * falls back to ImageLoader.getInstance() when init has not run, so callers do not need init
 * first.
 */
package com.xc.hdscreen.utils;

import android.graphics.Bitmap;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageLoaderUtil {
	public static ImageLoader imageLoader;	
	public static DisplayImageOptions options;
	public static  AbsListView.OnScrollListener pauseScrollListener = null;
	public static void init(){
		imageLoader=ImageLoader.getInstance();
		
	}
	
	public static ImageLoader getImageLoader() {
		return imageLoader == null ? ImageLoader.getInstance() : imageLoader;
	}

	/**
	 * Builds new options on each call. stubid shows while loading, loadingid for an empty URI, and
	 * errorid on failure. RGB_565 and IN_SAMPLE_INT cut bitmap memory. The local options shadows
	 * the static field, which stays unchanged.
	 */
	public static DisplayImageOptions getDsiplayImageOptions(int stubid,
			int loadingid, int errorid, boolean mem, boolean disk) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的 图片
				.showStubImage(stubid)
				// 设置图片Uri 为空或是错误的时候显示的图片
				.showImageForEmptyUri(loadingid)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(errorid)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(mem)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				// 设置下载的图片是否缓存在SD 卡中
				.cacheOnDisc(disk).build();
		return options;
	}
}
