/*
 * Second step of resetting a password by email: shows the mailbox, counts down before a new code
 * may be requested, and submits the new password with a verification code. A Timer thread
 * decrements mCount once a second and posts messages to MyHandler, which updates the sentAgin
 * label and enables it when the count runs out. Resending runs CheckThread; on success it saves
 * "pwdSession" in the application store, and the handler restarts the countdown at 60.
 * ChangePwdThread builds its URL with getPostUrl, which reads that "pwdSession" value. mCount and
 * timer are shared between the timer thread and the handler.
 */
package com.xc.hdscreen.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.R;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.MD5Util;
import com.xc.hdscreen.utils.ShowDialog;
import com.xc.hdscreen.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EmailCheckActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView sentAgin, email;
	private String mailBox, changeUser;
	private MyHandler handler;
	/**
	 * Handler message codes used next to the literal codes 0, 1, 200, 906, 907 and 1002.
	 */
	private static final int RESENT = 746;
	private static final int SESSIONOUT = 181;
	private static final int CAPACHERROR = 184;
	private EditText pwd, pwdAgin, apach;
	private Dialog p;
	private Button change;
	private Timer mTimer;
	/**
	 * Starts at 120, so the label first reads 120 and reads 119 after the first tick.
	 */
	private int mCount = 120;// 倒计时秒数
	/**
	 * The timer task decrements mCount only while this is true; it becomes false at zero so the
	 * count stays there until a successful resend sets it back.
	 */
	private boolean timer = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emai_check_layout);
		initWedget();
		initToListener();
		Intent intent = getIntent();
		mailBox = intent.getStringExtra("mailbox");
		changeUser = intent.getStringExtra("changeUser");
		email.setText(mailBox);
		sentAgin.setEnabled(false);
		/**
		 * 定时器，倒数sentAgin按钮上的字体上秒数。若倒数计时完成，按钮可用
		 */
		mTimer = new Timer();
		sentAgin.setText(mCount + " " + getResources().getString(R.string.sentagin));
		// Waits 1000 ms, then runs every 1000 ms. Starting from 120, ticks 1 to 119 post code 0 to
		// refresh the label, and tick 120 reaches 0 and posts code 1 instead. Later ticks do
		// nothing until the flag is set again.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (timer) {
					mCount--;
					if (mCount != 0) {
						Message mTask = handler.obtainMessage();
						mTask.what = 0;
						handler.sendMessage(mTask);
					} else {
						timer = false;
						Message m = new Message();
						m.what = 1;
						handler.sendMessage(m);
					}
				}
			}
		}, 1000, 1000);
	}

	private void initToListener() {
		back.setOnClickListener(this);
		sentAgin.setOnClickListener(this);
		change.setOnClickListener(this);
	}

	private void initWedget() {
		back = (ImageView) findViewById(R.id.email_back);
		email = (TextView) findViewById(R.id.emailText);
		sentAgin = (TextView) findViewById(R.id.sentAgin);
		handler = new MyHandler(Looper.myLooper());
		pwd = (EditText) findViewById(R.id.changePwd);
		pwdAgin = (EditText) findViewById(R.id.changePwdEnsure);
		apach = (EditText) findViewById(R.id.changeVerifyCode);
		p = ShowDialog.getDialog(this, R.style.dialog, R.layout.dialog_layout);
		p.setCanceledOnTouchOutside(false);
		change = (Button) findViewById(R.id.change);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.email_back:
			finish();
			break;
		case R.id.sentAgin:
			p.show();
			// The resend always uses changeUser, taken from the intent.
			new Thread(new CheckThread(changeUser)).start();
			break;
		case R.id.change:
			if(checkInput()){
				p.show();
				new Thread(new ChangePwdThread()).start();
			}
			break;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops further ticks, so no countdown messages are posted after the
		// activity is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 重发验证码的url拼贴
	 */
	public String postUrl(String userName) {
		String ip = SystemConstants.application.getPreference("ip");
		if (Locale.getDefault().getLanguage().equals("en")) {
			return ip + "/index.php?r=login/login/SendEmail&user_name=" + encode(userName) + "&language=en";
		} else {
			return ip + "/index.php?r=login/login/SendEmail&user_name=" + encode(userName) + "&language=cn";
		}
	}

	/**
	 * Returns null for null input, which becomes "null" when joined into a URL. If UTF-8 encoding
	 * is refused, it returns the raw string.
	 */
	private static String encode(String s) {
		if (s == null) {
			return null;
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * 修改密码服务接口URL拼合
	 */
	public String getPostUrl() {
		String ip = SystemConstants.application.getPreference("ip");
		String pwdText = pwd.getText().toString().trim();
		String apch = apach.getText().toString().trim();
		String sessionId = (String) SystemConstants.application.getBusinessDate("pwdSession");
		String language = null;
		if (Locale.getDefault().getLanguage().equals("en")) {
			language = "en";
		} else {
			language = "cn";
		}
		// Sends the MD5 hash of the trimmed password rather than the text, URL-encodes the user
		// name and code, and appends the session id without encoding.
		return ip + "/index.php?r=login/login/CaptchaUpdatePwd&language=" + language + "&user_name=" + encode(changeUser)
				+ "&pwd=" + MD5Util.getMD5Encoding(pwdText) + "&code=" + encode(apch) + "&session_id=" + sessionId;
	}

	/**
	 * 检查用户输入
	 */
	public boolean checkInput() {
		boolean ok = false;
		String password = pwd.getText().toString().trim();
		String passwordAgin = pwdAgin.getText().toString().trim();
		String pach = apach.getText().toString().trim();
		// Checks run in order and only the first failure is shown. Both fields empty gives
		// pwdNotBeNull; one empty and one filled counts as a mismatch; an empty code is checked
		// last. All values are trimmed first.
		if (password.equals("") && passwordAgin.equals("")) {
			ToastUtils.showToast(this, getResources().getString(R.string.pwdNotBeNull), Toast.LENGTH_SHORT);
		} else if (!password.equals(passwordAgin)) {
			ToastUtils.showToast(this, getResources().getString(R.string.ensurePwdFailed), Toast.LENGTH_SHORT);
		} else if (pach.equals("")) {
			ToastUtils.showToast(this, getResources().getString(R.string.checkStringNot), Toast.LENGTH_SHORT);
		} else {
			ok = true;
		}
		return ok;
	}

	/**
	 * 修改密码线程
	 */
	class ChangePwdThread implements Runnable {

		@Override
		public void run() {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpget = new HttpGet(getPostUrl());
				// Sets an 8-second socket read timeout; a timeout lands in the catch block and is
				// reported as code 1002.
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 8000);
				HttpResponse response = httpClient.execute(httpget);
				System.out.println("CODE:" + response.getStatusLine().getStatusCode());
				if (response.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(response.getEntity(), "UTF-8");
					System.out.println(result);
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jArray = jsonObject.getJSONArray("data");
					String code = jArray.getString(0);
					// Maps the server code: "181" becomes SESSIONOUT, "184" becomes CAPACHERROR,
					// "1" becomes 200, and anything else becomes 1002. A non-200 HTTP status or
					// any exception also gives 1002.
					if (code.equals("181")) {
						Message m = new Message();
						m.what = SESSIONOUT;
						handler.sendMessage(m);
					} else if (code.equals("184")) {
						Message m = new Message();
						m.what = CAPACHERROR;
						handler.sendMessage(m);
					} else if (code.equals("1")) {
						Message m = new Message();
						m.what = 200;
						handler.sendMessage(m);
					} else {
						Message m = new Message();
						m.what = 1002;
						handler.sendMessage(m);
					}
				} else {
					Message m = new Message();
					m.what = 1002;
					handler.sendMessage(m);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 1002;
				handler.sendMessage(m);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

		}

	}

	/**
	 * 重发验证码线程
	 */
	class CheckThread implements Runnable {
		private String userName;

		private CheckThread(String userName) {
			this.userName = userName;
		}

		@Override
		public void run() {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpget = new HttpGet(postUrl(userName));
				System.out.println(postUrl(changeUser));
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 8000);
				HttpResponse response = httpClient.execute(httpget);
				System.out.println("CODE:" + response.getStatusLine().getStatusCode());
				if (response.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(response.getEntity(), "UTF-8");
					System.out.println("result:" + result);
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jArray = jsonObject.getJSONArray("data");
					String code = jArray.getString(0).toString();
					// "171" becomes 906 and "172" becomes 907. "1" saves element 4 as "pwdSession"
					// before posting RESENT, so the session is stored by the time the handler
					// restarts the countdown. Any other code posts nothing.
					if (code.equals("171")) {
						Message m = new Message();
						m.what = 906;
						handler.sendMessage(m);
					} else if (code.equals("172")) {
						Message m = new Message();
						m.what = 907;
						handler.sendMessage(m);
					} else if (code.equals("1")) {
						Message m = new Message();
						m.what = RESENT;
						m.obj = jArray.getString(1);
						SystemConstants.application.saveBusinessDate("pwdSession", jArray.get(4).toString());
						handler.sendMessage(m);
					}
				} else {
					Message m = new Message();
					m.what = 1002;
					handler.sendMessage(m);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 1002;
				handler.sendMessage(m);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * 处理网络请求回调数据
	 */
	class MyHandler extends Handler {
		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Sent once the countdown reaches zero.
			case 1:
				// 计时完成，将sentAgin按钮设置为可用
				sentAgin.setEnabled(true);
				sentAgin.setBackgroundResource(R.drawable.btn_bg_sec);
				sentAgin.setText(getResources().getString(R.string.resent));
				break;

			case 0:
				// 计时中，调整sentAgin按钮上的字体
				sentAgin.setText(mCount + " " + getResources().getString(R.string.sentagin));
				break;
			// Disables the button again and restarts the countdown at 60. Setting timer back to
			// true lets the running timer task resume, so the next tick shows 59.
			case RESENT:
				if (p != null && p.isShowing()) {
					p.dismiss();
				}
				sentAgin.setEnabled(false);
				sentAgin.setBackgroundResource(R.drawable.btn_bg);
				// 将标志位设置为true,调整计时器
				timer = true;
				mCount = 60;
				break;
			case SESSIONOUT:
				if (p != null && p.isShowing()) {
					p.dismiss();
				}
				ToastUtils.showToast(EmailCheckActivity.this, getResources().getString(R.string.outtime), Toast.LENGTH_SHORT);
				break;
			case CAPACHERROR:
				if (p != null && p.isShowing()) {
					p.dismiss();
				}
				ToastUtils.showToast(EmailCheckActivity.this, getResources().getString(R.string.checkStringFailed), Toast.LENGTH_SHORT);
				break;
			case 200:
				if (p != null && p.isShowing()) {
					p.dismiss();
				}
				ToastUtils.showToast(EmailCheckActivity.this, getResources().getString(R.string.changesucc), Toast.LENGTH_SHORT);
				finish();
				break;
			// These two codes only close the progress dialog.
			case 906:
			case 907:
				if (p != null && p.isShowing()) {
					p.dismiss();
				}
				break;
			case 1002:
				if (p != null && p.isShowing()) {
					p.dismiss();
				}
				ToastUtils.showToast(EmailCheckActivity.this, getResources().getString(R.string.connfailed), Toast.LENGTH_SHORT);
				break;

			}
		}

	}
}
