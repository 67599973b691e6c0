/*
 * Lets the user change their real name and sends the new name to the server. On save, the trimmed
 * text is checked for being empty or longer than 64 characters, a progress dialog is shown, and a
 * RealNameChangeTask thread sends an HTTP GET built from the "ip" and "sessionId" preferences. The
 * task turns the reply into one message code (800, 1002, 200, 500 or 1001) and posts it to
 * RealNameChangeHandler, which runs on the looper that created it, dismisses the dialog and shows
 * the outcome. On success the cached "userInfo" object in the application gets the new name. That
 * object is parcelled in onSaveInstanceState and put back in onCreate so it survives activity
 * recreation.
 */
package com.xc.hdscreen.ui;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class RealNameActivity extends BaseActivity implements View.OnClickListener {

	private ImageView realNameBack;
	private Button realNameSave;
	private EditText realName;

	/**
	 * Created in initToWedget on the looper of the thread running onCreate, so messages posted
	 * from the worker thread are handled there.
	 */
	private RealNameChangeHandler handler;
	/**
	 * Progress dialog shown just before the request thread starts; every handled message code
	 * dismisses it.
	 */
	private Dialog dialog;
	/**
	 * Filled from the "realName" intent extra and only used to prefill the input field.
	 */
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens 640 or 480 wide get their own layout; both layouts must define the ids that
		// initToWedget looks up.
		if (SystemConstants.Width == 640 || SystemConstants.Width == 480) {
			setContentView(R.layout.realname_change_640_activity);
		} else {
			setContentView(R.layout.realname_change_activity);
		}
		// Widgets are bound before listeners are attached and before the intent extra is written
		// into realName, which needs the field to exist.
		initToWedget();
		initToListener();
		name = getIntent().getStringExtra("realName");
		if (name != null) {
			realName.setText(name);
		}

		// Non-null only when the activity is recreated; the parcel stored under "user" by
		// onSaveInstanceState is written back into the application's "userInfo" slot.
		if (savedInstanceState != null) {
			ParcelableUtil user = (ParcelableUtil) savedInstanceState
					.getParcelable("user");
			SystemConstants.application.saveBusinessDate("userInfo",
					user.getUser());
		}

		// One-shot timer: after 1000 ms it toggles the soft keyboard from the timer's thread, then
		// cancels itself so that thread ends.
		final Timer timer = new Timer();
		// 延迟1秒弹出键盘
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 1000);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Wraps the cached UserInfo so it can be stored under the same "user" key that onCreate
		// reads back.
		ParcelableUtil user = new ParcelableUtil(
				(UserInfo) SystemConstants.application
						.getBusinessDate("userInfo"));
		outState.putParcelable("user", user);
		super.onSaveInstanceState(outState);
	}

	private void initToListener() {
		realNameBack.setOnClickListener(this);
		realNameSave.setOnClickListener(this);
	}

	private void initToWedget() {
		realNameBack = (ImageView) findViewById(R.id.realName_back);
		realNameSave = (Button) findViewById(R.id.realNameSave);
		realName = (EditText) findViewById(R.id.realName);

		dialog = ShowDialog
				.getDialog(this, R.style.dialog, R.layout.dialog_layout);
		dialog.setCanceledOnTouchOutside(false);
		handler = new RealNameChangeHandler(Looper.myLooper());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.realName_back:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(realName.getWindowToken(), 0);
			finish();
			break;
		case R.id.realNameSave:
			// Validation order: an empty trimmed name shows a toast; otherwise a trimmed length
			// over 64 shows the length toast, so 64 characters are accepted and 65 rejected.
			if (realName.getText().toString().trim().equals("")) {
				ToastUtils.showToast(this,
						getStringResouce(R.string.changeNameInput),
						Toast.LENGTH_SHORT);
			} else {
				if (realName.getText().toString().trim().length() > 64) {
					ToastUtils.showToast(this,
							getStringResouce(R.string.lenthfailed),
							Toast.LENGTH_SHORT);
				} else {
					// The dialog is shown before the thread starts, so any reply the handler
					// processes finds it open.
					dialog.show();
					new Thread(new RealNameChangeTask()).start();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获得实名制更改的URL
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private String getRequestUrl() throws UnsupportedEncodingException {
		// 获取本地的session id
		String sessionId = SystemConstants.application
				.getPreference("sessionId");
		// The "ip" preference is used verbatim as the start of the URL; no scheme or separator is
		// added here.
		String ip = SystemConstants.application.getPreference("ip");
		StringBuilder requestdate = new StringBuilder(ip
				+ "/index.php?r=service/service/setrealname&");
		// The session id is appended as stored, while the name is trimmed and URL-encoded as
		// UTF-8, so "Li Lei" is sent as "Li+Lei".
		requestdate.append("session_id=" + sessionId + "&");
		requestdate
				.append("real_name="
						+ URLEncoder.encode(realName.getText().toString()
								.trim(), "UTF-8"));
		// 日志中隐藏session id
		DebugUtil.d("--requestUrl--", requestdate.toString().replace(
				"session_id=" + sessionId, "session_id=***"));
		return requestdate.toString();
	}

	@Override
	public void onBackPressed() {
		// Hides the keyboard bound to realName's window before the activity closes, the same step
		// the back icon takes in onClick.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(realName.getWindowToken(), 0);

		super.onBackPressed();
	}

	/**
	 * 实名制更改的任务线程
	 */
	class RealNameChangeTask implements Runnable {

		@Override
		public void run() {
			// A new client is made for each request; the finally block shuts down its connection
			// manager on every path.
			HttpClient client = new DefaultHttpClient();
			try {

				HttpGet http = new HttpGet(getRequestUrl());

				// Sets a 3000 ms socket read timeout; a timeout throws and is reported as message
				// 1001 by the catch block.
				HttpConnectionParams.setSoTimeout(client.getParams(), 3000);

				HttpResponse response = client.execute(http);
				DebugUtil.d("--responseCode--", response.getStatusLine()
						.getStatusCode() + "");
				if (response.getStatusLine().getStatusCode() == 200) {

					String result;

					result = EntityUtils.toString(response.getEntity(), "UTF-8");
					// A body of exactly "800" is matched before any decoding and becomes the
					// session-out toast; any other body is treated as Base64 text.
					if (result.equals("800")) {
						Message m = new Message();
						m.what = 800;
						handler.sendMessage(m);
					} else {
						// The body is Base64-decoded without padding or wrapping and decrypted
						// with the MD5 of the saved "passWord" preference; the plain text must be
						// JSON whose "data" array holds a status code first.
						String datas = DESUtil
								.decryptDES(Base64.decode(result, Base64.NO_PADDING
										| Base64.NO_WRAP),
										MD5Util.getMD5Encoding(SystemConstants.application.getPreference(
														"passWord").toString()));
						JSONObject j = new JSONObject(datas);
						JSONArray ja = j.getJSONArray("data");
						// Status "114" becomes message 1002 (user-not-exist toast), "1" becomes
						// 200 (success), and any other value becomes 500.
						String Code = ja.getString(0);

						if (Code.equals("114")) {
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
				} else {// 返回码不是200，服务器错误
					Message m = new Message();
					m.what = 500;
					handler.sendMessage(m);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 链接错误

				Message m = new Message();
				m.what = 1001;
				handler.sendMessage(m);
			} finally {
				client.getConnectionManager().shutdown();
			}
		}

	}

	/**
	 * 处理实名制更改的handler
	 */
	@SuppressLint("HandlerLeak")
	class RealNameChangeHandler extends Handler {

		/**
		 * Bound to the given looper so handleMessage runs on the thread that built it, not on the
		 * worker thread.
		 */
		private RealNameChangeHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				// Each case dismisses the dialog first; the isShowing check avoids dismissing it
				// twice.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				// The saved name is read again from the field on this thread; it is written into
				// the cache only when a user object is already cached, and the activity finishes
				// either way.
				UserInfo user = (UserInfo) SystemConstants.application
						.getBusinessDate("userInfo");

				// the profile is kept only once it has loaded
				if (user != null) {
					user.setRealName(RealNameActivity.this.realName.getText()
							.toString().trim());

					SystemConstants.application
							.saveBusinessDate("userInfo", user);
				}

				ToastUtils.showToast(RealNameActivity.this,
						getStringResouce(R.string.nameChangeSucce),
						Toast.LENGTH_SHORT);
				RealNameActivity.this.finish();
				break;
			case 1001:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// On a connection failure the field is cleared and a modal dialog is shown,
				// leaving the activity open for another try.
				RealNameActivity.this.realName.setText("");

				DialogUtil.showDialogWithPositivBnt(
						getStringResouce(R.string.operateFaile),
						getStringResouce(R.string.connfailed),
						getStringResouce(R.string.positive), RealNameActivity.this);
				break;
			// Session-out and user-not-exist (1002) only show a toast and keep the typed name.
			case 800:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ToastUtils.showToast(RealNameActivity.this,
						getStringResouce(R.string.sessionout),
						Toast.LENGTH_SHORT);
				break;
			case 1002:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ToastUtils.showToast(RealNameActivity.this,
						getStringResouce(R.string.userNotExist),
						Toast.LENGTH_SHORT);
				break;
			case 500:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// A server error clears the field and shows a dialog, the same as case 1001 but
				// with the server-error text.
				RealNameActivity.this.realName.setText("");

				DialogUtil.showDialogWithPositivBnt(
						getStringResouce(R.string.operateFaile),
						getStringResouce(R.string.serverWrong),
						getStringResouce(R.string.positive), RealNameActivity.this);
				break;
			}

		}
	}

	private String getStringResouce(int id) {
		return getResources().getString(id);
	}
}
