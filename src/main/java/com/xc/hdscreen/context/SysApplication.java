/*
 * Application object that, at startup, publishes itself as SystemConstants.application, stores the
 * default server domain under the IP preference key, sets the videoClose business flag to false
 * and configures the image loader. It then serves app-wide shared state: a string and boolean
 * preference store, an in-memory business-data map and a list of activities that exist() finishes.
 * startTimeCount runs a timer that ticks once a second. Every LIMITTIME ticks a PostThread
 * requests user info for the session, and MyHandler either logs the result or, on failure, stops
 * the timer through cancleTimeCount.
 */
package com.xc.hdscreen.context;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class SysApplication extends MultiDexApplication implements Thread.UncaughtExceptionHandler {

	/**
	 * Ticks counted since the last request. It is static, so it is shared across instances, and it
	 * resets to 0 when it reaches LIMITTIME or when the timer is cancelled.
	 */
	public static int localTime = 0;

	/**
	 * 23 * 60 = 1380 ticks; at one tick per 1000 ms that is one request every 23 minutes.
	 */
	public final int LIMITTIME = 23 * 60;

	private Timer timer = null;

	private TimerTask task = null;

	/**
	 * Delay in ms before the first tick.
	 */
	private long TimerNuit = 60l;

	/**
	 * Period in ms between ticks.
	 */
	private long mileNuit = 1000l;

	private MyHandler handler;

	public static final int REFRESHSUCCESS = 2539;

	public static final int REFRESHFAILURE = 2540;

	/**
	 * sp and editor are set only in onCreate; preference calls made before that throw
	 * NullPointerException.
	 */
	private SharedPreferences sp = null;

	private SharedPreferences.Editor editor = null;

	// 定义Application级变量，保存Activity。
	private List<Activity> activitys = new LinkedList<Activity>();

	/**
	 * 保存业务数据
	 */
	private Map<String, Object> businessData = new HashMap<String, Object>();

	private static boolean DEBUG_PRINTLN = true;

	public static void logd(String log) {
		if (DEBUG_PRINTLN) // 如果调试功能打开，则向控制台输出
			System.out.println(log);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 打开本地配置文件
		sp = getSharedPreferences(SystemConstants.SHAREDPREFENCE, Context.MODE_PRIVATE);
		// 创建配置文件编写对象
		editor = sp.edit();
		
		// Must come before the next line, which reaches savePreference through this static
		// reference.
		SystemConstants.application = this;
		// 记录Ip地址
		SystemConstants.application.savePreference(SystemConstants.IPKEY, SystemConstants.webdomain);

		// 登录关闭
		SystemConstants.application.saveBusinessDate("videoClose", (boolean) false);

		// Binds the handler to the looper of the thread running onCreate, so PostThread results
		// are handled on that thread rather than on the worker thread.
		handler = new MyHandler(Looper.myLooper());
		
		initImageLoaderCfg();
	}
	
	private void initImageLoaderCfg(){
		// Up to 3 loader threads run below normal priority. LIFO loads the most recent request
		// first, and the disk cache keeps up to 200 files named by MD5 hash.
		ImageLoaderConfiguration config = 
				new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY-2)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 70, null)
				.memoryCache(new LruMemoryCache(1))
				.memoryCacheSize(4* 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCacheFileCount(200)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.enableLogging()
				.build();
		ImageLoader.getInstance().init(config);
	}

	public void saveBusinessDate(String key, Object value) {
		businessData.put(key, value);
	}

	/**
	 * Does nothing while a timer exists. The task captures session when it is built, so a
	 * different session takes effect only after cancleTimeCount clears the task.
	 */
	public void startTimeCount(final String session) {
		DebugUtil.d("debug", "start time count");
		if (timer == null) {
			if (task == null) {
				task = new TimerTask() {
					@Override
					public void run() {
						// Runs on the timer's own thread, not the main thread.
						localTime++;
						if (localTime == LIMITTIME) {
							localTime = 0;
							// The HTTP call runs on a separate thread so the timer thread keeps
							// ticking.
							new Thread(new PostThread(session, handler)).start();
						}
					}
				};
			}

			// A daemon timer, so it does not keep the process alive.
			timer = new Timer(true);

			timer.schedule(task, TimerNuit, mileNuit);
		}
	}

	/**
	 * Acts only when both task and timer exist. It clears both so the next startTimeCount builds a
	 * fresh task, and it resets the tick count.
	 */
	public void cancleTimeCount() {
		DebugUtil.d("cancle timer", "cancle timer count");
		try {
			if (task != null && timer != null) {
				task.cancel();
				task = null;

				timer.cancel();
				// Removes the cancelled task from the timer's queue.
				timer.purge();
				timer = null;

				localTime = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Object getBusinessDate(String key) {
		return businessData.get(key);
	}

	public void removeBusinessDate(String key) {
		businessData.remove(key);
	}

	@Override
	public void onLowMemory() {
		System.out.println("系统内存不足");

		super.onLowMemory();
	}

	// ////// 保存配置/////////
	/**
	 * 保存配置
	 * 
	 */
	public void savePreference(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public String getPreference(String key) {
		// Returns "DEFAULT" when the key has never been saved.
		return sp.getString(key, "DEFAULT");
	}

	/**
	 * 读取配置
	 * 
	 */
	public boolean getBooleanPreference(String key) {
		// Returns false when the key has never been saved.
		boolean isLogin = sp.getBoolean(key, false);
		return isLogin;
	}

	public void saveBooleanPreference(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 记录所有已开启的Activity
	 * 
	 */
	public void addActivity(Activity activity) {
		activitys.add(activity);
	}

	/**
	 * 销毁所有的Activtivity
	 */
	public void exist() {
		try {
			// An exception from any finish() ends the loop early, and the exception is only
			// printed.
			for (Activity activity : activitys) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// Only registers this object as the default handler; the thrown exception is not logged or
		// rethrown here.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 清理图片
	 */
	public void clearCatch() {
		String path = "";
		path = Environment.getExternalStorageDirectory().getPath() + "/p2pIcon/";

		File filesDir = FileUtil.getDir(path);

		File[] files = filesDir.listFiles();

		// listFiles returns null if the path is not a readable directory. File.delete removes only
		// files and empty subdirectories.
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}

	}

	/**
	 * 获取用户信息
	 */
	class PostThread implements Runnable {

		private Handler handler;

		private String session;

		private PostThread(String session, Handler handler) {
			this.session = session;
			this.handler = handler;
		}

		@Override
		public void run() {
			HttpClient client = new DefaultHttpClient();
			try {
				// 请求URL
				String requestUrl = getRequestUrl(session);

				HttpGet http = new HttpGet(requestUrl);

				// 请求超时
				HttpConnectionParams.setSoTimeout(client.getParams(), 5000);

				HttpResponse response = client.execute(http);

				DebugUtil.d("--responseCode--", response.getStatusLine().getStatusCode() + "");

				// Any status other than 200, and any exception, posts REFRESHFAILURE, which stops
				// the timer.
				if (response.getStatusLine().getStatusCode() == 200) {

					DebugUtil.d("refresh session", "resfrsh session success");

					Message m = new Message();

					m.what = REFRESHSUCCESS;

					handler.sendMessage(m);

				} else {

					Message m = new Message();

					m.what = REFRESHFAILURE;

					handler.sendMessage(m);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();

				m.what = REFRESHFAILURE;

				handler.sendMessage(m);
			} finally {
				// Runs on every path, so the connection manager is released after success, failure
				// or exception.
				client.getConnectionManager().shutdown();
			}
		}

		private String getRequestUrl(String session) {
			String ip = SystemConstants.application.getPreference(SystemConstants.IPKEY);

			StringBuilder requestdate = new StringBuilder(ip + "/index.php?r=service/service/getuserinfo&");

			// 日志中不输出session
			DebugUtil.d("--requestUrl--", requestdate.toString());

			requestdate.append("session_id=" + session);

			return requestdate.toString();
		}
	}

	class MyHandler extends Handler {

		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			case REFRESHSUCCESS:

				DebugUtil.d("refresh", "refresh session success");
				break;

			case REFRESHFAILURE:

				// A failed refresh stops the periodic requests until startTimeCount is called
				// again.
				cancleTimeCount();

				DebugUtil.d("refresh", "refresh session failure");

				break;

			default:
				break;
			}
		}

	}

}
