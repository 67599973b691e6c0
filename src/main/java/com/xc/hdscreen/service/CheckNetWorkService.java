/*
 * Tracks connectivity while the service lives: onCreate registers a receiver for
 * CONNECTIVITY_ACTION and onDestroy unregisters it. On each change the receiver reads the active
 * network, updates netType (0 mobile, 1 Wi-Fi, 2 none) and shows toasts. Bound clients get the
 * service through LocalBindler.getService and read the current type with getNetWorkType.
 */
package com.xc.hdscreen.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.xc.hdscreen.R;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.ToastUtils;

public class CheckNetWorkService extends Service {
	
	/**
	 * 当前网络类型
	 */
	private int netType = 0;
	

	private final IBinder mBindler = new LocalBindler();
	
	private static final String TAG = "--CheckNetWorkService--";

	@Override
	public IBinder onBind(Intent arg0) {

		return mBindler;
	}
		
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				DebugUtil.d(TAG, "网络状态已改变");
				// These fields are only written here and only read by the receiver itself.
				connectManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					String name = info.getTypeName();
					String type = getStringResouce(R.string.unkonwnet);
					if (info.getType() == ConnectivityManager.TYPE_MOBILE) {				
						type = "3g";
						// A "network changed" toast appears only when the type differs from the
						// last one seen. For example, netType 1 (Wi-Fi) followed by a mobile event
						// shows the toast and sets 0; because the start value is 0, a first mobile
						// event shows none.
						if (netType !=0) {
							ToastUtils.showToast(context, getStringResouce(R.string.networkchange), Toast.LENGTH_SHORT);
						}
						netType = 0;
					}else if(info.getType() == ConnectivityManager.TYPE_WIFI){			
						type = "wifi";
						if (netType !=1) {
							ToastUtils.showToast(context, getStringResouce(R.string.networkchange), Toast.LENGTH_SHORT);
						}
						netType = 1;
					}
					DebugUtil.d(TAG, "当前网络名称:"+type);
					
					// This toast shows on every available-network event, even when the type has
					// not changed.
					ToastUtils.showToast(context, getStringResouce(R.string.currnet)+type, Toast.LENGTH_SHORT);
				}else {
					// 2 covers both no active network and an active one that is not available.
					netType = 2;
					DebugUtil.d(TAG, "可用网络");
				
					ToastUtils.showToast(context, getStringResouce(R.string.netunvilable), Toast.LENGTH_SHORT);
				}		
			}	
		}
	};
	
	private String getStringResouce(int resId)
	{
		return getResources().getString(resId);
	}
	
	
	/**
	 * 本地绑定器
	 * 
	 * 
	 */
	public  class LocalBindler extends Binder {

		public  CheckNetWorkService getService() {
			
			return CheckNetWorkService.this;
		}

	}
	
	
	private ConnectivityManager connectManager;

	private NetworkInfo info;

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * 获取当前网络类型
	 * 0:表示3g
	 * 1：表示wifi
	 * 2：表示没连接网络或可用
	 * @return
	 */
	
	public int getNetWorkType()
	{
		return netType;
	}
	

}
