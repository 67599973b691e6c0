/*
 * Lets a user request a password-reset email for a user name. Tapping next with non-blank text
 * shows a modal dialog and starts a CheckThread on a new thread. The thread sends a GET to the URL
 * from postUrl, reads the status in the JSON "data" array and posts a message code to MyHandler.
 * MyHandler runs on the main looper, closes the dialog and either shows a toast or opens
 * EmailCheckActivity. The dialog, email field and handler are shared between the UI thread and the
 * worker.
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

import com.xc.hdscreen.R;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.ShowDialog;
import com.xc.hdscreen.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Message codes that CheckThread sends and MyHandler switches on, next to the literal codes
	 * 200 (success) and 1002 (failure).
	 */
	public static final int USERNOTEXIST = 906;
	public static final int NOBINDEMAIL = 907;
	
	private ImageView back;
	private EditText email;
	private Button next;
	private MyHandler handler;
	/**
	 * Every branch of CheckThread, including the catch, posts a code whose handler case dismisses
	 * this dialog.
	 */
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_layout_activity);
		initElement();
		intoListener();
	}
	
	private void intoListener() {
		back.setOnClickListener(this);
		next.setOnClickListener(this);
	}

	private void initElement() {
		back = (ImageView) findViewById(R.id.forgot_back);
		email = (EditText) findViewById(R.id.forgotaddress);
		next = (Button) findViewById(R.id.nextAction);
		// onCreate runs on the UI thread, so this binds the handler to the main looper and
		// handleMessage may touch views.
		handler = new MyHandler(Looper.myLooper());
		dialog = ShowDialog.getDialog(this, R.style.dialog, R.layout.dialog_layout);
		// Taps outside the dialog do not close it, so the user waits until the handler dismisses
		// it.
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgot_back:
			finish();
			break;
		case R.id.nextAction:
			// Text that is blank after trimming only shows the inputError toast and sends no
			// request.
			if(!email.getText().toString().trim().equals("")){
				dialog.show();
				// The network call runs off the UI thread, and its result comes back only through
				// handler.
				new Thread(new CheckThread(email.getText().toString().trim())).start();
			} else {
				ToastUtils.showToast(this, getResources().getString(R.string.inputError), 0);
			}
			break;
		default:
			break;
		}
	}
	
	class CheckThread implements Runnable {
		private String userName;

		private CheckThread(String userName) {
			this.userName = userName;
		}
		
		@Override
		public void run() {
			try {
				HttpGet httpRequest = new HttpGet(postUrl(userName));
				System.out.println(postUrl(userName));
				HttpClient httpclient = new DefaultHttpClient();
				// Only the socket read timeout is set here, at 8000 ms.
				HttpConnectionParams.setSoTimeout(httpclient.getParams(),
						8000);// 设置请求超时8秒
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				System.out.println("CODE:"
						+ httpResponse.getStatusLine().getStatusCode());
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strReuslt = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");

					// Reads data[0] as the status, forwards data[1] as the mailbox and stores
					// data[4] as pwdSession. A missing "data" key or a short array throws, and the
					// catch below reports it as 1002.
					JSONObject jsonObject = new JSONObject(strReuslt);
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					String result = jsonArray.getString(0).toString();
					// Any other status is reported as 1002, so the dialog still closes.
					if (result.equals("171")) {
						Message msg = new Message();
						msg.what = USERNOTEXIST;
						handler.sendMessage(msg);
					} else if (result.equals("172")) {
						Message msg = new Message();
						msg.what = NOBINDEMAIL;
						handler.sendMessage(msg);
					} else if (result.equals("1")) {
						Message msg = new Message();
						msg.what = 200;
						msg.obj = jsonArray.getString(1);
						// The session is saved before the success message is sent, so it is
						// already stored when EmailCheckActivity starts.
						SystemConstants.application.saveBusinessDate("pwdSession", jsonArray.get(4).toString());
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 1002;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = 1002;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 1002;
				handler.sendMessage(msg);
			}
		}
		
	}
	
	private String postUrl(String userName) {
		String url;
		String ip = SystemConstants.application.getPreference("ip");
		if (Locale.getDefault().getLanguage().equals("en")) {
			String userNameCodeEn = null;
			try {
				// Encoding fails only if the charset is unsupported; in that case the raw name is
				// appended instead.
				userNameCodeEn = URLEncoder.encode(userName,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(userNameCodeEn!=null){
				url = new StringBuilder(String.valueOf(ip))
				.append("/index.php?r=login/login/SendEmail&user_name=")
				.append(userNameCodeEn).append("&language=en").toString();
			}else{
				url = new StringBuilder(String.valueOf(ip))
				.append("/index.php?r=login/login/SendEmail&user_name=")
				.append(userName).append("&language=en").toString();
			}
		} else {
			String userNameCoder = null;
			try {
				userNameCoder = URLEncoder.encode(userName,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Outside English locales, a successfully encoded name is sent with language=cn.
			if(userNameCoder!=null){
				url = new StringBuilder(String.valueOf(ip))
				.append("/index.php?r=login/login/SendEmail&user_name=")
				.append(userNameCoder).append("&language=cn").toString();
			}else{
				url = new StringBuilder(String.valueOf(ip))
				.append("/index.php?r=login/login/SendEmail&user_name=")
				.append(userName).append("&language=en").toString();
			}
		}
		return url;
	}
	
	private boolean checkEmail(String email){
		String str ="\\w+@\\w+\\.\\w+";
		return email.matches(str);
	}
	
	class MyHandler extends Handler {

		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 200:
				if(dialog != null) {
					if(dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				// msg.obj holds data[1]. The user name is read again from the field at this point,
				// and finish removes this screen from the back stack.
				String mailBox = msg.obj.toString();
				Intent intent = new Intent(ForgotPwdActivity.this, EmailCheckActivity.class);
				intent.putExtra("mailbox", mailBox);
				intent.putExtra("changeUser", email.getText().toString().trim());
				startActivity(intent);
				finish();
				break;
			case USERNOTEXIST:	
				if(dialog != null) {
					if(dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				ToastUtils.showToast(ForgotPwdActivity.this, getResources().getString(R.string.userNotExist), 0);
				break;
			case NOBINDEMAIL:	
				if(dialog != null) {
					if(dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				ToastUtils.showToast(ForgotPwdActivity.this, getResources().getString(R.string.emailNoBind), 0);
				break;
			// Covers non-200 replies, unknown status values and exceptions, all shown as
			// connfailed.
			case 1002:
				if(dialog != null) {
					if(dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				ToastUtils.showToast(ForgotPwdActivity.this, getResources().getString(R.string.connfailed), 0);
				break;
			}
		}
	}
}
