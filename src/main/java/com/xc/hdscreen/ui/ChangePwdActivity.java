/*
 * Changes the account password. checkInput validates the three fields first. Then ChangePwdTask
 * sends an HTTP GET on a background thread, with the session id and MD5 hashes of the old and new
 * passwords. The reply is either the plain body "800" or Base64 text. The Base64 text is
 * DES-decrypted with a key made from the MD5 of the stored password and then parsed as JSON. The
 * task turns the first element of the "data" array into a message code for ChangeHandler, which
 * dismisses the progress dialog and shows the result on the main thread.
 */
package com.xc.hdscreen.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.xc.hdscreen.R;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.DESUtil;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.DialogUtil;
import com.xc.hdscreen.utils.MD5Util;
import com.xc.hdscreen.utils.ShowDialog;
import com.xc.hdscreen.utils.ToastUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 密码修改Activity
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
	
	/** 原密码编辑框 */
	private EditText orginPwd;
	/** 新密码编辑框 */
	private EditText newPwd;
	/** 再输入密码编辑框 */
	private EditText newPwdAgin;
	/** 标题栏返回控件 */
	private ImageView changeBack;
	/** 提交修改密码按钮 */
	private Button submitChange;
	
	private ChangeHandler handler;
	
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Widths of exactly 640 or 480 get the alternate layout. Both layouts must define every
		// view id looked up in initWedget.
		if(SystemConstants.Width == 640 || SystemConstants.Width == 480){
			setContentView(R.layout.change_pwd_640_activity);
		}else{
			setContentView(R.layout.change_pwd_activity);
		}
		
		initWedget();
		initToListener();
	}
	/**
	 * 初始化单击事件监听
	 */
	private void initToListener() {
		changeBack.setOnClickListener(this);
		submitChange.setOnClickListener(this);
	}
	/**
	 * 初始化控件
	 */
	private void initWedget() {
		changeBack = (ImageView) findViewById(R.id.changePwd_back);
		submitChange = (Button) findViewById(R.id.changePwdSave);
		orginPwd = (EditText) findViewById(R.id.orginPwd);
		newPwd = (EditText) findViewById(R.id.newPwd);
		newPwdAgin = (EditText) findViewById(R.id.newPwdAgain);
		handler = new ChangeHandler(Looper.myLooper());
		dialog = ShowDialog.getDialog(ChangePwdActivity.this, R.style.dialog, R.layout.dialog_layout);
		dialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.changePwd_back:
			finish();
			break;
		case R.id.changePwdSave:
			if(checkInput()){
				// Each ChangeHandler case dismisses this dialog, so it closes on every outcome the
				// task reports.
				dialog.show();
				new Thread(new ChangePwdTask()).start();
			}
			break;
		}
	}
	
	/**
	 * The result has the form
	 * "<ip>/index.php?r=service/service/setpassword&session_id=<id>&old_pwd=<md5>&new_pwd=<md5>".
	 * Both passwords are trimmed before hashing, to match the checks in checkInput.
	 */
	private String getRequestUrl(){
		String sessionId = (String) SystemConstants.application
				.getPreference("sessionId");
		String ip = (String) SystemConstants.application
				.getPreference("ip");
		StringBuilder requestdate = new StringBuilder();
		requestdate.append(ip + "/index.php?r=service/service/setpassword&");
		requestdate.append("session_id=" + sessionId+"&");
		requestdate.append("old_pwd=" + MD5Util.getMD5Encoding(orginPwd.getText().toString().trim())+"&");
		requestdate.append("new_pwd=" + MD5Util.getMD5Encoding(newPwd.getText().toString().trim()));
		return requestdate.toString();
	}
	
	
	/**
	 * 输入检查
	 * @return
	 */
	private boolean checkInput(){
		// The length limit of 64 after trimming applies only to the old and new fields, and it is
		// checked first. For example, old "a", new "" and repeat "x" passes the length and empty
		// checks but fails the match check, so the ensurenewlength toast appears.
		boolean success = false;
		String lastPwd = orginPwd.getText().toString().trim();
		String currPwd = newPwd.getText().toString().trim();
		String currPwdAgin = newPwdAgin.getText().toString().trim();
		if(lastPwd.length() <=64 && currPwd.length() <=64){
			if(lastPwd.equals("")){
				ToastUtils.showToast(ChangePwdActivity.this, getStringResouce(R.string.orginlength), 0);
			}else if(currPwd.equals("") && currPwdAgin.equals("")){
				ToastUtils.showToast(ChangePwdActivity.this, getStringResouce(R.string.newpwdlength), 0);
			}else{
				if(!currPwd.equals(currPwdAgin)){
					ToastUtils.showToast(ChangePwdActivity.this, getStringResouce(R.string.ensurenewlength), 0);
				}else{
					success = true;
				}
			}
		}else{
			ToastUtils.showToast(ChangePwdActivity.this, getStringResouce(R.string.lenthfailed), 0);
		}
		return success;
	}
	
	private String getStringResouce(int resouce){
		return getResources().getString(resouce);
	}
	
	class ChangeHandler extends Handler{
		private ChangeHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1013:
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				// The screen closes before the toast is shown. The toast still appears because it
				// is created with the activity as its context.
				finish();
				ToastUtils.showToast(ChangePwdActivity.this, getStringResouce(R.string.changpwdSucc), 0);
				break;
			case 500:
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				 DialogUtil.showDialogWithPositivBnt(
						 getStringResouce(R.string.changepwdFaile),
						 getStringResouce(R.string.changeServerError),
						 "确定",
						 ChangePwdActivity.this);
				break;
			case 1001:
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				 DialogUtil.showDialogWithPositivBnt(
						 getStringResouce(R.string.changepwdFaile),
						 getStringResouce(R.string.connfailed),
						 getStringResouce(R.string.positive),
						 ChangePwdActivity.this);
				break;
			case 800:
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				ToastUtils.showToast(ChangePwdActivity.this, getStringResouce(R.string.sessionout), 0);
				break;
			case 1022:
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(
						 getStringResouce(R.string.tips),
						 getStringResouce(R.string.orginPwdError),
						 getStringResouce(R.string.positive),
						 ChangePwdActivity.this);
				break;
			}
		}
	}
	
	class ChangePwdTask implements Runnable{

		@Override
		public void run() {
			// A new client is made for each run. The finally block shuts down its connection
			// manager on every path, including exceptions.
			HttpClient client = new DefaultHttpClient();
			try {
				HttpGet http = new HttpGet(getRequestUrl());
				// Only the socket read timeout of 5000 ms is set here, before execute.
				HttpConnectionParams.setSoTimeout(client.getParams(),
					5000);
				HttpResponse response = client.execute(http);
				DebugUtil.d("--responseCode--", response.getStatusLine().getStatusCode()+"");
				if(response.getStatusLine().getStatusCode() == 200){
					String result = EntityUtils.toString(response.getEntity(), "UTF-8");
					// The body "800" is plain text and is tested before any decoding is tried.
					if(result.equals("800")){
						Message m = new Message();
						m.what = 800;
						handler.sendMessage(m);
					}else{
						// The body is decoded as Base64 with the NO_PADDING and NO_WRAP flags. It
						// is then decrypted with the MD5 of the stored "passWord" preference as
						// the key.
						String datas = DESUtil.decryptDES(Base64.decode(result, Base64.NO_PADDING | Base64.NO_WRAP),
								MD5Util.getMD5Encoding(SystemConstants.application
										.getPreference("passWord").toString()));
						DebugUtil.d("--result--", datas);
						JSONObject jsonObject = new JSONObject(datas);
						// "94" maps to 1022 (original-password error dialog) and "1" maps to 1013
						// (success). Any other value maps to 500.
						String Code = jsonObject.getJSONArray("data").getString(0);
						if(Code.equals("94")){
							Message m = new Message();
							m.what = 1022;
							handler.sendMessage(m);
						}else if(Code.equals("1")){
							Message m = new Message();
							m.what = 1013;
							handler.sendMessage(m);
						}else{
							Message m = new Message();
							m.what = 500;
							handler.sendMessage(m);
						}
					}
				}else{
					// Any HTTP status other than 200 is reported the same way as an unrecognised
					// code.
					Message m = new Message();
					m.what = 500;
					handler.sendMessage(m);
				}
			}catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 1001;
				handler.sendMessage(m);
			}finally {
				client.getConnectionManager().shutdown();
			}
		}
	}

}
