/*
 * Login screen that restores saved credentials, optionally logs in automatically, starts the
 * native P2P layer with a fallback domain, and once a day may offer an app update that it
 * downloads, signature-checks and hands to the installer. Background threads do the network work:
 * domain init, version check, APK download, and the LoginThread started in loginAction. All of
 * them report back as Message codes to MyHandler on the main looper, which owns every UI change.
 * The download thread and the handler share fileLength and dowmloadFileLength. The ifInitAgain and
 * ifInitFailureAgain flags allow each init fallback to run only once. initElement must run before
 * any thread starts, because it creates the handler they post to.
 */
package com.xc.hdscreen.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.xc.hdscreen.R;
import com.xc.hdscreen.Thread.LoginThread;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.ui.plus.VideoConnActivity;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.DialogUtil;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.ShowDialog;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 登陆
 */
@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private AutoCompleteTextView userName;
	private EditText passWord;
	private Button loginAction;
	private CheckBox savePwd;
	private CheckBox loginSelf;
	private TextView register;
	/**
	 * Bound to the looper current in initElement, which is the main thread during onCreate; every
	 * worker thread in this class posts its results here.
	 */
	private MyHandler handler;
	private Dialog pdialog;
	private ProgressDialog downLoadDialog;
	/**
	 * Content length reported by the download connection, written by the worker thread and read by
	 * handler case 0; URLConnection returns -1 when the server sends no length.
	 */
	private int fileLength;
	private TextView forget;
	private ImageView snLogin, vister, directBtn;

	/**
	 * Message codes for MyHandler. The handler also takes raw codes 0 and 1 for download start and
	 * progress, and 200, 500 and 1001 to 1003 as login outcomes.
	 */
	private static final int VERSIONUPDATE = 120;
	private static final int UPSUCCESS = 557;
	private static final int UPFAILED = 601;
	/**
	 * Running byte total written by the download loop and shown as progress by handler case 1.
	 */
	private int dowmloadFileLength = 0;
	private static final int APPINITAGAIN = 2200;
	private static final int APPINITFAILURE = 2201;
	/**
	 * Makes the switch to the backup P2P domain happen at most once per activity instance.
	 */
	private boolean ifInitAgain=false;
	/**
	 * Limits the retry after a -2 init result to a single extra attempt with the primary domain.
	 */
	private boolean ifInitFailureAgain=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels is kept in a shared static field.
		SystemConstants.Width = dm.widthPixels;
		setContentView(R.layout.login_activity_sn_layout);
		// Must come before listener setup and the credential restore below, because it finds the
		// views and creates the handler they use.
		initElement();
		initToListener();

		// With "remember" on, the box is ticked even when a stored value is the literal "DEFAULT";
		// in that case the fields keep their layout text.
		if (SystemConstants.application.getBooleanPreference("saveUserTag")) {
			String name = SystemConstants.application
					.getPreference("userName");
			String pwd = SystemConstants.application
					.getPreference("passWord");
			savePwd.setChecked(true);
			if (!name.equals("DEFAULT") && !pwd.equals("DEFAULT")) {
				userName.setText(name);
				passWord.setText(pwd);
			}
		}

		// fromCancle set to true skips auto-login once and is then cleared. The next launch with
		// both values stored logs in automatically again.
		boolean fromTag = SystemConstants.application.getBooleanPreference("fromCancle");
		if (SystemConstants.application.getBooleanPreference("loginSelfTag")) {
			
			String name = SystemConstants.application.getPreference("userName");
			String pwd = SystemConstants.application.getPreference("passWord");
			if (!name.equals("DEFAULT") && !pwd.equals("DEFAULT")) {
				userName.setText(name);
				passWord.setText(pwd);
			}
			// Auto-login needs the flag false and two stored values other than "DEFAULT";
			// otherwise the flag is reset and the user logs in by hand.
			if(!fromTag && !name.equals("DEFAULT") && !pwd.equals("DEFAULT")){
				loginAction(name, pwd);	
			}else{
				SystemConstants.application.saveBooleanPreference("fromCancle", false);
			}
			
			loginSelf.setChecked(true);
		}

    /*
      * appInit 分主域名登录和备用域名登录
      * 先使用主域名登录，如果登录失败，则用备用域名登录。
      */
     AppInit(SystemConstants.p2pdomain);
     
     
     //checks version
     new Thread(new Runnable() {    
			@Override
			public void run() {
				// checkData holds the date of the last update prompt, in getCurrentTime format. It
				// is written only when a prompt is raised, so an up-to-date app checks again on
				// every launch.
				String dataCheck=SystemConstants.application.getPreference("checkData");
				if(!dataCheck.equals(getCurrentTime())){
					checkVersion();
				}		
			}
	 }).start();
	}

	/**
	 * Resolves the domain and starts native init off the main thread. Result -1 sends
	 * APPINITAGAIN, which leads to the backup domain; -2 sends APPINITFAILURE, which leads to one
	 * retry; any other result sends nothing.
	 */
	private void AppInit(final String p2pdomain) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String p2pIp = GetInetAddress(p2pdomain);
				// Saved even when resolution failed, since GetInetAddress then returns the host
				// name itself.
				SystemConstants.application.savePreference("p2pIp", p2pIp);
				int result = NativeMediaPlayer.JniAppInit(p2pIp);
				if (result == -1) {
					Message m=new Message();
					m.what=APPINITAGAIN;
					handler.sendMessage(m);
				} else if (result == -2) {
					Message m=new Message();
					m.what=APPINITFAILURE;
					handler.sendMessage(m);
				} 
			}
		}).start();
	}

	

	/**
	 * Blocking HTTP call, run here only from the worker thread in onCreate. Any body text that
	 * differs from versionName raises the prompt, e.g. server "2.1.0" against app "2.0.9".
	 */
	protected void checkVersion() {
		String ip = SystemConstants.application.getPreference("ip");
		String url = "";
		// The left side is the literal "FREEIP", so only this first branch matches and the
		// ApkVersion path is used.
		if ("FREEIP".equals("FREEIP")) {
			url = ip + "/index.php?r=login/login/ApkVersion";
		} else if ("FREEIP".equals("CITS")) {
			url = ip + "/index.php?r=login/login/ApkVersion2";
		} else if ("FREEIP".equals("SVERSION")) {
			url = ip + "/index.php?r=login/login/ApkVision";
		} else if ("FREEIP".equals("MBO")) {
			url = ip + "/index.php?r=login/login/ApkMBO";
		}
		else if ("FREEIP".equals("TRIOX")) {
			url = ip + "/index.php?r=login/login/ApkTRIOX";
		}
		else if ("FREEIP".equals("BOSS")) {
			url = ip + "/index.php?r=login/login/ApkBOSS";
		}
		HttpGet http = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		// Sets a 3-second socket read timeout.
		HttpConnectionParams.setSoTimeout(client.getParams(), 3000);
		try {
			HttpResponse response = client.execute(http);
			// A non-200 status or any exception produces no message, so no prompt appears.
			if (response.getStatusLine().getStatusCode() == 200) {
				String result=EntityUtils.toString(response.getEntity(), "UTF-8");
				if(!getAppCode().equals(result)){
					Message m=new Message();
					m.what=VERSIONUPDATE;
					handler.sendMessage(m);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path and releases the client's connections.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Builds "YYYY-MM-DD". Calendar.MONTH is zero-based, so index 2 becomes 3 and is padded to
	 * "03".
	 */
	public String getCurrentTime(){
	    Calendar c = Calendar.getInstance();
	    String time = c.get(Calendar.YEAR)+"-"+formatTime(c.get(Calendar.MONTH)+1) +"-"+formatTime(c.get(Calendar.DATE));
	    return time;
	}
	
	/**
	 * Pads one-digit values: 7 gives "07", 12 stays "12".
	 */
	private  String formatTime(int t){
		String time = t>=10?""+t:"0"+t;
		return time;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A negative P2P status triggers a re-init with the primary domain; the result is ignored,
		// so this path takes no backup-domain fallback.
		if (NativeMediaPlayer.JniP2pStatue() < 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					NativeMediaPlayer.JniAppInit(GetInetAddress(SystemConstants.p2pdomain));
				}
			}).start();
		}
		DebugUtil.d("~~onRestart()~~~", "onRestart");
	}

	
	//得到程序版本信息
	protected String getAppCode() {
		
		// Returns versionName, the string checkVersion compares with the server reply.
		PackageManager man=getPackageManager();
		PackageInfo info = null;
		try {
			info=man.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version=info.versionName;
		return version;
	}

	/**
	 * The dialog cannot be cancelled. "Now" downloads and installs; "next" only closes it.
	 * checkData was saved before this runs, so the user is not asked again the same day.
	 */
	public void showUpdateDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.uptip));
		dialog.setMessage(getResources().getString(R.string.upcontent));
		dialog.setCancelable(false);
		dialog.setPositiveButton(getResources().getString(R.string.upnow),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Shown on the main thread before the worker starts; its maximum and
						// progress arrive later through messages 0 and 1.
						downLoadDialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								String ip = SystemConstants.application
										.getPreference("ip");
								String downLoadUrl = "";
								if ("FREEIP".equals("FREEIP")) {
									downLoadUrl = ip + "/some_file/FreeIp.apk";
								} else if ("FREEIP".equals("CITS")) {
									downLoadUrl = ip + "/some_file/CITS.apk";
								} else if ("FREEIP"
										.equals("SVERSION")) {
									downLoadUrl = ip + "/some_file/SVERSION.apk";
								} else if ("FREEIP".equals("MBO")) {
									downLoadUrl = ip + "/some_file/MBO.apk";
								}else if ("FREEIP".equals("TRIOX")) {
									downLoadUrl = ip + "/some_file/TRIOX.apk";
								}else if ("FREEIP".equals("BOSS")) {
									downLoadUrl = ip + "/some_file/BOSS.apk";
								}
								
								// The APK lives in app-specific external storage under p2p/apk,
								// the same path the UPSUCCESS case rebuilds for the installer.
								File dir = FileUtil.getDir(getExternalFilesDir(null)
										+ "/p2p/apk/");
								File apkFile = null;
								if ("FREEIP".equals("FREEIP")) {
									apkFile = new File(dir, "FreeIp.apk");
								} else if ("FREEIP".equals("CITS")) {
									apkFile = new File(dir, "CITS.apk");
								} else if ("FREEIP"
										.equals("SVERSION")) {
									apkFile = new File(dir, "SVERSION.apk");
								} else if ("FREEIP".equals("MBO")) {
									apkFile = new File(dir, "MBO.apk");
								}
								else if ("FREEIP".equals("TRIOX")) {
									apkFile = new File(dir, "TRIOX.apk");
								}
								else if ("FREEIP".equals("BOSS")) {
									apkFile = new File(dir, "BOSS.apk");
								}
								
								// Removes an APK left by an earlier run before writing the new
								// one.
								if (apkFile.exists()) {
									apkFile.delete();
								}
								InputStream is = null;
								OutputStream os = null;
								try {
									URL url = new URL(downLoadUrl);
									URLConnection conn = url.openConnection();
									is = conn.getInputStream();
									fileLength = conn.getContentLength();
									byte[] bs = new byte[1024];
									int len;
									os = new FileOutputStream(
											apkFile);
									// Sent only after fileLength is set, so case 0 reads the right
									// maximum.
									Message startMessage = new Message();
									startMessage.what = 0;
									handler.sendMessage(startMessage);
									// Posts one progress message per read of up to 1024 bytes; a
									// 3,145,728-byte file yields at least 3072 messages.
									while ((len = is.read(bs)) != -1) {
										os.write(bs, 0, len);
										dowmloadFileLength = dowmloadFileLength
												+ len;
										Message m = new Message();
										m.what = 1;
										handler.sendMessage(m);
									}
									os.close();
									is.close();
									// An APK for which VersionViewActivity.hasSameSignature
									// returns false is deleted and reported as UPFAILED; only a
									// passing file reaches the installer.
									if (!VersionViewActivity.hasSameSignature(LoginActivity.this, apkFile)) {
										apkFile.delete();
										Message failed = new Message();
										failed.what = UPFAILED;
										handler.sendMessage(failed);
										return;
									}
									Message m = new Message();
									m.what = UPSUCCESS;
									handler.sendMessage(m);
								} catch (Exception e) {
									Message m = new Message();
									m.what = UPFAILED;
									handler.sendMessage(m);
									e.printStackTrace();
								} finally {
									FileUtil.closeQuietly(os);
									FileUtil.closeQuietly(is);
								}
							}
						}).start();
					}
				});
		dialog.setNegativeButton(getResources().getString(R.string.upnext),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// Shown only while this class is the top activity, so a prompt that arrives after the user
		// has left is dropped.
		if (getTopActivity(this).equals(
				"com.xc.hdscreen.ui.LoginActivity")) {
			dialog.show();
		}
	}

	/**
	 * getRunningTasks(1) returns the task list with the topmost task first, and its topActivity
	 * class name is read.
	 */
	private String getTopActivity(Activity context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		if (runningTaskInfos != null) {
			return (runningTaskInfos.get(0).topActivity).getClassName()
					.toString();
		} else
			return null;
	}

	@SuppressLint("NewApi")
	public String GetInetAddress(String host) {
		String IPAddress = "";
		InetAddress address = null;
		try {
			address = InetAddress.getByName(host);
			IPAddress = address.getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
			return host;
		}
		return IPAddress;
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shuts down the native layer before re-initialising with the backup domain; the flag
			// stops a second -1 from looping.
			case APPINITAGAIN:// 主域名初始化失败，改用备用域名
				if (ifInitAgain == false) {
					NativeMediaPlayer.JniAppExit();
					AppInit(SystemConstants.subp2pdomain);
					ifInitAgain = true;
				}
				break;
			case APPINITFAILURE:
				if (ifInitFailureAgain == false) {
					ifInitFailureAgain = true;
					AppInit(SystemConstants.p2pdomain);
				}
				break;
			// 120 is VERSIONUPDATE. The date is saved before the dialog so the same-day check in
			// onCreate skips later launches.
			case 120:
				SystemConstants.application.savePreference("checkData", getCurrentTime());
				showUpdateDialog();
				break;
			case 0:
				// A server with no length gives -1 here.
				downLoadDialog.setMax(fileLength);
				break;
			case 1:
				downLoadDialog.setProgress(dowmloadFileLength);
				break;
			// Rebuilds the download path (only the FREEIP branch matches) and opens the package
			// installer in a new task.
			case UPSUCCESS:
				downLoadDialog.dismiss();
				String filePath = "";
				if ("FREEIP".equals("FREEIP")) {
					filePath = getExternalFilesDir(null)
							+ "/p2p/apk/FreeIp.apk";
				} else if ("FREEIP".equals("CITS")) {
					filePath = getExternalFilesDir(null)
							+ "/p2p/apk/CITS.apk";
				} else if ("FREEIP".equals("SVERSION")) {
					filePath = getExternalFilesDir(null)
							+ "/p2p/apk/SVERSION.apk";
				}else if ("FREEIP".equals("MBO")) {
					filePath = getExternalFilesDir(null)
							+ "/p2p/apk/MBO.apk";
				}
				else if ("FREEIP".equals("TRIOX")) {
					filePath = getExternalFilesDir(null)
							+ "/p2p/apk/TRIOX.apk";
				}
				
				else if ("FREEIP".equals("BOSS")) {
					filePath = getExternalFilesDir(null)
							+ "/p2p/apk/BOSS.apk";
				}
				
				File file = new File(filePath);
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				// From Android 7 a content Uri lends the installer this app's own file; earlier ones read the file.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The authority, package name plus ".fileProvider", must match the provider
				// declared for this app.
				intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(LoginActivity.this, getPackageName() + ".fileProvider", file) : Uri.fromFile(file),
						"application/vnd.android.package-archive");
				startActivity(intent);
				break;
			case UPFAILED:
				downLoadDialog.dismiss();
				ToastUtils.showToast(
						LoginActivity.this,
						getResources().getString(R.string.upfailed),
						Toast.LENGTH_SHORT);
				break;
			// Login succeeded and msg.obj carries the session id. Both trimmed fields are saved on
			// every success, whatever the remember box says; that box only controls restoring them
			// in onCreate.
			case 200:
				SystemConstants.application.savePreference("sessionId", msg.obj
						.toString());
				SystemConstants.application.savePreference("userName",
						userName.getText().toString().trim());
				SystemConstants.application.savePreference("passWord",
						passWord.getText().toString().trim());
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				ToastUtils.showToast(LoginActivity.this, getResources()
						.getString(R.string.loginSucc), Toast.LENGTH_SHORT);
				SystemConstants.application.startTimeCount(msg.obj.toString());

				Intent potalIntent = new Intent(LoginActivity.this,
						PotalActivity.class);
				startActivity(potalIntent);
				// finish() does not end this method, so the three preference resets below still
				// run before return.
				LoginActivity.this.finish();

				SystemConstants.application.savePreference("allDevice", String.valueOf(-1));
				SystemConstants.application.saveBusinessDate("cutPage", false);
				SystemConstants.application.saveBusinessDate("cutWin", 0);
				return;
			// Connection failure. On the primary web domain, the ip preference is switched to the
			// backup domain, which persists, and login is retried. A failure there shows the
			// connfailed dialog.
			case 1001:
				if (SystemConstants.application.getPreference("ip").equals(
						SystemConstants.webdomain)) {
					if (pdialog != null && pdialog.isShowing()) {
						pdialog.dismiss();
					}
					SystemConstants.application.savePreference("ip",
							SystemConstants.subwebdomain);
					String loginName = userName.getText().toString().trim();
					String loginPwd = passWord.getText().toString().trim();
					loginAction(loginName, loginPwd);
				} else {
					if (pdialog != null && pdialog.isShowing()) {
						pdialog.dismiss();
					}
					DialogUtil.showDialogWithPositivBnt(
							getStringResouce(R.string.loginFailed),
							getStringResouce(R.string.connfailed),
							getStringResouce(R.string.positive),
							LoginActivity.this);
				}
				break;
			// The other outcomes close the progress dialog and show one loginFailed dialog each:
			// 1002 with userError, 1003 with threeErro, 500 with serverError.
			case 1002:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(
						getResources().getString(R.string.loginFailed),
						getResources().getString(R.string.userError),
						getResources().getString(R.string.positive),
						LoginActivity.this);
				break;
			case 1003:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(
						getResources().getString(R.string.loginFailed),
						getResources().getString(R.string.threeErro),
						getResources().getString(R.string.positive),
						LoginActivity.this);
				break;
			case 500:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(
						getStringResouce(R.string.loginFailed),
						getStringResouce(R.string.serverError),
						getStringResouce(R.string.positive), LoginActivity.this);
				break;
			}
		}
	}

	private void initToListener() {
		loginAction.setOnClickListener(this);
		savePwd.setOnCheckedChangeListener(this);
		loginSelf.setOnCheckedChangeListener(this);
		register.setOnClickListener(this);
		forget.setOnClickListener(this);
		vister.setOnClickListener(this);
		snLogin.setOnClickListener(this);
		directBtn.setOnClickListener(this);
	}

	/**
	 * Prepends text plus "," when that entry is missing: empty history and "user1" give "user1,",
	 * and a second "user1" changes nothing. It reads the given field but always writes the
	 * "history" key.
	 */
	private void saveHistory(String field, AutoCompleteTextView auto) {
		String text = auto.getText().toString();
		SharedPreferences sp = getSharedPreferences("p2pUser", 0);
		String longhistory = sp.getString(field, "");
		if (!longhistory.contains(text + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, text + ",");
			sp.edit().putString("history", sb.toString()).commit();
		}
	}

	/**
	 * Split drops the trailing empty entry, so "b,a," gives two items. Since saveHistory prepends,
	 * taking the first 50 keeps the newest 50 names.
	 */
	private void initAutoComplete(String field, AutoCompleteTextView auto) {
		SharedPreferences sp = getSharedPreferences("p2pUser", 0);
		String longhistory = sp.getString("history", "nothing");
		String[] hisArrays = longhistory.split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, hisArrays);
		if (hisArrays.length > 50) {
			String[] newArrays = new String[50];
			System.arraycopy(hisArrays, 0, newArrays, 0, 50);
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, newArrays);
		}

		auto.setAdapter(adapter);
		auto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView view = (AutoCompleteTextView) v;
			}
		});
	}

	private void initElement() {
		userName = (AutoCompleteTextView) findViewById(R.id.userName);
		initAutoComplete("history", userName);
		passWord = (EditText) findViewById(R.id.passWord);
		loginAction = (Button) findViewById(R.id.loginAction);
		// Looper.myLooper() is the main looper here because initElement runs inside onCreate.
		handler = new MyHandler(Looper.myLooper());
		savePwd = (CheckBox) findViewById(R.id.saveUser);
		loginSelf = (CheckBox) findViewById(R.id.loginself);
		register = (TextView) findViewById(R.id.register);
		downLoadDialog = new ProgressDialog(this);
		downLoadDialog.setCanceledOnTouchOutside(false);
		downLoadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downLoadDialog.setTitle(getResources().getString(R.string.uptitle));
		forget = (TextView) findViewById(R.id.forgmentPwd);
		vister = (ImageView) findViewById(R.id.visiter);
		snLogin = (ImageView) findViewById(R.id.SNloginAction);
		directBtn = (ImageView) findViewById(R.id.directAction);
		// Re-armed at each creation so the backup-domain switch is available again.
		ifInitAgain = false;
	}

	@Override
	public void onClick(View v) {
		// Routes clicks by view id: the login button starts a login, and the other views open
		// their screens, three of them with a left-push animation.
		switch (v.getId()) {
		case R.id.register:
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.loginAction:
			String loginName = userName.getText().toString().trim();
			String loginPwd = passWord.getText().toString().trim();
			loginAction(loginName, loginPwd);
			break;
		case R.id.forgmentPwd:
			Intent forgot = new Intent(LoginActivity.this,
					ForgotPwdActivity.class);
			startActivity(forgot);
			break;
		case R.id.visiter:
			Intent visiter = new Intent(LoginActivity.this,
					VisterActivity.class);
			startActivity(visiter);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.SNloginAction:
			Intent snlogin = new Intent(LoginActivity.this,
					SNLoginActivity.class);
			startActivity(snlogin);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.directAction:
			Intent direct = new Intent(LoginActivity.this, VideoConnActivity.class);
			startActivity(direct);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
	
	
	/**
	 * Returns a code only when the device language differs from the stored one, and stores the new
	 * one. Stored "en" with device "zh" saves "zh" and returns "cn"; the next call returns "". An
	 * English device returns "" from the start because the default is "en".
	 */
	private String getSystemLanguage() {
		SharedPreferences sp = getSharedPreferences("system_language", MODE_PRIVATE);
		String language = sp.getString("language", "en");
		String local_language = Locale.getDefault().getLanguage();
		System.out.println("language=====lan===" + local_language);
		if (!language.equals(local_language)) {
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("language", local_language);
			ed.commit();
			if (local_language.equals("zh")) {
				local_language = "cn";
			} else if (local_language.equals("ru")) {
				local_language = "py";
			} else if (local_language.equals("por")) {
				local_language = "pt";
			}
		} else {
			local_language = "";
		}
		return local_language;
	}

	/**
	 * 登陆方法，初始化登陆线程，开始登陆动作
	 * 
	 * @param loginName
	 * @param loginPwd
	 */
	@SuppressWarnings("deprecation")
	private void loginAction(String loginName, String loginPwd) {
		if (beforLogin(loginName, loginPwd)) {
			saveHistory("history", userName);
			pdialog = ShowDialog.getDialog(LoginActivity.this, R.style.dialog,
					R.layout.dialog_layout);
			pdialog.setCanceledOnTouchOutside(false);
			pdialog.show();
			new Thread(new LoginThread(handler, loginName, loginPwd,
					SystemConstants.application.getPreference("ip")
					,getSystemLanguage())).start();
		}
	}

	/**
	 * 登陆前的判断
	 * 
	 * @param user
	 * @param pwd
	 */
	private boolean beforLogin(String user, String pwd) {
		// Both trimmed values must be non-empty; otherwise the inputtype dialog is shown and no
		// thread starts.
		boolean canLogin = true;
		if (user.equals("") || pwd.equals("")) {
			DialogUtil.showDialogWithPositivBnt(
					getStringResouce(R.string.logintip),
					getStringResouce(R.string.inputtype),
					getStringResouce(R.string.positive), LoginActivity.this);
			canLogin = false;
		}
		return canLogin;
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugUtil.d("--onPause()--", "--onPause()--");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		DebugUtil.d("--onStop()--", "--onStop()--");
	}

	/**
	 * Keeps one rule: auto-login implies remember. Ticking auto-login also ticks remember, and
	 * unticking remember also unticks auto-login. The preference and the box change together each
	 * time.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.loginself:
			if (buttonView.isChecked()) {
				SystemConstants.application.saveBooleanPreference("loginSelfTag", true);
				loginSelf.setChecked(true);
				if(savePwd.isChecked()==false){
					SystemConstants.application.saveBooleanPreference("saveUserTag", true);
					savePwd.setChecked(true);
				}
			} else {
				SystemConstants.application.saveBooleanPreference("loginSelfTag", false);
				loginSelf.setChecked(false);
			}
			break;
		case R.id.saveUser:
			if (buttonView.isChecked()) {
				SystemConstants.application.saveBooleanPreference("saveUserTag", true);
				savePwd.setChecked(true);
			} else {
				SystemConstants.application.saveBooleanPreference("saveUserTag", false);
				savePwd.setChecked(false);
				if(loginSelf.isChecked()==true){
					SystemConstants.application.saveBooleanPreference("loginSelfTag", false);
					loginSelf.setChecked(false);
				}
				
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		 SystemConstants.application.clearCatch();
		NativeMediaPlayer.JniAppExit();
		LoginActivity.this.finish();
		System.exit(0);
	}

	private String getStringResouce(int resouceId) {
		return this.getResources().getString(resouceId);
	}
}
