/*
 * Lets the user enter a 13-digit device number, or receive one through the "capture" intent extra,
 * and checks it against the server as soon as the field holds 13 characters. checkDevice runs an
 * HTTP GET on a worker thread, using the stored "ip", "sessionId" and "passWord" preferences. It
 * decrypts the DES response, keyed by the MD5 of the password, reads its JSON "data" array and
 * posts a result code to handler. On the main thread, handler either shows a toast or dialog, or
 * opens AddDeviceEditActivity with the number. handler also serves as the callback for
 * EqupDetailThread, whose results arrive under other codes such as 1005 and 200.
 */
package com.xc.hdscreen.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xc.hdscreen.R;
import com.xc.hdscreen.Thread.EqupDetailThread;
import com.xc.hdscreen.context.SysApplication;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.DESUtil;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.DialogUtil;
import com.xc.hdscreen.utils.MD5Util;
import com.xc.hdscreen.utils.ShowDialog;
import com.xc.hdscreen.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NumberAddDeviceActivity extends Activity implements View.OnClickListener{
	private TextView titleCenter;
	private ImageView titleBack;
	private View titleView;
	private final int TITLE_CENTER_TEXT = R.string.add_device_title;
	private Dialog pdialog;
	private EditText deviceNumber;
	private String number;
	
	/**
	 * These four codes are the ones checkDevice's worker thread posts. The literal codes handled
	 * in handleMessage come from elsewhere, such as EqupDetailThread, which receives this handler
	 * in case 1005.
	 */
	private static final int HASBIND=1015;
	private static final int NODEVICE=1016;
	private static final int CHECKFAILED=1017;
	private static final int AVIABLE=1018;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_add_device_layout);
		// initView must run first, so that deviceNumber exists and its TextWatcher is attached
		// before the extra is copied into it.
		initView();
		getActivityIntent();
	}
	
	/**
	 * The extra is copied only when it is exactly 13 digits, so "123" or a 14-digit value leaves
	 * the field empty. Because setText fires the TextWatcher, a valid extra starts checkDevice
	 * immediately, with no typing.
	 */
	private void getActivityIntent() {
		number = getIntent().getStringExtra("capture");
		if(null != number) {
			if(number.matches("[0-9]{13}")) {
				deviceNumber.setText(number);
			}
		}
	}

	private void initView() {
		titleView = findViewById(R.id.number_add_title);
		titleBack = (ImageView)titleView.findViewById(R.id.title_left);
		titleCenter = (TextView)titleView.findViewById(R.id.title_center);
		deviceNumber = (EditText)findViewById(R.id.number_add_device_edit);
		titleBack.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(this);
		titleCenter.setText(TITLE_CENTER_TEXT);
		pdialog=ShowDialog.getDialog(this, R.style.dialog, R.layout.dialog_layout);
		deviceNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The check fires on every change that leaves exactly 13 characters, and it does
				// not require digits. Typing the 13th character starts one request; deleting one
				// character and retyping it starts another.
				if(s.toString().length()==13){
					SysApplication.logd("NumberNumberAddDeviceActivity=====input##number=="+s);
					checkDevice(s.toString());
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * The handler is created during field initialisation with the constructing thread's looper, so
	 * messages posted from worker threads are handled on that thread.
	 */
	private Handler handler=new Handler(Looper.myLooper()){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				 ToastUtils.showToast(NumberAddDeviceActivity.this, getStringResouce(R.string.connError), 0);
				break;
			case HASBIND:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				 ToastUtils.showToast(NumberAddDeviceActivity.this, getStringResouce(R.string.devicehasbind), 0);
				break;
			case NODEVICE:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				 ToastUtils.showToast(NumberAddDeviceActivity.this, getStringResouce(R.string.notexist), 0);
				break;
			case CHECKFAILED:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				ToastUtils.showToast(NumberAddDeviceActivity.this, getStringResouce(R.string.deviceCheckError), 0);
				break;
			case AVIABLE:
				// The trimmed number is passed on as "deviceid". Calling finish keeps this screen
				// out of the back stack.
				String deviceid=deviceNumber.getText().toString().trim();
				String ip = SystemConstants.application.getPreference("ip");
				String sessionId = SystemConstants.application.getPreference(
						"sessionId").toString();
				
				Intent i=new Intent(NumberAddDeviceActivity.this,AddDeviceEditActivity.class);
				i.putExtra("deviceid", deviceid);
				startActivity(i);
				finish();
				break;
			case 1006:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(
						getStringResouce(R.string.bindFaile),
						getStringResouce(R.string.notexist),
						getStringResouce(R.string.positive),
						NumberAddDeviceActivity.this);
				break;
			case 1007:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(
						getStringResouce(R.string.bindFaile),
						getStringResouce(R.string.devicehasbind),
						getStringResouce(R.string.positive),
						NumberAddDeviceActivity.this);
				break;
			case 1009:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(
						getStringResouce(R.string.bindFaile),
						getStringResouce(R.string.dberror),
						getStringResouce(R.string.positive),
						NumberAddDeviceActivity.this);
				break;
			case 1005:
				// msg.obj holds the device count as text and is stored as "allDevice". A count of
				// 0 only shows a toast. For any positive count, an EqupDetailThread is started for
				// the range 0 to equps with this handler, and it reports back under codes such as
				// 200.
				int equps = Integer.parseInt(msg.obj.toString());
				SystemConstants.application.savePreference("allDevice",
						String.valueOf(equps));
				if (equps == 0) {
					if (pdialog != null && pdialog.isShowing()) {
						pdialog.dismiss();
					}
					ToastUtils.showToast(NumberAddDeviceActivity.this,
							getStringResouce(R.string.nodevice), 0);
				} else if (equps <= 10) {

					new Thread(
							new EqupDetailThread(SystemConstants.application
									.getPreference("ip"),
									SystemConstants.application.getPreference(
											"sessionId").toString(),
									SystemConstants.application.getPreference(
											"passWord").toString(), 0, equps,
									handler)).start();
				} else {
					new Thread(
							new EqupDetailThread(SystemConstants.application
									.getPreference("ip"),
									SystemConstants.application.getPreference(
											"sessionId").toString(),
									SystemConstants.application.getPreference(
											"passWord").toString(), 0, equps,
									handler)).start();
				}
				break;
			case 500:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				ToastUtils.showToast(NumberAddDeviceActivity.this,
						getStringResouce(R.string.serverWrong), 0);

				break;
			case 800:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				ToastUtils.showToast(NumberAddDeviceActivity.this,
						getStringResouce(R.string.sessionout), 0);
				break;
			case 1008:
				ToastUtils.showToast(NumberAddDeviceActivity.this,
						getStringResouce(R.string.addsucc), 0);
				break;
			case 200:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				// Case 200 stores the returned list under "equps" and sets "fromAdd" to true
				// before closing the screen.
				SystemConstants.application.saveBusinessDate("equps",
						(List) msg.obj);
				SystemConstants.application.saveBooleanPreference(
						"fromAdd", true);
				finish();
				break;
			default:
				break;
			}
		}	
	};
	
	
	private void checkDevice(final String checkId){
		final String ip=SystemConstants.application.getPreference("ip");
		final String sessionId=SystemConstants.application.getPreference("sessionId").toString();
		final String passWord=SystemConstants.application.getPreference("passWord").toString();
		SysApplication.logd("IIIIPPPPP ==="+ip);
		// A fixed Base64 string is decrypted with the same key used for responses, and only the
		// result is logged. Any exception is printed and swallowed, so the network check still
		// starts.
		String ttttt="GB7+nEE85NS7z2LF4W85HRplhQn0tZmsgj8GwYf+djQ=";
		try {
			SysApplication.logd("dataresult===="+DESUtil.decryptDES(Base64.decode(ttttt,Base64.NO_PADDING|Base64.NO_WRAP),MD5Util.getMD5Encoding(passWord)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// The request runs off the main thread, and every outcome returns to the UI only through
		// handler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				try {
					HttpGet http = new HttpGet(getRequestUrl(ip,sessionId,checkId));
					// A read timeout of 10 s is applied; no connect timeout is set here.
					HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
					HttpResponse response = client.execute(http);
					DebugUtil.d("--responseCode--", response.getStatusLine().getStatusCode()+"");
					if(response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(
								response.getEntity(), "UTF-8");
						// A body of exactly "800" is the session-timeout reply and is not
						// decrypted. Any other body is treated as Base64 without padding or line
						// wraps, then DES-decrypted with the MD5 of the password as the key.
						if(result.equals("800")){
							Message m=new Message();
							m.what=800;
							handler.sendMessage(m);
						}else{
							String datas=DESUtil.decryptDES(Base64.decode(result,Base64.NO_PADDING|Base64.NO_WRAP),MD5Util.getMD5Encoding(passWord));
							DebugUtil.d("--addresult--",datas );
							SysApplication.logd("numberadd==========="+"datas=="+datas);
							JSONObject json=new JSONObject(datas);
							JSONArray jsonArray=json.getJSONArray("data");
							// A 4-element "data" array is read as an error reply: a first element
							// of "64" means no such device, and anything else means the check
							// failed. Any other length is read as a device record, where
							// data[1][2] equal to "1" means already bound. For example, ["64", …]
							// with four items leads to the "notexist" toast.
							if(jsonArray.length()==4){
								if(jsonArray.getString(0).equals("64")){
									Message m=new Message();
									m.what=NODEVICE;
									handler.sendMessage(m);
								}else{
									Message m=new Message();
									m.what=CHECKFAILED;
									handler.sendMessage(m);
								}
							}else{
								if(jsonArray.getJSONArray(1).getString(2).equals("1")){
									Message m=new Message();
									m.what=HASBIND;
									handler.sendMessage(m);
								}else{
									Message m=new Message();
									m.what=AVIABLE;
									handler.sendMessage(m);
								}
							}
						}
					}else{
						Message m=new Message();
						m.what=CHECKFAILED;
						handler.sendMessage(m);
					}
				}catch (Exception e) {
					e.printStackTrace();
					Message m=new Message();
					m.what=CHECKFAILED;
					handler.sendMessage(m);
				}finally{
					// Shutting down in finally releases the client's connections on every path,
					// including after an exception.
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
	
	private String getRequestUrl(String ip, String session,String checkId)
			throws UnsupportedEncodingException {
		StringBuilder requestdate = new StringBuilder();
		requestdate.append(ip+"/index.php?r=service/service/getonedevice&");
		requestdate.append("session_id=" + session + "&");
		requestdate.append("device_id=" + URLEncoder.encode(checkId, "UTF-8"));
		DebugUtil.d("--requestUrl--", requestdate.toString());
		return requestdate.toString();
	}
	
	private String getStringResouce(int id) {
		return getResources().getString(id);
	}

}
