/*
 * Logs in to a single device by serial number, user name and password, then opens a video screen
 * for it. A login click runs getSessionId, which fetches a session id and posts STARTLOGIN to
 * MyHandler. The handler sends the login request, and its result comes back as another handler
 * message; success leads to AsyncDeviceInfo, whose GETINFOSUCC message picks the next activity
 * from the device model and version. Any responseError posts CHANGEADDRESS, which switches the
 * "ip" preference from webdomain to subwebdomain once and restarts from getSessionId. The steps
 * share pdialog, info and the "sessionId", "lastSn" and "saveSnUser" preferences.
 */
package com.xc.hdscreen.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.xc.hdscreen.R;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.SnDevice;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.dao.DAO;
import com.xc.hdscreen.net.HttpInferaceFactory;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.DialogUtil;
import com.xc.hdscreen.utils.MD5Util;
import com.xc.hdscreen.utils.ShowDialog;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sn 登录
 * 
 */
public class SNLoginActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ImageView back, snScan;
	private AutoCompleteTextView deviceSN;
	private Button snLoginAction;
	private EditText deviceUser, devicePwd;
	/**
	 * Message codes handled by MyHandler; only STARTLOGIN carries a payload, the session id in
	 * msg.obj.
	 */
	private static final int STARTLOGIN = 1510, LOGINFAILURE = 1511,
			LOGINSUCCESS = 1532, NODEVICE = 1534, USERERROR = 1535;
	private static final int CHANGEADDRESS = 2259;
	private static final int GETINFOSUCC = 1541;
	private MyHandler handler;
	/**
	 * Created and shown in getSessionId; most handler cases dismiss it without a null check, so
	 * they rely on getSessionId having run first.
	 */
	private Dialog pdialog;
	private DAO dao;
	private CheckBox saveSnBox;
	/**
	 * Filled by the AsyncDeviceInfo callback just before it posts GETINFOSUCC, which reads it.
	 */
	private EqupInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sn_layout_login);
		initWedget();
		initListener();
		// Restores the last SN and its stored user and password only while saving is enabled and
		// the stored lastSn is not the "DEFAULT" value.
		if (Boolean.valueOf(SystemConstants.application
				.getBooleanPreference("saveSnUser"))) {
			// initListener has already run, so this also fires onCheckedChanged and saves
			// "saveSnUser" as true again.
			saveSnBox.setChecked(true);
			if (!SystemConstants.application.getPreference("lastSn").equals(
					"DEFAULT")) {
				deviceSN.setText(SystemConstants.application
						.getPreference("lastSn"));
				if (dao.ifExistSnDevice(SystemConstants.application
						.getPreference("lastSn"))) {
					SnDevice device = dao.getSnDevice(SystemConstants.application
							.getPreference("lastSn"));
					deviceUser.setText(device.getDeviceOwner());
					devicePwd.setText(device.getPassword());
				}
			}
		}
		// Auto-fills user and password when the SN text is exactly 13 characters long, saving is
		// enabled and the DAO has a record for it; any other length leaves the fields alone.
		deviceSN.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println("test length is " + s.toString().length());
				if (s.toString().length() == 13) {
					if (Boolean.valueOf(SystemConstants.application
							.getBooleanPreference("saveSnUser"))) {
						if (dao.ifExistSnDevice(s.toString())) {
							SnDevice device = dao.getSnDevice(s.toString());
							deviceUser.setText(device.getDeviceOwner());
							devicePwd.setText(device.getPassword());
						}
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
	}

	private void initListener() {
		back.setOnClickListener(this);
		snLoginAction.setOnClickListener(this);
		snScan.setOnClickListener(this);
		saveSnBox.setOnCheckedChangeListener(this);
	}

	private void initWedget() {
		back = (ImageView) findViewById(R.id.snReturn);
		deviceSN = (AutoCompleteTextView) findViewById(R.id.snInput);
		initAutoComplete("snhistory", deviceSN);
		deviceUser = (EditText) findViewById(R.id.deviceUser);
		devicePwd = (EditText) findViewById(R.id.devicepassWord);
		snLoginAction = (Button) findViewById(R.id.snLoginAction);
		snScan = (ImageView) findViewById(R.id.snScan);
		// Bound to the looper of the thread running onCreate, so network callbacks only post
		// messages and all view and dialog work runs there.
		handler = new MyHandler(Looper.myLooper());
		dao = new DAO(SNLoginActivity.this);
		saveSnBox = (CheckBox) findViewById(R.id.savesnUser);

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * The SN and user must be non-blank after trimming, but the password is only checked for being
	 * non-empty untrimmed, so a password of spaces passes here.
	 */
	private boolean checkLogin() {
		if (!deviceSN.getText().toString().trim().equals("")
				&& !deviceUser.getText().toString().trim().equals("")) {
			if (!devicePwd.getText().toString().equals("")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Prepends the entry to the comma-separated history unless "text," already occurs in it. For
	 * example, history "A1,B2," with text "C3" becomes "C3,A1,B2,". The result is always written
	 * under "snhistory", whatever field names.
	 */
	private void saveHistory(String field, AutoCompleteTextView autoCompleteTextView) {
		String text = autoCompleteTextView.getText().toString();
		SharedPreferences sp = getSharedPreferences("p2pUser", 0);
		String longhistory = sp.getString(field, "");
		if (!longhistory.contains(text + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, text + ",");
			sp.edit().putString("snhistory", sb.toString()).commit();
		}
	}

	/**
	 * Builds the SN dropdown from the "snhistory" list, keeping at most its first 50 entries.
	 * split drops the trailing empty item left by the final comma. With no stored history the
	 * default "nothing" becomes the single suggestion.
	 */
	private void initAutoComplete(String field, AutoCompleteTextView autoCompleteTextView) {
		SharedPreferences sp = getSharedPreferences("p2pUser", 0);
		String longhistory = sp.getString("snhistory", "nothing");
		String[] hisArrays = longhistory.split(",");
		ArrayAdapter<String> adapter;
		if (hisArrays.length > 50) {
			String[] newArrays = new String[50];
			System.arraycopy(hisArrays, 0, newArrays, 0, 50);
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, newArrays);
		} else {
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, hisArrays);
		}
		// 绑定adapter
		autoCompleteTextView.setAdapter(adapter);
		autoCompleteTextView
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						AutoCompleteTextView view = (AutoCompleteTextView) v;
					}
				});
	}

	/**
	 * Runs the login steps in order on the activity's looper. Each network callback reports back
	 * by posting one of the message codes.
	 */
	class MyHandler extends Handler {

		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sends the SN login with the session id from getSessionId, the trimmed SN and user,
			// and the MD5 of the trimmed password.
			case STARTLOGIN:
				Map<String, String> param = new HashMap<String, String>();
				param.put("session_id", (String) msg.obj);
				param.put("device_id", deviceSN.getText().toString().trim());
				param.put("local_user", deviceUser.getText().toString().trim());
				String password = MD5Util.getMD5Encoding(devicePwd.getText()
						.toString().trim());
				param.put("local_pwd", password);
				String url = "/index.php?r=login/login/snlogin&";
				HttpInferaceFactory.getPostUnDecrypt(url, param,
						new HttpInferaceFactory.postCallBack() {

							@Override
							public void responseSuccess(String results) {
								DebugUtil.d("result:", results);
								String str;
								try {
									JSONObject object = new JSONObject(results);
									str = object.getJSONArray("data")
											.getString(0);
									// The server's first "data" item decides the outcome: "1" is
									// success, "192" means no such device, "193" means a wrong
									// user, and any other value or a parse exception is a failure.
									// On success with saving enabled, lastSn and the credentials
									// are stored before LOGINSUCCESS is posted.
									if (str.equals("1") && Boolean.valueOf(SystemConstants.application
											.getBooleanPreference("saveSnUser"))) {
										SystemConstants.application
												.savePreference(
														"lastSn",
														deviceSN.getText()
																.toString()
																.trim());
										saveToDB();
									}
									if (str.equals("1")) {
										Message m = new Message();
										m.what = LOGINSUCCESS;
										handler.sendMessage(m);
									} else if (str.equals("192")) {
										Message m = new Message();
										m.what = NODEVICE;
										handler.sendMessage(m);
									} else if (str.equals("193")) {
										Message m = new Message();
										m.what = USERERROR;
										handler.sendMessage(m);
									} else {
										Message m = new Message();
										m.what = LOGINFAILURE;
										handler.sendMessage(m);
									}
								} catch (Exception e) {
									e.printStackTrace();
									Message m = new Message();
									m.what = LOGINFAILURE;
									handler.sendMessage(m);
								}
							}

							@Override
							public void responseError(int mState) {
								Message m = new Message();
								m.what = CHANGEADDRESS;
								handler.sendMessage(m);
							}
						});
				break;
			case LOGINFAILURE:
				pdialog.dismiss();
				DialogUtil.showDialogWithPositivBnt(
						getResoureString(R.string.loginFailed),
						getResoureString(R.string.sn_login_error),
						getResoureString(R.string.positive), SNLoginActivity.this);
				break;
			// The progress dialog stays up here; it is dismissed later, either by GETINFOSUCC or
			// by a failure case.
			case LOGINSUCCESS:
				AsyncDeviceInfo();
				break;
			case NODEVICE:
				pdialog.dismiss();
				DialogUtil.showDialogWithPositivBnt(
						getResoureString(R.string.loginFailed),
						getResoureString(R.string.sn_login_nodevice),
						getResoureString(R.string.positive), SNLoginActivity.this);
				break;
			case USERERROR:
				pdialog.dismiss();
				DialogUtil.showDialogWithPositivBnt(
						getResoureString(R.string.loginFailed),
						getResoureString(R.string.sn_login_usererror),
						getResoureString(R.string.positive), SNLoginActivity.this);
				break;
			// Retries once on the backup domain. When "ip" equals webdomain, the dialog is closed,
			// "ip" is set to subwebdomain and getSessionId shows a new dialog and starts over. A
			// second error then finds "ip" no longer equal to webdomain and shows the failure
			// dialog.
			case CHANGEADDRESS:
				if (SystemConstants.application.getPreference("ip").equals(
						SystemConstants.webdomain)) {
					if (pdialog != null) {
						if(pdialog.isShowing()){
							pdialog.dismiss();
						}
					}
					SystemConstants.application.savePreference("ip", SystemConstants.subwebdomain);
					getSessionId();
				} else {
					pdialog.dismiss();
				DialogUtil.showDialogWithPositivBnt(getResoureString(R.string.loginFailed),
							getResoureString(R.string.sn_login_usererror),
							getResoureString(R.string.positive), SNLoginActivity.this);
				}
				break;
			// An offline device only gets a toast. An online device with a model from 1 to 2000
			// opens the single-window view on channel 0, passing its id as the name. Other models
			// open the multi-screen view when checkDeviceVersion accepts the version, or the
			// multi-window view when it does not.
			case GETINFOSUCC:
				pdialog.dismiss();
				if (info.getIfOnLine().equals("1")) {
					int deviceModle = Integer.parseInt(info.getEquoModle());
					ToastUtils.showToast(SNLoginActivity.this,
							getResoureString(R.string.loginSucc), 0);
					if (deviceModle > 0 && deviceModle < 2001) {
						Intent i = new Intent(SNLoginActivity.this,
								SingleWinVideoActivity.class);
						i.putExtra("deviceId", info.getEqupId());
						i.putExtra("deviceName", info.getEqupId());
						i.putExtra("deviceIp", info.getDeviceConnectServer());
						i.putExtra("isvistor", false);
						i.putExtra("channelId", 0);
						i.putExtra("snlogin", true);
						i.putExtra("deviceVersion", info.getSysVersion());
						startActivity(i);
					} else {
						if (checkDeviceVersion(info)) {
							Intent i = new Intent(SNLoginActivity.this,
									LocalScreenMuiltActivity.class);
							i.putExtra("deviceName", info.getDeviceName());
							i.putExtra("deviceId", info.getEqupId());
							i.putExtra("deviceModle", info.getEquoModle());
							i.putExtra("deviceIp", info.getDeviceConnectServer());
							i.putExtra("snlogin", true);
							i.putExtra("deviceVersion", info.getSysVersion());
							startActivity(i);
						} else {
							Intent i = new Intent(SNLoginActivity.this,
									MuiltWindowActivity.class);
							i.putExtra("deviceName", info.getDeviceName());
							i.putExtra("deviceId", info.getEqupId());
							i.putExtra("deviceModle", info.getEquoModle());
							i.putExtra("deviceIp", info.getDeviceConnectServer());
							i.putExtra("snlogin", true);
							i.putExtra("deviceVersion", info.getSysVersion());
							startActivity(i);
						}
					}
				} else {
					ToastUtils.showToast(SNLoginActivity.this,
							getResoureString(R.string.deviceNoOnline), 0);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Fetches the logged-in device's details with the stored session id. The response's "data"
	 * array must have exactly two items; the second is an array read in order as id, online flag,
	 * type, system version, model and connect server. Any other length or parse error is reported
	 * as LOGINFAILURE.
	 */
	private void AsyncDeviceInfo() {
		Map<String, String> param = new HashMap<String, String>();
		String sessionId = SystemConstants.application
				.getPreference("sessionId");
		param.put("session_id", sessionId);
		String url = "/index.php?r=login/login/getSnInfo&";
		HttpInferaceFactory.getPostUnDecrypt(url, param,
				new HttpInferaceFactory.postCallBack() {

					@Override
					public void responseSuccess(String results) {
						try {
							JSONObject object = new JSONObject(results);
							JSONArray array = object.getJSONArray("data");
							if (array.length() == 2) {
								JSONArray arr = array.getJSONArray(1);
								EqupInfo info = new EqupInfo();
								info.setEqupId(arr.getString(0));
								info.setIfOnLine(arr.getString(1));
								info.setDeviceType(arr.getString(2));
								info.setSysVersion(arr.getString(3));
								info.setEquoModle(arr.getString(4));
								info.setDeviceConnectServer(arr.getString(5));
								SNLoginActivity.this.info = info;
								// The details are kept both on this activity for GETINFOSUCC and
								// in application business data under "equp".
								SystemConstants.application.saveBusinessDate("equp", SNLoginActivity.this.info);
								Message m = new Message();
								m.what = GETINFOSUCC;
								handler.sendMessage(m);
							} else {
								Message m = new Message();
								m.what = LOGINFAILURE;
								handler.sendMessage(m);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message m = new Message();
							m.what = LOGINFAILURE;
							handler.sendMessage(m);
						}
					}

					@Override
					public void responseError(int mState) {
						Message m = new Message();
						m.what = CHANGEADDRESS;
						handler.sendMessage(m);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Validates the input before any network call; an invalid form only shows a toast.
		case R.id.snLoginAction:	// 开始登录
			if (checkLogin()) {
				getSessionId();
			} else {
				ToastUtils.showToast(SNLoginActivity.this,
						getResoureString(R.string.sn_input_error), 0);
			}
			break;
		case R.id.snReturn: // 返回按钮
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.snScan:
			// Request code 1 matches the case handled in onActivityResult.
			Intent i = new Intent(this, CaptureActivity.class);
			i.putExtra("snlogin", true);
			startActivityForResult(i, 1);
			break;
		default:
			break;
		}
	}

	/*
	 * 获取登陆用session
	 */
	private void getSessionId() {
		// Records the SN in history and shows a dialog that touches outside it cannot close,
		// before any request goes out. This method is also the restart point after CHANGEADDRESS
		// switches domains.
		saveHistory("snhistory", deviceSN);
		pdialog = ShowDialog.getDialog(this,R.style.dialog, R.layout.dialog_layout);
		pdialog.setCanceledOnTouchOutside(false);
		pdialog.show();
		String url = "/index.php?r=login/login/GetSnCheckCode";
		HttpInferaceFactory.getPostUnDecrypt(url, null,
				new HttpInferaceFactory.postCallBack() {

					@Override
					public void responseSuccess(String results) {
						DebugUtil.d("sessionResult",results);
						JSONObject info;
						String sessionId = "";
						try {
							info = new JSONObject(results);
							// The first "data" item is the session id. It is stored in preferences
							// for AsyncDeviceInfo and also passed directly to STARTLOGIN.
							sessionId = info.getJSONArray("data").getString(0);
							SystemConstants.application.savePreference(
									"sessionId", sessionId);
						} catch (JSONException e) {
							e.printStackTrace();
							Message fail = new Message();
							fail.what = LOGINFAILURE;
							handler.sendMessage(fail);
							return;
						}
						Message m = new Message();
						m.obj = sessionId;
						m.what = STARTLOGIN;
						handler.sendMessage(m);
					}

					@Override
					public void responseError(int mState) {
						Message m = new Message();
						m.what = CHANGEADDRESS;
						handler.sendMessage(m);
					}
				});
	}

	/**
	 * Reads the part after "version_" and drops everything from the first "_", or failing that
	 * from the first "-". A version starting with "2" always returns true. Otherwise the digits
	 * after the last dot must exceed 14. For example, "version_1.14.0107_2567(1)" gives
	 * "1.14.0107", whose last part 0107 is 107, so the result is true; "version_1.2.10" gives 10
	 * and false. An empty string or one without "version_" returns false.
	 */
	private boolean checkDeviceVersion(EqupInfo equpInfo) {
		String sysVersion;
		if (equpInfo.getSysVersion().equals("")
				|| equpInfo.getSysVersion() == null
				|| !equpInfo.getSysVersion().contains("version_")) {
			return false;
		} else {
			sysVersion = equpInfo.getSysVersion().split("version_")[1];
			if (sysVersion.contains("_")) {
				// version_1.14.0107_2567(1)
				sysVersion = sysVersion.split("_")[0]; // 1.14.0107
			} else if (sysVersion.contains("-")) {
				// version_2.14.1113-123904
				sysVersion = sysVersion.split("-")[0]; // 2.14.1113
			}

			if (sysVersion.startsWith("2")) {
				// 2开头的机顶盒直接跳到多屏幕模式,跟机顶盒版本无关
				return true;
			} else {
				int version = Integer.parseInt(sysVersion.substring(sysVersion
						.lastIndexOf(".") + 1, sysVersion.length()));
				System.out.println("sysVersion is ::" + version);
				if (version <= 14) {
					return false;
				} else {
					return true;
				}
			}
		}
	}

	/**
	 * Inserts or updates the record keyed by the trimmed SN. The password is stored as typed, not
	 * hashed, because onCreate and the text watcher copy it straight back into the password field.
	 */
	private void saveToDB() {
		if (dao.ifExistSnDevice(deviceSN.getText().toString().trim())) {
			dao.updateSnDevice(deviceSN.getText().toString().trim(), deviceUser
					.getText().toString().trim(), devicePwd.getText().toString()
					.trim());
		} else {
			SnDevice snDevice = new SnDevice();
			snDevice.setDeviceOwner(deviceUser.getText().toString().trim());
			snDevice.setPassword(devicePwd.getText().toString().trim());
			snDevice.setSnString(deviceSN.getText().toString().trim());
			System.out.println("save data to db.......");
			dao.addSnDevice(snDevice);
		}
	}

	private String getResoureString(int id) {
		return getResources().getString(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("activity result requestCode:" + requestCode
				+ " resultCode " + resultCode);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// Setting the scanned SN triggers the text watcher, so a 13-character code also
				// auto-fills stored credentials.
				String result = data.getStringExtra("scan_result");
				System.out.println("scan_result:" + result);
				deviceSN.setText(result);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.savesnUser:
			// Saves the choice that onCreate, the text watcher and the login success path all
			// read. setChecked here passes the state the box already has, so it does not call this
			// listener again.
			if (buttonView.isChecked()) {
				SystemConstants.application.saveBooleanPreference("saveSnUser",
						true);
				saveSnBox.setChecked(true);
			} else {
				SystemConstants.application.saveBooleanPreference("saveSnUser",
						false);
				saveSnBox.setChecked(false);
			}
			break;

		default:
			break;
		}

	}
}
