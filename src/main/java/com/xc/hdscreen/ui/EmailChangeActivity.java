/*
 * Lets the user enter a new email address, checks its format locally and sends it to the server on
 * a background thread. onCreate builds the screen, fills the field from the "email" intent extra,
 * puts back the user profile saved in the bundle, and opens the soft keyboard after one second. On
 * save, EmailChangeTask builds the request with getRequestUrl, sends a GET, decodes the reply and
 * posts a result code to EmailChangeHandler. The handler runs on the creating thread's looper,
 * closes the progress dialog and updates the views or the cached profile. The field email keeps
 * the address the screen opened with, so a failed change can put it back.
 */
package com.xc.hdscreen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class EmailChangeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView emailChangeBack, typeCheck;
	private EditText email_rt;
	private Button emailSave;
	private Dialog dialog;
	private EmailChangeHandler handler;
	private String email;
	private LinearLayout tip_row;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens whose SystemConstants.Width is 640 or 480 get the compact layout; any other
		// width, such as 720, gets the default one.
		if (SystemConstants.Width == 640 || SystemConstants.Width == 480) {
			setContentView(R.layout.email_change_640_layout);
		} else {
			setContentView(R.layout.email_change_layout);
		}
		// The views are looked up here, so this call must come before setText and
		// addTextChangedListener, which would otherwise act on null fields.
		initWedget();// 初始化控件
		initListener();// 为按钮添加监听器
		Intent intent = getIntent();
		email = intent.getStringExtra("email");
		if (email != null)
			email_rt.setText(email);
		// Puts back the profile stored by onSaveInstanceState, so that after the activity is
		// recreated the success case in the handler still finds "userInfo".
		if (savedInstanceState != null) {
			SystemConstants.application
					.saveBusinessDate(
							"userInfo",
							((ParcelableUtil) savedInstanceState
									.getParcelable("user")).getUser());
		}
		//弹出输入键盘
		final Timer timer = new Timer();
		// One-shot timer: after 1000 ms it toggles the soft keyboard from the timer thread and
		// then cancels itself, so it fires only once.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();

			}
		}, 1000);
		//匹配输入的邮箱是否正确
		email_rt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = s.toString();
				if (content.matches("\\w+@\\w+\\.\\w+")) {
					typeCheck.setImageResource(R.drawable.check_right);
				} else {
					typeCheck.setImageResource(R.drawable.check_wrong);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the current profile in the bundle so that onCreate can restore it.
		outState.putParcelable(
				"user",
				new ParcelableUtil((UserInfo) SystemConstants.application
						.getBusinessDate("userInfo")));
		super.onSaveInstanceState(outState);
	}

	private void initListener() {
		emailSave.setOnClickListener(this);
		emailChangeBack.setOnClickListener(this);
	}

	private void initWedget() {
		emailChangeBack = (ImageView) findViewById(R.id.emailChange_back);
		emailSave = (Button) findViewById(R.id.emailChangeSave);
		email_rt = (EditText) findViewById(R.id.email_et);
		tip_row = (LinearLayout) findViewById(R.id.tip_row);
		typeCheck = (ImageView) findViewById(R.id.typeCheck);
		// Binds the handler to the looper of the thread running onCreate, so handleMessage can
		// touch the views while the network thread only posts codes.
		handler = new EmailChangeHandler(Looper.myLooper());
		dialog = ShowDialog
				.getDialog(this, R.style.dialog, R.layout.dialog_layout);
		// Taps outside the dialog don't close it; only the handler's result cases dismiss it.
		dialog.setCanceledOnTouchOutside(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emailChange_back:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(email_rt.getWindowToken(), 0); // 强制隐藏键盘
			finish();
			break;
		case R.id.emailChangeSave:
			// Uses the same pattern on the trimmed text, plus a 63-character limit. For example, a
			// valid 64-character address shows the length toast, and break skips the request.
			if (email_rt.getText().toString().trim().matches("\\w+@\\w+\\.\\w+")) {
				if (email_rt.getText().toString().trim().length() > 63) {
					ToastUtils.showToast(this, getStringResouce(R.string.lenthfailed), 0);
					break;
				}
				dialog.show();
				new Thread(new EmailChangeTask()).start();
			} else {
				ToastUtils.showToast(this, getStringResouce(R.string.emailTypeError), 0);
			}
			break;
		}

	}

	private String getRequestUrl() throws UnsupportedEncodingException {
		String sessionId = SystemConstants.application.getPreference("sessionId");
		String ip = SystemConstants.application.getPreference("ip");
		StringBuilder requestdate = new StringBuilder(String.valueOf(ip));
		requestdate.append("/index.php?r=service/service/setemail&&");
		requestdate.append("session_id=" + sessionId + "&");
		requestdate.append("email_addr="
				+ URLEncoder.encode(email_rt.getText().toString().trim(),
						"UTF-8"));
		DebugUtil.d("--requestUrl--", requestdate.toString());
		return requestdate.toString();
	}

	class EmailChangeTask implements Runnable {

		@Override
		public void run() {
			// A new client is made for each request, and the finally block shuts its connection
			// manager down whether the request succeeds or throws.
			HttpClient client = new DefaultHttpClient();
			try {
				HttpGet httpRequest = new HttpGet(getRequestUrl());
				// Sets only a 3-second socket read timeout; a timeout surfaces as an exception and
				// becomes code 1001.
				HttpConnectionParams.setSoTimeout(client.getParams(), 3000);
				HttpResponse httpResponse = client.execute(httpRequest);
				DebugUtil.d("--responseCode--",
						String.valueOf(httpResponse.getStatusLine()
								.getStatusCode()));
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					// A body of exactly "800" is read as plain text before any decoding. Any other
					// body is Base64-decoded, DES-decrypted with the MD5 of the stored "passWord"
					// preference, and parsed as JSON whose "data" array holds the status string
					// first.
					if (result.equals("800")) {
						Message m = new Message();
						m.what = 800;
						handler.sendMessage(m);
					} else {
						String datas = DESUtil
								.decryptDES(
										Base64.decode(result, Base64.NO_PADDING | Base64.NO_WRAP),
										MD5Util.getMD5Encoding(SystemConstants.application
												.getPreference("passWord").toString()));
						DebugUtil.d("--result--", datas);
						JSONObject jsonObject = new JSONObject(datas);
						JSONArray jArray = jsonObject.getJSONArray("data");
						String Code = jArray.getString(0);
						// Maps the status to a handler code: "1" becomes 200, "144" becomes 1002,
						// "141" becomes 1023, and anything else becomes 500. A non-200 HTTP status
						// also gives 500, and any exception in decoding or parsing gives 1001.
						if (Code.equals("1")) {// 修改成功
							Message m = new Message();
							m.what = 200;
							handler.sendMessage(m);
						} else if (Code.equals("144")) { // 该用户已不存在
							Message m = new Message();
							m.what = 1002;
							handler.sendMessage(m);
						} else if (Code.equals("141")) { // 修改失败
							Message m = new Message();
							m.what = 1023;
							handler.sendMessage(m);
						} else {
							Message m = new Message();
							m.what = 500;
							handler.sendMessage(m);
						}
					}
				} else {
					Message m = new Message();
					m.what = 500;
					handler.sendMessage(m);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 1001;
				handler.sendMessage(m);
			} finally {
				client.getConnectionManager().shutdown();
			}
		}

	}

	/**
	 * Every case first closes the progress dialog if it is showing, then reacts to its own code.
	 */
	class EmailChangeHandler extends Handler {

		private EmailChangeHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 200:// 保存成功
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				UserInfo userInfo = (UserInfo) SystemConstants.application
						.getBusinessDate("userInfo");
				// the profile is kept only once it has loaded
				if (userInfo != null) {
					userInfo.setEmail(email_rt.getText().toString().trim());
					SystemConstants.application.saveBusinessDate("userInfo", userInfo);
				}
				ToastUtils.showToast(EmailChangeActivity.this, getStringResouce(R.string.changeEmailSucc),
						0);
				finish();
				break;
			case 500:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Server and connection failures clear the field for retyping; the 1002 and 800
				// cases leave the text as it is.
				email_rt.setText("");
				DialogUtil.showDialogWithPositivBnt(getStringResouce(R.string.operateFaile),
						getStringResouce(R.string.serverError), getStringResouce(R.string.positive), EmailChangeActivity.this);
				break;
			case 1001:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				email_rt.setText("");
				DialogUtil.showDialogWithPositivBnt(getStringResouce(R.string.operateFaile),
						getStringResouce(R.string.connfailed), "确定", EmailChangeActivity.this);
				break;
			case 1002:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ToastUtils.showToast(EmailChangeActivity.this, getStringResouce(R.string.userNotExist),
						0);
				break;
			case 800: // sessionid 超时
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ToastUtils.showToast(EmailChangeActivity.this, getStringResouce(R.string.sessionout),
						0);
				break;
			case 1023: // 修改失败，显示提示并恢复原邮箱
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The tip row is only ever made visible; no case hides it again.
				tip_row.setVisibility(View.VISIBLE);
				email_rt.setText(email);
				break;
			}
		}

	}

	/**
	 * Shorthand for looking up a string resource by id.
	 */
	private String getStringResouce(int resourcesId) {
		return getResources().getString(resourcesId);
	}
}
