/*
 * An Android screen for editing the user's nickname and sending it to the server with an HTTP GET.
 * onCreate chooses a layout by screen width, fills the field from the "orginName" intent extra and
 * restores the cached user from saved state. Save checks the trimmed text, shows a progress dialog
 * and runs SubNameChangeTask on a new thread. The task builds the URL from the stored ip and
 * sessionId preferences, decodes the reply and posts a result code to SubNameChangeHandler on the
 * main looper, which dismisses the dialog and reports the outcome. The cached UserInfo is shared
 * through SystemConstants.application under the "userInfo" key.
 */
package com.xc.hdscreen.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.xc.hdscreen.R;
import com.xc.hdscreen.bean.UserInfo;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.DESUtil;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.DialogUtil;
import com.xc.hdscreen.utils.MD5Util;
import com.xc.hdscreen.utils.ParcelableUtil;
import com.xc.hdscreen.utils.ShowDialog;
import com.xc.hdscreen.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 修改昵称的activity
 * 
 */
public class SubNameChangeActivity extends BaseActivity implements
		View.OnClickListener {
	private String orginName;
	private ImageView subBack; // 返回按钮
	private Button imageBtn; // 保存按钮

	private EditText subNameContent; // 昵称
	private Dialog dialog; // 对话框
	/**
	 * Built in initWedget with onCreate's looper, so handleMessage runs on the UI thread and may
	 * touch views.
	 */
	private SubNameChangeHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only widths of exactly 640 or 480 get the compact layout; every other width uses the
		// default one.
		if(SystemConstants.Width ==640 || SystemConstants.Width ==480){
			setContentView(R.layout.subname_change_640_activity);
		}else{
			setContentView(R.layout.subname_change_activity);
		}
		// initWedget must run before the setText below, or subNameContent would still be null.
		initWedget();
		initToListener();
		
		orginName=getIntent().getStringExtra("orginName");
		if(orginName!=null){
			subNameContent.setText(orginName);
		}

		// 从内存恢复数据
		if (savedInstanceState != null) {
			// Puts the saved UserInfo back under "userInfo" when the activity is recreated, so the
			// success branch of the handler can find it in the cache.
			SystemConstants.application.saveBusinessDate("userInfo",
					((ParcelableUtil) savedInstanceState
							.getParcelable("user")).getUser());
		}

		// The task runs on the Timer's thread one second after creation and toggles the soft
		// keyboard, which opens it when it is hidden.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 1000);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Wraps the cached UserInfo under "user", the key onCreate reads back.
		ParcelableUtil user = new ParcelableUtil(
				(UserInfo) SystemConstants.application
						.getBusinessDate("userInfo"));
		outState.putParcelable("user", user);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 监听事件处理
	 */
	private void initToListener() {
		subBack.setOnClickListener(this);
		imageBtn.setOnClickListener(this);
	}

	/**
	 * 初始化组件
	 */
	private void initWedget() {
		this.subBack = (ImageView) findViewById(R.id.subchange_back);
		this.imageBtn = (Button) findViewById(R.id.subNameSave);
		this.subNameContent = (EditText) findViewById(R.id.subName);
		this.dialog = ShowDialog.getDialog(this, R.style.dialog,
				R.layout.dialog_layout);
		this.dialog.setCanceledOnTouchOutside(false);
		handler = new SubNameChangeHandler(Looper.myLooper());
	}

	/**
	 * 监听单击事件，主要包括保存，返回
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.subchange_back:
			// 返回(收起键盘)
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(
					subNameContent.getWindowToken(), 0);
			finish();
			break;
		case R.id.subNameSave:
			// 保存
			if (subNameContent.getText().toString().trim().equals("")) {
				ToastUtils.showToast(this,
						getStringResouce(R.string.subNameInputError),
						0);
				return;
			}
			// Length is measured after trimming, so 65 visible characters fail while 64 pass; the
			// same trimmed text is what gets sent.
			if(subNameContent.getText().toString().trim().length() > 64){
				ToastUtils.showToast(this,
						getStringResouce(R.string.lenthfailed),
						0);
				return;
			}
			// The dialog is shown before the thread starts; every handler case dismisses it.
			dialog.show();
			new Thread(new SubNameChangeTask()).start();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改昵称
	 * 
	 * index.php?r=service/service/setnickname&session_id=xxx&nickname=xxxx
	 * 
	 */
	private String getRequestUrl() throws UnsupportedEncodingException {
		String sessionId = (String) SystemConstants.application
				.getPreference("sessionId");
		String ip = (String) SystemConstants.application.getPreference("ip");

		StringBuilder requestdate = new StringBuilder(
				ip
						+ "/index.php?r=service/service/setnickname&");
		requestdate.append("session_id=" + sessionId + "&");
		// 昵称需编码，避免空格、&等字符破坏请求地址
		requestdate.append("nickname="
				+ URLEncoder.encode(subNameContent.getText().toString().trim(), "UTF-8"));
		DebugUtil.d("--requestUrl--", requestdate.toString());
		return requestdate.toString();
	}

	@Override
	public void onBackPressed() {
		// Hides the keyboard before the default back handling finishes the activity.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(
				subNameContent.getWindowToken(), 0);
		super.onBackPressed();
	}

	/**
	 * 修改昵称的异步线程
	 * 
	 */
	class SubNameChangeTask implements Runnable {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// A new client is made for each request and shut down in the finally block.
			HttpClient client = new DefaultHttpClient();
			try {
				HttpGet http = new HttpGet(getRequestUrl());
				// Sets only the 3000 ms read timeout; no connect timeout is set here.
				HttpConnectionParams.setSoTimeout(client.getParams(),
						3000);
				HttpResponse response = client.execute(http);
				DebugUtil.d("--responseCode--", String.valueOf(response
						.getStatusLine().getStatusCode()));
				if (response.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					// A plain "800" body is checked before any decoding and means the session has
					// timed out.
					if (result.equals("800")) {
						Message m = new Message();
						m.what = 800;
						handler.sendMessage(m);
					} else {
						// Other bodies are Base64-decoded and passed to decryptDES with a key from
						// MD5Util applied to the stored passWord preference; the result is parsed
						// as JSON, and the first element of its "data" array is the status: "104"
						// gives 1002, "1" gives 200, and any other value gives 500.
						String datas = DESUtil.decryptDES(
								Base64.decode(result, Base64.NO_PADDING | Base64.NO_WRAP), MD5Util
										.getMD5Encoding(SystemConstants.application
												.getPreference("passWord").toString()));
						DebugUtil.d("--result--", datas);
						JSONObject object = new JSONObject(datas);
						String Code = object.getJSONArray("data").getString(0);
						if (Code.equals("104")) {
							Message m = new Message();
							m.what = 1002;
							handler.sendMessage(m);
						} else if (Code.equals("1")) {
							Message m = new Message();
							m.what = 200;
							handler.sendMessage(m);
						} else {
							Message m = new Message();
							m.what = 500;
							handler.sendMessage(m);
						}
					}
				} else {
					// Any HTTP status other than 200 is reported as a server error.
					Message m = new Message();
					m.what = 500;
					handler.sendMessage(m);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Failures in URL building, network, decoding or JSON parsing all end up here as
				// code 1001.
				Message m = new Message();
				m.what = 1001;
				handler.sendMessage(m);
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Turns the task's codes into UI feedback: 800 shows a session-timeout toast, 200 updates the
	 * cache and closes the screen, 500 and 1001 clear the field and show a failure dialog, and
	 * 1002 shows a user-not-exist toast.
	 */
	class SubNameChangeHandler extends Handler {

		private SubNameChangeHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 800:
				// 会话超时
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ToastUtils.showToast(SubNameChangeActivity.this,
						getStringResouce(R.string.sessionout),
						0);
				break;
			case 200:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				
				// 用户信息发生变化，更新缓存的用户数据
				UserInfo info=(UserInfo) SystemConstants.application.getBusinessDate("userInfo");
				// the profile is kept only once it has loaded
				if (info != null) {
					// The cache takes the field's current trimmed text, the same value that was
					// sent unless it was edited during the request.
					info.setSubName(subNameContent.getText().toString().trim());
					SystemConstants.application.saveBusinessDate("userInfo", info);
				}
				
				ToastUtils.showToast(SubNameChangeActivity.this,
						getStringResouce(R.string.subNameChangeSucc),
						0);

				// Only the success case closes the screen; every other case leaves it open for
				// another try.
				finish();
				break;
			case 500:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Server-error and connection-failure cases clear the field, while the 800 and
				// 1002 cases keep the typed name.
				subNameContent.setText("");
				DialogUtil.showDialogWithPositivBnt(
						getStringResouce(R.string.operateFaile),
						getStringResouce(R.string.serverError),
						getStringResouce(R.string.positive),
						SubNameChangeActivity.this);
				break;
			case 1001:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				subNameContent.setText("");
				DialogUtil.showDialogWithPositivBnt(
						getStringResouce(R.string.operateFaile),
						getStringResouce(R.string.connfailed),
						getStringResouce(R.string.positive),
						SubNameChangeActivity.this);
				break;
			case 1002:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ToastUtils.showToast(SubNameChangeActivity.this,
						getStringResouce(R.string.userNotExist),
						0);
				break;
			}
		}
	}

	/**
	 * Resolves a string resource id through this activity's Resources.
	 */
	private String getStringResouce(int id) {
		return getResources().getString(id);
	}

}
