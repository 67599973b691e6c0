/*
 * Lets the user name a device whose id arrives in the launching intent and bind it to the server's
 * default group, which is the category whose id is "0". onCreate reads the id, builds the views
 * and starts a background fetch of the category list; this fetch fills deviceList and cateItem.
 * The right title button first asks checkDevice whether the device exists or is already bound.
 * Each background thread reports only through Message codes to the single handler, which updates
 * the UI on the main thread. On AVIABLE the handler starts AddEqupThread, on 1008 it runs
 * sendDevice2Group, and on success it sets the canupdate flags and finishes.
 */
package com.xc.hdscreen.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.R;
import com.xc.hdscreen.Thread.AddEqupThread;
import com.xc.hdscreen.bean.CateItem;
import com.xc.hdscreen.context.SysApplication;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.DESUtil;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.DialogUtil;
import com.xc.hdscreen.utils.MD5Util;
import com.xc.hdscreen.utils.ToastUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加设备详细资料 修改类
 */
public class AddDeviceEditActivity extends Activity implements
		View.OnClickListener {
	private final int TITLE_CENTER_TEXT = R.string.add_device_title;
	private final int TITLE_RIGHT_TEXT = R.string.choose_group_send_s;
	/**
	 * Message codes for the handler. The handler switch also uses 500, 800, 1001, 1006–1009 and
	 * 1015–1018, so any new code must not reuse one of these values.
	 */
	private final int GET_GROUP_LIST_OK = 200;
	private final int GET_GROUP_LIST_ERROR = 404;

	/**
	 * Codes that checkDevice posts once it has parsed the server's reply.
	 */
	private static final int HASBIND = 1015;// 设备已经添加
	private static final int NODEVICE = 1016;// 没有此设备
	private static final int CHECKFAILED = 1017;// 检查是否失败
	private static final int AVIABLE = 1018;// 可用
	private ProgressDialog loadingDialog;
	private ImageView deviceStatus;// 设备状态
	private TextView deviceName;// 设备名称
	private TextView deviceType;// 设备类型
	private EditText deviceRemarke;//备注 ，设备名称
	private TextView deviceDefaultGroup;// 设备所属的组
	private RelativeLayout deviceGroupManagerButton;// 修改分组的RelativeLayout布局
	private ImageView titleLeft;
	private TextView titleCenter;
	private TextView titleRight;
	private View titleView;
	/**
	 * The category whose trimmed id is "0", set by the group-list thread. It stays null until that
	 * list loads, and title_right and sendDevice2Group do nothing while it is null.
	 */
	private CateItem cateItem;

	/**
	 * Holds every category from the group list, in server order, and is passed to
	 * ChooseGroupActivity.
	 */
	private List<CateItem> deviceList = new ArrayList<CateItem>();

	private ProgressDialog getProgressDialog()
	{
		// Touching outside the dialog does not close it, so it stays up until the handler reaches
		// a result code and dismisses it.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	private String deviceId;
	/**
	 * The name typed by the user, captured on click, because the handler and sendDevice2Group run
	 * later and need the same value.
	 */
	private String deviceNameString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_edit_layout);
		// deviceId must be set before initView, because the click handlers and the network calls
		// read it.
		getData();
		initView();
	}

	private void getData() {
		Intent i = getIntent();
		if (null != i) {
			// deviceId stays null if the extra is absent, and sendDevice2Group then skips the
			// request.
			deviceId = i.getStringExtra("deviceid");
		}

	}

	private final int ADD_DEVICE_TO_GROUP_OK = 201;
	private final int ADD_DEVICE_TO_GROUP_ERROR = 405;

	private void initView() {
		titleView = findViewById(R.id.add_title_edit);
		titleLeft = (ImageView) titleView.findViewById(R.id.title_left);
		titleCenter = (TextView) titleView.findViewById(R.id.title_center);
		titleRight = (TextView) titleView.findViewById(R.id.title_right);

		deviceStatus = (ImageView) findViewById(R.id.device_status);
		deviceName = (TextView) findViewById(R.id.device_name);
		deviceType = (TextView) findViewById(R.id.device_type);
		deviceRemarke = (EditText) findViewById(R.id.device_remark);
		deviceGroupManagerButton = (RelativeLayout) findViewById(R.id.device_group_manager);
		deviceDefaultGroup = (TextView) findViewById(R.id.group_default);

		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setOnClickListener(this);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(this);
		titleCenter.setText(TITLE_CENTER_TEXT);
		titleRight.setText(TITLE_RIGHT_TEXT);
		deviceGroupManagerButton.setOnClickListener(this);
		// The fetch starts before loadingDialog exists, and every dismissal in the handler checks
		// for null, so an early result does not break.
		getGroupList();
		loadingDialog = getProgressDialog();
	}

	public void getGroupList() {
		String sessionId = SystemConstants.application.getPreference("sessionId")
				.toString();
		String ip = SystemConstants.application.getPreference("ip");
		// The session id goes into the query unencoded, and ip is expected to hold the scheme and
		// host.
		final String url = ip + "/index.php?r=service/service/Category&"
				+ "session_id=" + sessionId;

		// The password is not sent. Its MD5 is the DES key that decrypts the Base64 response body.
		final String passWord = SystemConstants.application.getPreference("passWord")
				.toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				HttpClient client = new DefaultHttpClient();
				try {
					HttpGet http = new HttpGet(url);
					// The read timeout is 10 seconds. A timeout throws, and the catch below
					// reports it as GET_GROUP_LIST_ERROR.
					HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
					HttpResponse response = client.execute(http);
					if (response.getStatusLine().getStatusCode() == 200) {
						String s = EntityUtils.toString(response.getEntity(),
								"UTF-8");
						String result = DESUtil.decryptDES(Base64.decode(s, 3),
								MD5Util.getMD5Encoding(passWord));
						SysApplication.logd("getGrouplist====" + "result==" + result);
						JSONObject ja = new JSONObject(result);
						JSONArray jarray = ja.optJSONArray("data");
						// Expects data to hold a status string at index 1 and the category array
						// at index 2, for example data = [x, "success",
						// [{"cate_id":"0","cate_name":"Default"}]], which yields one CateItem and
						// sets cateItem to it.
						if (jarray.getString(1).indexOf("success") != -1) {
							JSONArray ra = jarray.getJSONArray(2);
							List<CateItem> list = new ArrayList<CateItem>();
							for (int i = 0; i < ra.length(); i++) {
								JSONObject item = ra.getJSONObject(i);
								CateItem cate = new CateItem();
								cate.cateId = item.optString("cate_id");
								cate.cateName = item.optString("cate_name");
								list.add(cate);
								// When several entries have id "0", the last one wins. When none
								// has it, cateItem stays null and the default group text is never
								// shown.
								if (cate.cateId.trim().equals("0")) {
									cateItem = cate;
								}
							}
							// The list travels in msg.obj, so the UI thread alone touches
							// deviceList.
							handler.obtainMessage(GET_GROUP_LIST_OK, list).sendToTarget();
						} else {
							handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
						}

					} else {
						handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
				} finally {
					// Shuts down the client's connections on every path, including a failure.
					client.getConnectionManager().shutdown();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Built while the activity is constructed on the main thread, so every message from the worker
	 * threads is handled on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GET_GROUP_LIST_OK:
					// Appends, not replaces; the list is fetched once per onCreate, so entries are
					// not doubled.
					deviceList.addAll((List<CateItem>) msg.obj);
					if(cateItem != null)
					{
						deviceDefaultGroup.setText(cateItem.cateName);
					}
					break;
				case GET_GROUP_LIST_ERROR:
					ToastUtils.showToast(AddDeviceEditActivity.this,
							getResources().getString(R.string.get_group_error),
							Toast.LENGTH_SHORT);
					break;
				case ADD_DEVICE_TO_GROUP_OK:
					if (null != loadingDialog && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					ToastUtils.showToast(AddDeviceEditActivity.this,
							getResources().getString(R.string.addsucc),
							Toast.LENGTH_SHORT);
					// Writes both flags to the private canupdate preferences before finishing, so
					// that whatever reads them after this screen closes sees that the device list
					// changed.
					SharedPreferences.Editor editor = getSharedPreferences("canupdate",
							Context.MODE_PRIVATE).edit();
					editor.putBoolean("can", true);
					editor.putBoolean("candevicelist", true);
					editor.commit();
					finish();
					break;
				case ADD_DEVICE_TO_GROUP_ERROR:
					if (null != loadingDialog && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					ToastUtils.showToast(AddDeviceEditActivity.this,
							getResources().getString(R.string.add_group_error),
							Toast.LENGTH_SHORT);
					break;
				// 500, 1001 and 1006–1009 are not posted in this file. The handler is passed to
				// AddEqupThread, and these cases handle replies arriving on it.
				case 500:
					if (null != loadingDialog && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					ToastUtils.showToast(AddDeviceEditActivity.this,
							getResources().getString(R.string.serverWrong),
							Toast.LENGTH_SHORT);
					break;
				case 1001:
					if (null != loadingDialog && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					ToastUtils.showToast(AddDeviceEditActivity.this,
							getResources().getString(R.string.connError),
							Toast.LENGTH_SHORT);
					break;
				case NODEVICE:
				case 1006:// 新增设备时
					if (null != loadingDialog && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					DialogUtil.showDialogWithPositivBnt(getResources()
									.getString(R.string.bindFaile),
							getResources().getString(R.string.notexist),
							getResources().getString(R.string.positive),
							AddDeviceEditActivity.this);
					break;
				case 1007:
					if (null != loadingDialog && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					DialogUtil.showDialogWithPositivBnt(getResources()
									.getString(R.string.bindFaile),
							getResources().getString(R.string.devicehasbind),
							getResources().getString(R.string.positive),
							AddDeviceEditActivity.this);
					break;
				// Unlike the other cases, this one keeps the loading dialog up, because
				// sendDevice2Group posts a final OK or ERROR that dismisses it.
				case 1008:
					sendDevice2Group();
					break;
				case 1009:
					if (null != loadingDialog && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					DialogUtil.showDialogWithPositivBnt(getResources()
									.getString(R.string.bindFaile),
							getResources().getString(R.string.dberror),
							getResources().getString(R.string.positive),
							AddDeviceEditActivity.this);
					break;
				case HASBIND:// 已经添加
					if (null != loadingDialog && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					DialogUtil.showDialogWithPositivBnt(getResources()
									.getString(R.string.bindFaile),
							getResources().getString(R.string.devicehasbind),
							getResources().getString(R.string.positive),
							AddDeviceEditActivity.this);
					break;
				// The device exists and is unbound, so the add request runs with the name captured
				// in onClick.
				case AVIABLE:
					String ip = SystemConstants.application.getPreference("ip");
					String sessionId = SystemConstants.application
							.getPreference("sessionId").toString();
					new Thread(new AddEqupThread(ip, deviceId, handler,
							sessionId, deviceNameString)).start();
					break;
				// 800 comes from a raw "800" body in checkDevice, before any decryption, and is
				// treated like CHECKFAILED.
				case 800:
				case CHECKFAILED:
					if (null != loadingDialog && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					ToastUtils.showToast(AddDeviceEditActivity.this,
							getResources().getString(R.string.serverWrong),
							Toast.LENGTH_SHORT);
					break;
			}
		}

	};

	private void setChangeGroup() {
		SharedPreferences.Editor editor = getSharedPreferences("canupdate", Context.MODE_PRIVATE)
				.edit();
		// Sets only candevicelist, not the can flag that a successful add also writes.
		editor.putBoolean("candevicelist", true);
		editor.commit();

	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
			case R.id.device_group_manager:
				// The name is required here as well, because ChooseGroupActivity receives it as
				// the devicename extra.
				deviceNameString = deviceRemarke.getText().toString();
				if (null == deviceNameString
						|| TextUtils.isEmpty(deviceNameString)) {
					Toast.makeText(
							AddDeviceEditActivity.this,
							getResources().getString(
									R.string.input_device_name_toast),
							Toast.LENGTH_SHORT).show();
					return;
				}
				i.setClass(this, ChooseGroupActivity.class);
				Bundle data = new Bundle();
				data.putSerializable("cateitemList",
						(Serializable) deviceList);
				i.putExtras(data);
				i.putExtra("deviceid", deviceId);
				i.putExtra("devicename", deviceNameString);
				startActivity(i);
				// This screen closes at once, and ChooseGroupActivity takes over the rest of the
				// flow.
				this.finish();
				break;
			case R.id.title_left:
				finish();
				break;
			case R.id.title_right:
				// Does nothing until the group list has produced a default category.
				if(cateItem != null)
				{
					// Runs before the name check, so the flag is set even when an empty name makes
					// the code return early.
					setChangeGroup();
					deviceNameString = deviceRemarke.getText().toString();
					if (null == deviceNameString
							|| TextUtils.isEmpty(deviceNameString)) {
						Toast.makeText(
								AddDeviceEditActivity.this,
								getResources().getString(R.string.input_device_name_toast),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (null != loadingDialog) {
						loadingDialog.show();
					}
					// Starts the chain checkDevice → AVIABLE → AddEqupThread → 1008 →
					// sendDevice2Group → ADD_DEVICE_TO_GROUP_OK.
					checkDevice(deviceId);
				}

				break;
		}
	}

	private void sendDevice2Group() {
		// Needs all three values. If any is missing, nothing is sent and nothing is posted, so the
		// loading dialog stays open.
		if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(deviceNameString)
				&& cateItem != null) {
			String cateid = cateItem.getCateId();// 所属地
			String sessionId = SystemConstants.application.getPreference("sessionId")
					.toString();
			String ip = SystemConstants.application.getPreference("ip");
			final String url = ip + "/index.php?r=service/service/DeviceCate&"
					+ "session_id=" + sessionId + "&cate_id=" + cateid
					+ "&device_id=" + deviceId;
			final String passWord = SystemConstants.application.getPreference("passWord")
					.toString();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					HttpClient client = new DefaultHttpClient();
					try {
						HttpGet http = new HttpGet(url);
						HttpConnectionParams.setSoTimeout(client.getParams(),
								10000);
						HttpResponse response = client.execute(http);
						if (response.getStatusLine().getStatusCode() == 200) {
							String s = EntityUtils.toString(
									response.getEntity(), "UTF-8");
							String result = DESUtil.decryptDES(
									Base64.decode(s, 3),
									MD5Util.getMD5Encoding(passWord));
							SysApplication.logd("choosegroup==getGrouplist====" + "result==" + result);
							JSONObject ja = new JSONObject(result);
							JSONArray jarray = ja.optJSONArray("data");
							// Success here is a numeric 1 at data[0], unlike the group list, which
							// looks for a "success" string at index 1.
							if(jarray.getInt(0) == 1)
							{
								handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_OK);
							}
							else
							{
								handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
							}
						} else {
							handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
					} finally {
						client.getConnectionManager().shutdown();
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

	private String getRequestUrl(String ip, String session, String checkId)
			throws UnsupportedEncodingException {
		StringBuilder requestdate = new StringBuilder();
		requestdate.append(ip + "/index.php?r=service/service/getonedevice&");
		requestdate.append("session_id=" + session + "&");
		// Only the device id is URL-encoded, because it is user-supplied and may hold characters
		// that are not allowed in a query.
		String newdeviceid = URLEncoder.encode(checkId, "UTF-8");
		requestdate.append("device_id=" + newdeviceid);
		// the session id is left out of the log
		DebugUtil.d("--requestUrl--", ip + "/index.php?r=service/service/getonedevice&device_id=" + newdeviceid);
		return requestdate.toString();
	}

	/**
	 * 检查设备是否存在 或者 已有绑定
	 */
	private void checkDevice(final String checkId) {// 检查可用
		final String ip = SystemConstants.application.getPreference("ip");
		final String sessionId = SystemConstants.application.getPreference("sessionId")
				.toString();
		final String passWord = SystemConstants.application.getPreference("passWord")
				.toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				try {
					HttpGet httpGet = new HttpGet(getRequestUrl(ip, sessionId,
							checkId));
					HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
					HttpResponse response = client.execute(httpGet);
					DebugUtil.d("--responseCode--", String.valueOf(response
							.getStatusLine().getStatusCode()));
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(
								response.getEntity(), "UTF-8");
						// The body is compared as plain text before decryption, because a bare
						// "800" is not Base64 ciphertext.
						if (result.equals("800")) {
							Message m = new Message();
							m.what = 800;
							handler.sendMessage(m);
						} else {
							String datas = DESUtil.decryptDES(
									Base64.decode(result, 3),
									MD5Util.getMD5Encoding(passWord));
							DebugUtil.d("--addresult--", datas);
							System.out.println("testdeviceonline===" + datas);
							JSONArray array = new JSONObject(datas)
									.getJSONArray("data");
							// A four-element data array is an error reply. Code "64" at index 0
							// means no such device, and anything else counts as a failed check.
							if (array.length() == 4) {
								if (array.getString(0).equals("64")) {// 设备不存在
									Message m = new Message();
									m.what = NODEVICE;
									handler.sendMessage(m);
								} else {
									handler.sendEmptyMessage(CHECKFAILED);
								}
							} else {
								// Otherwise data[1][2] holds the bind state: for example, "1"
								// posts HASBIND, and "0" or any other value posts AVIABLE.
								if (array.getJSONArray(1).getString(2)
										.equals("1")) {
								/* 设备已经添加 */
									Message m = new Message();
									m.what = HASBIND;
									handler.sendMessage(m);
								} else {
								/* 设备没有 添加 */
									Message m = new Message();
									m.what = AVIABLE;
									handler.sendMessage(m);
								}
							}

						}
					} else {
						Message m = new Message();
						m.what = CHECKFAILED;
						handler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					m.what = CHECKFAILED;
					handler.sendMessage(m);
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

}
