/*
 * Loads ImageInfo records from the DAO on a background thread and hands them back through a
 * Handler. If the tag is "all", every image is loaded; otherwise it loads video images for the
 * saved user and the given device.
 */
package com.xc.hdscreen.stickyheadergridview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.xc.hdscreen.bean.ImageInfo;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.dao.DAO;

import java.util.ArrayList;
import java.util.List;

public class ImageScanner {
	
	private List<ImageInfo> infos = null;
	
	private String tag = null;
	
	private DAO dao;
	
	private String deviceId;
	
	/**
	 * Read once when the object is constructed, so a later change of user is not seen by this
	 * instance.
	 */
	private String currentUser = SystemConstants.application.getPreference("userName");
	
	public ImageScanner(Context context,String tag,String deviceId)
	{
		this.tag = tag;
		this.deviceId = deviceId;
		dao = new DAO(context);
	}
	
	
	public void scanImages(final ScanCompleteCallBack callback)
	{
		// The no-argument Handler binds to the thread calling scanImages, which must have a
		// Looper; scanComplete then runs on that thread.
		final Handler mHandler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				callback.scanComplete((List<ImageInfo>)msg.obj);
			}
		};
		
		
		new Thread(new Runnable() {
			
			@Override
			public void run()
			{
				 // This empty list is replaced by the DAO result in either branch.
				 infos = new ArrayList<ImageInfo>();
				 
				 if(tag.equals("all"))
				 {
					 infos = dao.selectAllImage();
				 }else {
					
					 infos = dao.selectVideoImage(currentUser, deviceId);
				 }
				 Message msg = mHandler.obtainMessage();
				 msg.obj = infos;
				 mHandler.sendMessage(msg);
				 
			}
		}).start();
		
	
	}
	
	public interface ScanCompleteCallBack
	{
		public void scanComplete(List<ImageInfo> infos);
		
	}
	
}
