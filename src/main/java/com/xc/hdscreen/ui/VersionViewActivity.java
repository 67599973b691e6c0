/*
 * Shows the app's installed version name and, on request, asks a server for its version, downloads
 * a replacement APK and hands it to the system installer. Button clicks start worker threads for
 * the network calls; those threads never touch views but post integer-coded messages to
 * CheckHandler, which runs on the main looper and updates or dismisses the two progress dialogs.
 * The version check leads to showUpdateDialog only when the server's answer differs from the local
 * version name, and a download reaches the install intent only after hasSameSignature accepts the
 * file. The download thread and the handler share fileLength and dowmloadFileLength as progress
 * state.
 */
package com.xc.hdscreen.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.xc.hdscreen.R;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class VersionViewActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Message codes for check and download outcomes; they differ from 0, 1 and 2, which
	 * CheckHandler reads as download start, progress and completion.
	 */
	private static final int UPFAILED = 731;
	private static final int VERSIONCHECKERRO = 700;
	private static final int VERSIONUPDATE = 642;
	private static final int VERSIONNOUP = 659;
	private ImageView versionView,versionBack;
	private Button checkVersion;
	private ProgressDialog checkDialog,downLoadDialog;
	/**
	 * Installed version name; empty until onCreate fills it, and null if the package lookup fails.
	 */
	private String version="";
	private TextView currVersion;
	/**
	 * Written by the download thread and read by CheckHandler: the expected total from the
	 * response header, and the running count of bytes written.
	 */
	private int fileLength;
	private int dowmloadFileLength = 0;
	private CheckHandler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewversion_layout_activity);
		// Views and dialogs must exist before listeners are attached and before the version text
		// is set below.
		initWedget();
		initToListener();
		version = getVersion();
		// The left side is a fixed literal, so only the first branch ever runs and the logo is
		// always logo1.
		if("FREEIP".equals("FREEIP")) {
			versionView.setBackgroundResource(R.drawable.logo1);
		} else if("FREEIP".equals("SVERSION")) {
			versionView.setBackgroundResource(R.drawable.sversion_icon);
		} else if("FREEIP".equals("MBO")) {
			versionView.setBackgroundResource(R.drawable.mbo_logo);
		} else if("FREEIP".equals("TRIOX")) {
			versionView.setBackgroundResource(R.drawable.logo_triox);
		} else if("FREEIP".equals("BOSS")) {
			versionView.setBackgroundResource(R.drawable.logo_boss);
		} else {
			versionView.setBackgroundResource(R.drawable.versionview);
		}
		if(version!=null){
			currVersion.setText(version);
		}else {
			ToastUtils.showToast(VersionViewActivity.this, getResources().getString(R.string.versionFailed), 0);
		}
	}
	private void initToListener() {
		versionBack.setOnClickListener(this);
		checkVersion.setOnClickListener(this);
	}
	private void initWedget() {
		currVersion = (TextView) findViewById(R.id.currVersion);
		versionBack= (ImageView) findViewById(R.id.version_back);
		checkVersion = (Button) findViewById(R.id.checkVersion);
		checkDialog = new ProgressDialog(this);
		checkDialog.setCanceledOnTouchOutside(false);
		checkDialog.setMessage(getResources().getString(R.string.checking));
		// Called from onCreate, so this is the main thread's looper, and messages sent from worker
		// threads are handled where views may be touched.
		handler = new CheckHandler(Looper.myLooper());
		
		downLoadDialog = new ProgressDialog(VersionViewActivity.this);
		downLoadDialog.setCanceledOnTouchOutside(false);
		downLoadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downLoadDialog.setTitle(getResources().getString(R.string.uptitle));
		
		versionView = (ImageView) findViewById(R.id.versionView);
	}
	public void showUpdateDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.uptip));
		dialog.setMessage(getResources().getString(R.string.upcontent));
		// Not cancelable, so the dialog closes only through one of its two buttons.
		dialog.setCancelable(false);
		dialog.setPositiveButton(getResources().getString(R.string.upnow),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downLoadDialog.show();
						// The download runs off the main thread and reports only through handler
						// messages.
						new Thread(new Runnable() {
							@Override
							public void run() {
								String downLoadUrl="";
								// The URL is the stored server address plus a fixed path; only the
								// first branch runs, giving ip + "/some_file/FreeIp.apk".
								String ip = SystemConstants.application.getPreference("ip");
								if("FREEIP".equals("FREEIP")) {
									downLoadUrl = ip + "/some_file/FreeIp.apk";
								} else if("FREEIP".equals("CITS")) {
									downLoadUrl = ip + "/some_file/CITS.apk";
								} else if("FREEIP".equals("SVERSION")) {
									downLoadUrl = ip + "/some_file/SVERSION.apk";
								} else if("FREEIP".equals("MBO")) {
									downLoadUrl = ip + "/some_file/MBO.apk";
								} else if("FREEIP".equals("TRIOX")) {
									downLoadUrl = ip + "/some_file/TRIOX.apk";
								} else if("FREEIP".equals("BOSS")) {
									downLoadUrl = ip + "/some_file/BOSS.apk";
								}
								DebugUtil.d("file~~~", downLoadUrl);
								File dir = FileUtil.getDir(getExternalFilesDir(null) + "/p2p/apk/");
								File apkFile = null;
								// Saved as FreeIp.apk in the same directory that case 2 of
								// CheckHandler rebuilds as filePath, so the two paths must stay in
								// step.
								if("FREEIP".equals("FREEIP")) {
									apkFile = new File(dir, "FreeIp.apk");
								} else if("FREEIP".equals("CITS")) {
									apkFile = new File(dir, "CITS.apk");
								} else if("FREEIP".equals("SVERSION")) {
									apkFile = new File(dir, "SVERSION.apk");
								} else if("FREEIP".equals("MBO")) {
									apkFile = new File(dir, "MBO.apk");
								} else if("FREEIP".equals("TRIOX")) {
									apkFile = new File(dir, "TRIOX.apk");
								} else if("FREEIP".equals("BOSS")) {
									apkFile = new File(dir, "BOSS.apk");
								}
								// Removes a file left by an earlier download at this path.
								if (apkFile.exists()) {
									apkFile.delete();
								}
								HttpURLConnection conn = null;
								ReadableByteChannel rbc = null;
								OutputStream fos = null;
								try {
									// 设置第一个参数是服务器上的文件路径。
									URL url = new URL(downLoadUrl);
									conn = (HttpURLConnection) url
											.openConnection();
									conn.setRequestMethod("GET");
									rbc = Channels.newChannel(conn.getInputStream());
									fos = new FileOutputStream(apkFile);
									// Message 0 below tells the handler to use this value as the
									// progress maximum, so it must be stored before that message
									// is sent.
									fileLength = conn.getContentLength();
									dowmloadFileLength = 0;
									ByteBuffer buf = ByteBuffer.allocate(1024);
									int bytesRead = 0;
									Message message = new Message();
							    	message.what = 0;
							    	handler.sendMessage(message);
							        // Each pass reads up to 1024 bytes, writes exactly bytesRead
							        // of them and clears the buffer for the next read; the loop
							        // ends when read returns -1 at end of stream. Example: a
							        // 2500-byte response read as 1024, 1024 and 452 bytes gives
							        // progress messages at 1024, 2048 and 2500 against a maximum
							        // of 2500.
							        while ((bytesRead = rbc.read(buf)) > 0) {
							            byte[] content = new byte[bytesRead];
							            System.arraycopy(buf.array(), 0, content, 0, bytesRead);
							            buf.clear();
							            fos.write(content, 0, bytesRead);
							            dowmloadFileLength += bytesRead;
							            Message m1 = new Message();
									    m1.what = 1;
								    	handler.sendMessage(m1);
							        }
							        fos.flush();
							        // Closed here, not only in finally, so the file is complete on
							        // disk before the package manager parses it; the quiet closes
							        // in finally cover the exception path.
							        fos.close();
							        rbc.close();
							        // A file whose signatures do not match the running app is
							        // deleted and reported as a failed update instead of being
							        // offered for install.
							        if (!hasSameSignature(VersionViewActivity.this, apkFile)) {
							        	apkFile.delete();
							        	Message failed = new Message();
							        	failed.what = UPFAILED;
							        	handler.sendMessage(failed);
							        	return;
							        }
							        Message m2 = new Message();
							        m2.what = 2;
							    	handler.sendMessage(m2);
							        return;
								} catch (Exception e) {
									Message message = new Message();
							    	message.what = UPFAILED;
							    	handler.sendMessage(message);
									e.printStackTrace();
								} finally {
									FileUtil.closeQuietly(fos);
									FileUtil.closeQuietly(rbc);
									if (conn != null) conn.disconnect();
								}
							}
						}).start();
					}
				});
		// Does nothing beyond the dialog's default dismissal.
		dialog.setNegativeButton(getResources().getString(R.string.upnext),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();
	}
	
	/**
	 * 检查版本更新
	 */
	protected void checkVersion() {
		// Runs on the worker thread started by onClick because the request blocks; each path
		// through the try sends exactly one message, so CheckHandler always gets a chance to
		// dismiss checkDialog.
		String url = "";
		String ip = SystemConstants.application.getPreference("ip");
		// Only the first branch runs, so the query is always ApkVersion on the stored server
		// address.
		if("FREEIP".equals("FREEIP")) {
			url = ip + "/index.php?r=login/login/ApkVersion";
		} else if("FREEIP".equals("CITS")) {
			url = ip + "/index.php?r=login/login/ApkVersion2";
		} else if("FREEIP".equals("SVERSION")) {
			url = ip + "/index.php?r=login/login/ApkVision";
		} else if("FREEIP".equals("MBO")) {
			url = ip + "/index.php?r=login/login/ApkMBO";
		} else if("FREEIP".equals("TRIOX")) {
			url = ip + "/index.php?r=login/login/ApkTRIOX";
		} else if("FREEIP".equals("BOSS")) {
			url = ip + "/index.php?r=login/login/ApkBOSS";
		}
		System.out.println("url:"+url);
		// 通过Get方法获取网页HTML  
        HttpGet httpget = new HttpGet(url);  
        HttpClient httpclient = new DefaultHttpClient();
        // Socket read timeout of 3000 ms; a slower reply throws and is reported as
        // VERSIONCHECKERRO.
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), 3000);
        try {  
	        HttpResponse resp = httpclient.execute(httpget);  
	        if (resp.getStatusLine().getStatusCode() == 200) {
		         String message = EntityUtils.toString(resp.getEntity(),"UTF-8");
		         System.out.println("获取版本:"+message);
		         // Plain string inequality, not an ordering: any reply differing from the local
		         // name, such as "1.0.3" against "1.0.2", the reverse, or trailing whitespace,
		         // offers an update. A null version makes this call throw, which the catch reports
		         // as a check error.
		         if(!version.equals(message)){
		        	 Message message2 = new Message();     
		         	 message2.what = VERSIONUPDATE;     
		         	 handler.sendMessage(message2);
		         }else{
		        	 Message message2 = new Message();     
		         	 message2.what = VERSIONNOUP;     
		         	 handler.sendMessage(message2);
		         }
	         }else{
	        	 Message message = new Message();     
		         message.what = VERSIONCHECKERRO;     
		         handler.sendMessage(message); 
	         }
         } catch (Exception e) { 
        	 e.printStackTrace();
        	 Message message = new Message();     
	         message.what = VERSIONCHECKERRO;     
	         handler.sendMessage(message); 
        } finally {
	         // Releases the client's connections whether the request succeeded or threw.
	         httpclient.getConnectionManager().shutdown();
        }
	}
	
	/**
	 * Receives messages from both worker threads on the main looper; check outcomes dismiss
	 * checkDialog, download outcomes drive or dismiss downLoadDialog.
	 */
	class CheckHandler extends Handler{
		private CheckHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case VERSIONCHECKERRO:
				checkDialog.dismiss();
				ToastUtils.showToast(VersionViewActivity.this, getResources().getString(R.string.versionFailed), 0);
			break;
			case VERSIONUPDATE:
				checkDialog.dismiss();
				showUpdateDialog();
			break;
			case VERSIONNOUP:
				checkDialog.dismiss();
				ToastUtils.showToast(VersionViewActivity.this, getResources().getString(R.string.nowLastVersion), 0);
			break;
			case UPFAILED:
				downLoadDialog.dismiss();
				ToastUtils.showToast(VersionViewActivity.this, getResources().getString(R.string.upfailed), 0);
				break;
				
			case 0:
		    	downLoadDialog.setMax(fileLength);
				break;
			case 1:
				downLoadDialog.setProgress(dowmloadFileLength);
				break;
			case 2:
				// Resets the shared counter so a later download starts from zero.
				dowmloadFileLength = 0;
				downLoadDialog.dismiss();
				String filePath = "";
				// Rebuilds the same path the download thread wrote to; only the first branch runs.
				if("FREEIP".equals("FREEIP")) {
					filePath = getExternalFilesDir(null) + "/p2p/apk/FreeIp.apk";
				} else if("FREEIP".equals("CITS")) {
					filePath = getExternalFilesDir(null) + "/p2p/apk/CITS.apk";
				} else if("FREEIP".equals("SVERSION")) {
					filePath = getExternalFilesDir(null) + "/p2p/apk/SVERSION.apk";
				} else if("FREEIP".equals("MBO")) {
					filePath = getExternalFilesDir(null) + "/p2p/apk/MBO.apk";
				} else if("FREEIP".equals("TRIOX")) {
					filePath = getExternalFilesDir(null) + "/p2p/apk/TRIOX.apk";
				} else if("FREEIP".equals("BOSS")) {
					filePath = getExternalFilesDir(null) + "/p2p/apk/BOSS.apk";
				}
				File file = new File(filePath);
				Intent intent = new Intent();
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    //执行动作
			    intent.setAction(Intent.ACTION_VIEW);
			    //执行的数据类型
			    // From Android 7 a content Uri lends the installer this app's own file; earlier ones read the file.
			    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			    // The authority must match a FileProvider declared for this package, or
			    // getUriForFile throws.
			    intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(VersionViewActivity.this, getPackageName() + ".fileProvider", file) : Uri.fromFile(file), "application/vnd.android.package-archive");
			    startActivity(intent);
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.version_back:
			finish();
			break;
		case R.id.checkVersion:
			// Shown before the thread starts; every message checkVersion sends dismisses it.
			checkDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					checkVersion();
				}
			}).start();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns true only when the downloaded archive parses, carries at least one signature, and
	 * its signature array equals the installed app's element by element in order. Any exception,
	 * such as the installed package lookup failing, yields false.
	 */
	static boolean hasSameSignature(Context context, File apk) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Reads versionName of this app's own package; returns null when the lookup throws, which
	 * onCreate reports with a toast.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
