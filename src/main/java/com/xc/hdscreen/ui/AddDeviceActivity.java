/*
 * Lets the user enter or scan a 13-digit device serial, asks the server whether that device exists
 * and is free, and if so binds it to the account. Work runs in this order: the typed or scanned
 * serial is checked on a background thread, which posts a result code to MyHandler. An AVIABLE
 * result starts an add thread, and later handler cases fetch the device count and details. A
 * successful final list is saved to application storage before the screen closes. MyHandler is the
 * single point where background results come back to the UI thread, and it shares the progress
 * dialog and views with the activity.
 */
package com.xc.hdscreen.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xc.hdscreen.R;
import com.xc.hdscreen.Thread.AddEqupThread;
import com.xc.hdscreen.Thread.EqupDetailThread;
import com.xc.hdscreen.Thread.EqupListThread;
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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {
	private MyHandler handler;
	private EditText deviceId;
	private ImageView addBack;
	private Button addSubmit;
	private Dialog pdialog;
	private TextView addTitle;
	private LinearLayout tipRow;
	private TextView tip;
	/**
	 * Private result codes posted by checkDevice; they must stay distinct from the other codes
	 * MyHandler switches on (200, 500, 800, 1001, 1005 to 1009), because all of them share one
	 * switch.
	 */
	private static final int HASBIND = 1015;
	private static final int NODEVICE = 1016;
	private static final int CHECKFAILED = 1017;
	private static final int AVIABLE = 1018;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adddevice_layout_activity);
		initWedget();
		initToListener();
		
			// A scanned code may carry a prefix, so only its last 13 characters are kept. A
			// 15-character code gives substring(2, 15), and a code of exactly 13 is used whole.
			// The field is then locked so the scanned value cannot be edited before submitting.
			String captureCode = getIntent().getStringExtra("capture");
			if (captureCode != null&&captureCode.length()>12) {
				String realDevice;
				if(captureCode.length()==13){
					realDevice = captureCode;
				}else{
					realDevice = captureCode.substring(captureCode.length()-13, captureCode.length());
				}
				
				deviceId.setText(realDevice);
				deviceId.setEnabled(false);
				addTitle.setText(getStringResouce(R.string.scannerResult));
				addSubmit.setVisibility(View.VISIBLE);
			}else if(captureCode != null&&captureCode.length()<13){
				ToastUtils.showToast(AddDeviceActivity.this, getStringResouce(R.string.lengthError), 0);
				addTitle.setText(getStringResouce(R.string.serinput));
			} else {
				addTitle.setText(getStringResouce(R.string.serinput));
			}
		
		deviceId.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The submit button appears only when the text is exactly 13 characters. Any other
				// length also hides an earlier server tip, so a stale "not exist" or "already
				// bound" message never sits next to an edited serial.
				if (s.toString().length()==13) {
					addSubmit.setVisibility(View.VISIBLE);
				} else {
					if(tipRow.isShown()){
						tipRow.setVisibility(View.GONE);
					}
					if(addSubmit.isShown()){
						addSubmit.setVisibility(View.GONE);
					}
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
		// After one second, toggles the soft keyboard so the input method state changes once the
		// layout has settled. The Timer is not kept or cancelled.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);

			}
		}, 1000);
	}

	/**
	 * Preferences are read on the calling (UI) thread and captured as finals. The HTTP call runs
	 * on a new thread, and every outcome is posted to the handler, because views may only be
	 * touched on the UI thread.
	 */
	private void checkDevice(String checkId) {
		final String ip = SystemConstants.application.getPreference("ip");
		final String sessionId = SystemConstants.application.getPreference("sessionId").toString();
		final String passWord = SystemConstants.application.getPreference("passWord").toString();
		final String checkDevice = checkId;
		new Thread(new Runnable(){

			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpGet httpGet = new HttpGet(getRequestUrl(ip,sessionId,checkDevice));
					// The 10-second read timeout is set before execute, so a stalled server ends
					// in an exception that becomes CHECKFAILED.
					HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);// 设置socket读取超时时间
					HttpResponse httpResponse = httpClient.execute(httpGet);
					DebugUtil.d("--responseCode--",String.valueOf(httpResponse.getStatusLine()
							.getStatusCode()));
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(
								httpResponse.getEntity(), "UTF-8");
						// A plain "800" body is sent back as message 800 (session expired) without
						// decryption. Any other body is treated as Base64 text encrypted with DES,
						// using the MD5 of the stored password as the key.
						if(result.equals("800")){
							Message msg = new Message();
							msg.what = 800;
							handler.sendMessage(msg);
						}else{
						
						// 对加密数据进行base64解码
						byte[] data = Base64.decode(result, Base64.NO_PADDING | Base64.NO_WRAP);
						// 把MD5后的密码传入DES进行解密
						String des = DESUtil.decryptDES(data,
								MD5Util.getMD5Encoding(passWord));
						DebugUtil.d("--addresult--", des);
						JSONObject jsobj = new JSONObject(des);
						JSONArray jsArray = jsobj.getJSONArray("data");
						// A four-element "data" array is an error reply. Its first element "64"
						// means the device does not exist, and any other value is a generic
						// failure. Otherwise, element 1 is the device record, and its element 2
						// equal to "1" means it is already bound. Any other value lets binding go
						// ahead.
						if(jsArray.length()==4){
							if(jsArray.getString(0).equals("64")){
								Message msg = new Message();
								msg.what = NODEVICE;
								handler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = CHECKFAILED;
								handler.sendMessage(msg);
							}
						}
						else{
							JSONArray jArr = jsArray.getJSONArray(1);
							if(jArr.getString(2).equals("1")){
								Message msg = new Message();
								msg.what = HASBIND;
								handler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = AVIABLE;
								handler.sendMessage(msg);
							}
							
						}
						
						}
						
					} else {
						// Any HTTP status other than 200 counts as a failed check.
						Message msg = new Message();
						msg.what = CHECKFAILED;
						handler.sendMessage(msg);
					}
				} catch(IllegalStateException e){
					e.printStackTrace();
					Message msg = new Message();
					msg.what = CHECKFAILED;
					handler.sendMessage(msg);
				}catch(JSONException e){
					e.printStackTrace();
					Message msg = new Message();
					msg.what = CHECKFAILED;
					handler.sendMessage(msg);
				}
				catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = CHECKFAILED;
					handler.sendMessage(msg);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}}).start();
		
	}
    /**
     * Builds the getonedevice query from the stored server base. Only the device id is
     * URL-encoded; the session id is appended exactly as stored.
     */
    private String getRequestUrl(String ip, String sessionId, String deviceId) throws UnsupportedEncodingException{
    	StringBuilder requestdate = new StringBuilder(String.valueOf(ip));
		requestdate.append("/index.php?r=service/service/getonedevice&");
		requestdate.append("session_id="+sessionId+"&");
		requestdate.append("device_id="+URLEncoder.encode(deviceId, "UTF-8"));
		return requestdate.toString();
    }
	private void initToListener() {
		addBack.setOnClickListener(this);
		addSubmit.setOnClickListener(this);
	}

	private void initWedget() {
		addBack = (ImageView) findViewById(R.id.add_back);
		deviceId = (EditText) findViewById(R.id.device_Id);
		addSubmit = (Button) findViewById(R.id.addAction);
		// Looper.myLooper() is called from onCreate on the main thread, so the handler runs its
		// cases on the UI thread.
		handler = new MyHandler(Looper.myLooper());
		pdialog = ShowDialog.getDialog(AddDeviceActivity.this, R.style.dialog,
				R.layout.dialog_layout);
		// The dialog cannot be dismissed by an outside tap, so it stays up until a handler case
		// dismisses it.
		pdialog.setCanceledOnTouchOutside(false);
		addTitle = (TextView) findViewById(R.id.addTitle);
		tipRow = (LinearLayout) findViewById(R.id.tip_row);
		tip = (TextView) findViewById(R.id.tip);
		deviceId.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_back:
			AddDeviceActivity.super.finish();
			break;

		// The dialog is shown before the check starts. Each handler case that ends the flow is
		// responsible for dismissing it.
		case R.id.addAction:
			String dv = deviceId.getText().toString().trim();
			pdialog.show();
			checkDevice(dv);
		default:
			break;
		}

	}

	/**
	 * Returns true only for a non-empty id. On empty input it shows a toast and returns false, so
	 * no add thread is started.
	 */
	private boolean checkInput(String deviceId) {
		boolean b = false;
		if (!deviceId.equals("")) {
			b = true;
		} else {
			ToastUtils.showToast(AddDeviceActivity.this,
					getStringResouce(R.string.inputError), 0);
		}

		return b;
	}

	/**
	 * Receives both the check codes from this class and the codes from the worker threads it is
	 * passed to. Most cases dismiss the progress dialog before showing a result, so the dialog
	 * does not outlive the request.
	 */
	class MyHandler extends Handler {
		private MyHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The final step of a successful add: stores the received device list, sets the
			// fromAdd flag for the next screen, and closes this one.
			case 200:
				if(pdialog!=null&&pdialog.isShowing()){
					pdialog.dismiss();
				}
				SystemConstants.application.saveBusinessDate("equps", (List) msg.obj);
				SystemConstants.application.saveBooleanPreference("fromAdd", true);
				AddDeviceActivity.this.finish();
				break;
			case 500:
				if(pdialog!=null&&pdialog.isShowing()){
					pdialog.dismiss();
				}
				ToastUtils.showToast(AddDeviceActivity.this, getStringResouce(R.string.serverWrong), 0);
				break;
			case 800:
				if(pdialog!=null&&pdialog.isShowing()){
					pdialog.dismiss();
				}
				ToastUtils.showToast(AddDeviceActivity.this, getStringResouce(R.string.sessionout), 0);
				break;
			case 1001:
				if(pdialog!=null&&pdialog.isShowing()){
					pdialog.dismiss();
				}
				ToastUtils.showToast(AddDeviceActivity.this, getStringResouce(R.string.connError), 0);
				break;
			case 1006:
				if(pdialog!=null&&pdialog.isShowing()){
					pdialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(getStringResouce(R.string.bindFaile), getStringResouce(R.string.notexist), getStringResouce(R.string.positive), AddDeviceActivity.this);
				break;
			case 1007:
				if(pdialog!=null&&pdialog.isShowing()){
					pdialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(getStringResouce(R.string.bindFaile), getStringResouce(R.string.devicehasbind), getStringResouce(R.string.positive), AddDeviceActivity.this);
				break;
			// Leaves the progress dialog showing, because the flow continues with a list refresh
			// that reports back here.
			case 1008:
				ToastUtils.showToast(AddDeviceActivity.this,
						getStringResouce(R.string.addsucc), 0);
				reRfeshListView();
				break;
			case 1009:
				if(pdialog!=null&&pdialog.isShowing()){
					pdialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(getStringResouce(R.string.bindFaile), getStringResouce(R.string.dberror), getStringResouce(R.string.positive), AddDeviceActivity.this);
				break;
			// msg.obj carries the device count as text and is stored as a preference. A count of 0
			// ends the flow with a "no device" toast. Any positive count starts a detail fetch
			// from offset 0 for that many devices, and both branches build the same call.
			case 1005:
				int allDevice = Integer.parseInt(msg.obj.toString());
				SystemConstants.application.savePreference("allDevice", String.valueOf(allDevice));
				if (allDevice == 0) {
					if(pdialog!=null&&pdialog.isShowing()){
						pdialog.dismiss();
					}
					ToastUtils.showToast(context,
							getStringResouce(R.string.nodevice), 0);
				} else if (allDevice <= 10) {
					new Thread(
							new EqupDetailThread(SystemConstants.application
									.getPreference("ip"),
									SystemConstants.application.getPreference(
											"sessionId").toString(),
									SystemConstants.application.getPreference(
											"passWord").toString(), 0,
									allDevice, handler)).start();
				} else {
					new Thread(new EqupDetailThread(
							SystemConstants.application.getPreference("ip"),
							SystemConstants.application.getPreference(
									"sessionId").toString(),
							SystemConstants.application.getPreference(
									"passWord").toString(), 0, allDevice,
							handler)).start();
				}
				break;
		   // Check results are shown inline in the tip row rather than as a dialog. The text
		   // watcher hides this row again once the serial is edited.
		   case NODEVICE:
			   if(pdialog!=null&&pdialog.isShowing()){
					pdialog.dismiss();
				}
			tipRow.setVisibility(View.VISIBLE);
			tip.setText(getStringResouce(R.string.notexist)+"!");
			break;
		   case HASBIND:
			   if(pdialog!=null&&pdialog.isShowing()){
					pdialog.dismiss();
				}
		   tipRow.setVisibility(View.VISIBLE);
		   tip.setText(getStringResouce(R.string.devicehasbind)+"!");
		   break;
		   case CHECKFAILED:
			   if(pdialog!=null&&pdialog.isShowing()){
					pdialog.dismiss();
				}
			   ToastUtils.showToast(AddDeviceActivity.this,
						getStringResouce(R.string.deviceCheckError), 0);
			   break;
		   // Binding starts only after the server reports the device as free. The serial is read
		   // again from the field, which is either locked (scanned) or showing a 13-character
		   // value.
		   case AVIABLE:
			   String device = deviceId.getText().toString().trim();
				boolean check = checkInput(device);
				if (check) {
					String ip = SystemConstants.application.getPreference("ip");
					String sessionId = SystemConstants.application.getPreference(
							"sessionId").toString();
					new Thread(new AddEqupThread(ip, device, handler, sessionId)).start();
				}
		   break;
		}
		}
	}
	/**
	 * Fetches the device list again with the current session and password. The thread posts its
	 * results to the same handler.
	 */
	private void reRfeshListView() {
		String ip = SystemConstants.application.getPreference("ip");
		String sessionId = SystemConstants.application.getPreference(
				"sessionId").toString();
		String passWord = SystemConstants.application.getPreference(
				"passWord").toString();
		new Thread(new EqupListThread(ip, sessionId, passWord, handler))
				.start();
	}
	/**
	 * Wraps resource lookup so the handler and callbacks can fetch localized strings by id.
	 */
	private String getStringResouce(int i) {
		String string = getResources().getString(i);
		return string;
	}
}
