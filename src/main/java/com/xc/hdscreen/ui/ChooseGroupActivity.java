/*
 * Lets the user pick a group (category) for one device, then either adds the device and assigns it
 * to that group or, in edit mode, moves it straight to the selected group. Each request runs on
 * its own background thread as an HTTP GET against the stored server address. The response is
 * Base64-decoded and DES-decrypted with the MD5 of the stored password, and the outcome is posted
 * as a message code to the activity's handler. The handler, on the UI thread, updates the shared
 * group list and the adapter's selected row, hides the progress dialog, shows toasts or dialogs,
 * and chains the next request. In add mode the chain is checkDevice, then AddEqupThread on
 * AVIABLE, then sendDevice2Group on 1008. A success reply returns "newgroupName" with result code
 * 1069 and finishes the activity.
 */
package com.xc.hdscreen.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.R;
import com.xc.hdscreen.Thread.AddEqupThread;
import com.xc.hdscreen.Thread.EqupDetailThread;
import com.xc.hdscreen.Thread.EqupListThread;
import com.xc.hdscreen.bean.CateItem;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.context.SysApplication;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.DESUtil;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.DialogUtil;
import com.xc.hdscreen.utils.MD5Util;
import com.xc.hdscreen.utils.ToastUtils;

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
 * Also acts as the click listener for the title's left and right buttons and for the add-group
 * row; onClick dispatches on the view id.
 */
public class ChooseGroupActivity extends Activity implements OnClickListener {

	/**
	 * String resource ids for the title's center and right texts, applied in initView.
	 */
	private final int TITLE_CENTER_TEXT = R.string.choose_group_s;
	private final int TITLE_RIGHT_TEXT = R.string.choose_group_send_s;

	private View titleView; //标题栏

	private ImageView titleLeft; //标题栏左边按钮
	private TextView titleCenter; //标题栏中间
	private TextView titleRight; //标题栏右边

	/**
	 * Read from the intent extra "group_edit_only", default false. When true, the right title
	 * button assigns the device directly without checking it, and a fetched group list triggers a
	 * device list reload so the device's current group can be preselected.
	 */
	private boolean editGroupOnly; //控制是否为分组编辑设备使用
	/**
	 * The adapter holds this same list object, so refreshes clear it and add to it in place rather
	 * than replacing it; getData is the only place that reassigns it, before the adapter exists.
	 */
	private List<CateItem> groupList = new ArrayList<CateItem>(); //分组列表数据list

	private RelativeLayout addNewGroupLayout; //添加分组按钮
	private ListView groupListView; //选择分组listview数据
	private DeviceListAdapter groupListAdapter; //选择分组列表适配器

	private Dialog addNewGroupDialog; //添加新分组的dialog
	/**
	 * Taken from the intent extra "deviceid"; used in the check URL, in AddEqupThread and in the
	 * DeviceCate URL, and sendDevice2Group does nothing while it is empty.
	 */
	private String deviceId = "";
	private String deviceName = ""; //设备名称
	/**
	 * Reused for several values: the name typed in the add dialog, a device's cateId in cases 200
	 * and 1014, and a group's cateName in edit mode; whatever it holds when case 201 runs is
	 * returned as "newgroupName".
	 */
	private String newGroupName = ""; //新的分组名称

	/**
	 * Cases 2000, 201 and 202 in the handler are written as literals, so these constants and those
	 * labels must change together.
	 */
	private final int ADD_GROUP_NAME_OK = 2000;
	private final int ADD_GROUP_NAME_ERROR = 404;
	private final int ADD_DEVICE_TO_GROUP_OK = 201;
	private final int ADD_DEVICE_TO_GROUP_ERROR = 405;
	private final int GET_GROUP_LIST_OK = 202;
	private final int GET_GROUP_LIST_ERROR = 406;
	/**
	 * Outcome codes posted by checkDevice: AVIABLE starts AddEqupThread, NODEVICE shows the
	 * not-exist dialog, HASBIND the already-bound dialog, and CHECKFAILED the server-error toast.
	 */
	private static final int AVIABLE = 1018;//设备有效，可以添加
	private static final int NODEVICE = 1016;
	private static final int CHECKFAILED = 1017;
	private static final int HASBIND = 1015;

	/**
	 * One shared progress dialog, shown when a request starts and dismissed by whichever handler
	 * case ends the flow.
	 */
	private ProgressDialog loadingDialog; //进度条

	/**
	 * Filled from the device list carried by messages 200 and 1014; the same list is also saved to
	 * the application under "equps".
	 */
	private List<EqupInfo> deviceList = new ArrayList<EqupInfo>(); //设备列表
	/**
	 * Bound to the looper of the thread that builds the activity, so worker threads can post here
	 * and every list, adapter and dialog change runs on that thread.
	 */
	private Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//根据ID获取设备详情成功
			case 200:
				// msg.obj is treated as a List<EqupInfo>. The code finds the entry whose equpId
				// matches deviceId and then selects the group row whose cateId equals its cateId.
				// Example: device "A" has cateId "3" and the groups are [cateId "1", cateId "3"],
				// so row 1 gets the check mark. If no device matches, newGroupName keeps its
				// previous value.
				deviceList.clear();
				SysApplication app = (SysApplication) SystemConstants.application;
				app.saveBusinessDate("equps", (List<EqupInfo>) msg.obj);
				deviceList.addAll((List<EqupInfo>) msg.obj);
				int i;
				for (i = 0; i < deviceList.size(); i++) {
					if (deviceId.equals(deviceList.get(i).getEqupId())) {
						newGroupName = deviceList.get(i).getCateId();
						break;
					}
				}
				// Without a break, the last matching group wins here; case 1014 stops at the first
				// match.
				for (i = 0; i < groupList.size(); i++) {
					if (newGroupName.equals(groupList.get(i).cateId)) {
						groupListAdapter.setChoosePosition(i);
					}

				}
				//更新列表
				groupListAdapter.notifyDataSetChanged();
				//隐藏进度条
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			// Same handling as case 200, except that the group search stops at the first matching
			// cateId.
			case 1014:
				deviceList.clear();
				SysApplication app2 = (SysApplication) SystemConstants.application;
				app2.saveBusinessDate("equps", (List<EqupInfo>) msg.obj);
				deviceList.addAll((List<EqupInfo>) msg.obj);
				for (i = 0; i < deviceList.size(); i++) {
					if (deviceId.equals(deviceList.get(i).getEqupId())) {
						newGroupName = deviceList.get(i).getCateId();
						break;
					}
				}
				for (i = 0; i < groupList.size(); i++) {
					if (newGroupName.equals(groupList.get(i).cateId)) {
						groupListAdapter.setChoosePosition(i);
						break;
					}


				}
				//更新列表
				groupListAdapter.notifyDataSetChanged();
				//隐藏进度条
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			// A group was created. The code reloads the list, which reshows the progress dialog,
			// and sets the "can" and "candevicelist" flags in the "canupdate" preferences. The add
			// dialog closes only here, so after a failed creation it stays open for another try.
			case 2000:
				getGroupList();
				SharedPreferences pref5 = getSharedPreferences("canupdate", MODE_PRIVATE);
				Editor editor5 = pref5.edit();
				editor5.putBoolean("can", true);
				editor5.putBoolean("candevicelist", true);
				editor5.commit();
				addNewGroupDialog.dismiss();
				break;
			// The device was assigned. The code sets the same two "canupdate" flags, returns
			// newGroupName to the caller with result code 1069, and closes the screen.
			case 201:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ToastUtils.showToast(ChooseGroupActivity.this, getResources().getString(R.string.addsucc),
						Toast.LENGTH_SHORT);
				SharedPreferences pref6 = getSharedPreferences("canupdate", MODE_PRIVATE);
				Editor editor6 = pref6.edit();
				editor6.putBoolean("can", true);
				editor6.putBoolean("candevicelist", true);
				editor6.commit();
				Intent i1 = new Intent();
				i1.putExtra("newgroupName", newGroupName);
				setResult(1069, i1);
				finish();
				break;
			// Sent by getGroupList after the list has been replaced. In edit mode the progress
			// dialog stays up while EqupListThread runs and is left for a later message to
			// dismiss; otherwise it is hidden here.
			case 202:
				SystemConstants.application.saveBusinessDate("CateList", groupList);

				if (editGroupOnly) {
					Thread deviceListThread = new Thread(new EqupListThread(handler));
					deviceListThread.start();
				} else {
					//隐藏进度条
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					groupListAdapter.notifyDataSetChanged();
				}
				break;
			//按照类别添加分组失败
			case ADD_GROUP_NAME_ERROR:
				//隐藏进度条
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			//将设备添加到分组失败
			case ADD_DEVICE_TO_GROUP_ERROR:
				//隐藏进度条
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ToastUtils.showToast(ChooseGroupActivity.this,
						getResources().getString(R.string.add_group_error), Toast.LENGTH_SHORT);
				break;
			//获取分组列表失败
			case GET_GROUP_LIST_ERROR:
			// 800 is also what checkDevice posts when the raw body is exactly "800"; both only
			// hide the progress dialog, with no message to the user.
			case 800:
				//隐藏进度条
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			//网络链接超时异常
			case 1001:
				//关闭进度条
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ToastUtils.showToast(ChooseGroupActivity.this, getResources().getString(R.string.connError),
						Toast.LENGTH_SHORT);
				break;
			//服务器异常
			case 500:
				//关闭进度条
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ToastUtils.showToast(ChooseGroupActivity.this, getResources().getString(R.string.serverWrong),
						Toast.LENGTH_SHORT);
				break;
			// msg.obj is parsed as a device count (Integer.parseInt throws on non-numeric text)
			// and stored as "allDevice". A count of zero stops here. Any other count starts
			// EqupDetailThread from offset 0 for all deviceCount entries; both branches build the
			// same request.
			case 1005:
				//关闭进度条
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				int deviceCount = Integer.parseInt(msg.obj.toString());
				SysApplication sys1 = (SysApplication) SystemConstants.application;
				sys1.savePreference("allDevice", String.valueOf(deviceCount));
				if (deviceCount == 0) { //没有设备

				} else {
					if (deviceCount > 10) { //大于十的情况
						Thread equpListThread = new Thread(new EqupDetailThread(sys1.getPreference("ip"),
								sys1.getPreference("sessionId"),
								sys1.getPreference("passWord").toString(), 0, deviceCount, handler));
						equpListThread.start();
					} else { //获取设备列表，大于0的情况
						Thread equpListThread = new Thread(new EqupDetailThread(sys1.getPreference("ip"),
								sys1.getPreference("sessionId"),
								sys1.getPreference("passWord").toString(), 0, deviceCount, handler));
						equpListThread.start();
					}
				}
				break;
			// NODEVICE and 1006 share the same "does not exist" dialog.
			case NODEVICE:
			case 1006:
				//关闭进度条
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String bindfail8 = getResources().getString(R.string.bindFaile);
				String bindmsg8 = getResources().getString(R.string.notexist);
				String confirm8 = getResources().getString(R.string.positive);
				DialogUtil.showDialogWithPositivBnt(bindfail8, bindmsg8, confirm8, ChooseGroupActivity.this);
				break;
			// 1007 and HASBIND show the identical already-bound dialog.
			case 1007://已经绑定
				//关闭进度条
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String bindfail7 = getResources().getString(R.string.bindFaile);
				String bindmsg7 = getResources().getString(R.string.devicehasbind);
				String confirm7 = getResources().getString(R.string.positive);
				DialogUtil.showDialogWithPositivBnt(bindfail7, bindmsg7, confirm7, ChooseGroupActivity.this);
				break;
			case 1009:
				//关闭进度条
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String bindfail9 = getResources().getString(R.string.bindFaile);
				String bindmsg9 = getResources().getString(R.string.dberror);
				String confirm9 = getResources().getString(R.string.positive);
				DialogUtil.showDialogWithPositivBnt(bindfail9, bindmsg9, confirm9, ChooseGroupActivity.this);
				break;
			case HASBIND://已经绑定
				//关闭进度条
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String bindfail = getResources().getString(R.string.bindFaile);
				String bindmsg = getResources().getString(R.string.devicehasbind);
				String confirm = getResources().getString(R.string.positive);
				DialogUtil.showDialogWithPositivBnt(bindfail, bindmsg, confirm, ChooseGroupActivity.this);
				break;
			case CHECKFAILED://服务器出错
				//关闭进度条
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ToastUtils.showToast(ChooseGroupActivity.this, getResources().getString(R.string.serverWrong),
						Toast.LENGTH_SHORT);
				break;
			// Continues the add flow by assigning the device to the currently selected group.
			case 1008:
				sendDevice2Group();
				break;
			// The device passed the check, so AddEqupThread is started with the server address,
			// device id, session and name; its reply comes back through this handler.
			case AVIABLE:
				SysApplication sys = (SysApplication) SystemConstants.application;
				String ip1 = sys.getPreference("ip");
				String sessionId1 = sys.getPreference("sessionId").toString();
				Thread addThread = new Thread(new AddEqupThread(ip1, deviceId, handler, sessionId1, deviceName));
				addThread.start();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_group_layout);
		// getData must run first because it creates the adapter that initView attaches. When
		// getData has to fetch groups, loadingDialog is still null, so that first load shows no
		// progress dialog.
		getData();
		initView();
	}

	private void getData() {
		Intent intent = getIntent();
		editGroupOnly = intent.getBooleanExtra("group_edit_only", false);
		deviceId = intent.getStringExtra("deviceid");
		deviceName = intent.getStringExtra("devicename");
		// Assumes the intent carries extras. A missing or empty "cateitemList" falls back to an
		// empty list plus a server fetch that fills it later.
		groupList = (List<CateItem>) intent.getExtras().getSerializable("cateitemList");
		if (groupList != null && !groupList.isEmpty()) {
			groupListAdapter = new DeviceListAdapter(this, groupList);
		} else {
			groupList = new ArrayList<CateItem>();
			groupListAdapter = new DeviceListAdapter(this, groupList);
			getGroupList();
		}
	}

	private void initView() {
		titleView = findViewById(R.id.choose_title_edit);
		titleLeft = (ImageView) titleView.findViewById(R.id.title_left);
		titleCenter = (TextView) titleView.findViewById(R.id.title_center);
		titleRight = (TextView) titleView.findViewById(R.id.title_right);

		//标题栏左边按钮显示并设置监听
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setOnClickListener(this);

		//标题栏中间文字设定
		titleCenter.setText(TITLE_CENTER_TEXT);

		//标题栏右边按钮显示并设置监听
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText(TITLE_RIGHT_TEXT);
		titleRight.setOnClickListener(this);

		addNewGroupLayout = (RelativeLayout) findViewById(R.id.put_new_group);
		addNewGroupLayout.setOnClickListener(this);

		groupListView = (ListView) findViewById(R.id.device_list);
		// getData always creates the adapter on both paths, so this check only guards the attach.
		if (groupListAdapter != null) {
			groupListView.setAdapter(groupListAdapter);
		}

		//初始化添加分组的dialog
		addNewGroupDialog = getDialog();

		loadingDialog = getProgressDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			//返回上一页
			this.finish();
			break;
		// Shows the progress dialog first; each branch below hides it, directly or through the
		// handler.
		case R.id.title_right:
			if (loadingDialog != null) {
				loadingDialog.show();
			}
			if (editGroupOnly) {
				// With no groups loaded there is nothing to assign, so the button just hides the
				// dialog again.
				if (groupListAdapter == null || groupList.isEmpty()) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} else {
					// The selection defaults to row 0, so without a tap the first group is used.
					newGroupName = groupList.get(groupListAdapter.getChoosePosition()).cateName;
					sendDevice2Group();
				}
			} else {
				send();
			}
			break;
		case R.id.put_new_group:
			if (addNewGroupDialog != null) {
				addNewGroupDialog.show();
			}
			break;
		}
	}

	private ProgressDialog getProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(ChooseGroupActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	private void send() {
		//先查验设备ID，确认有效
		checkDevice(deviceId);
	}

	private String getRequestUrl(String ip, String sessionId, String checkId) throws UnsupportedEncodingException {
		StringBuilder requestdate = new StringBuilder(ip + "/index.php?r=service/service/getonedevice&");
		requestdate.append("session_id=" + sessionId + "&");
		requestdate.append("device_id=" + URLEncoder.encode(checkId, "UTF-8"));
		return requestdate.toString();
	}

	/**
	 * Every outcome becomes one message to the handler: 800, NODEVICE, CHECKFAILED, HASBIND or
	 * AVIABLE. A non-200 status or any exception, including bad Base64, a decrypt failure or a
	 * missing JSON key, maps to CHECKFAILED.
	 */
	private void checkDevice(final String checkId) {
		final SysApplication sys = (SysApplication) SystemConstants.application;
		final String ip = sys.getPreference("ip");
		final String sessionId = sys.getPreference("sessionId").toString();
		final String passWord = sys.getPreference("passWord").toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				try {
					HttpGet http = new HttpGet(getRequestUrl(ip, sessionId, checkId));

					// Sets a 10 second read timeout on this client; the same value is used by
					// every request in this class.
					HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
					HttpResponse response = client.execute(http);
					DebugUtil.d(
							"--responseCode--",
							new StringBuilder(String.valueOf(response.getStatusLine().getStatusCode())).toString());
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");
						// The raw body is compared before decrypting, so a plain "800" reply never
						// reaches the decoder.
						if (result.equals("800")) {
							Message msg = new Message();
							msg.what = 800;
							handler.sendMessage(msg);
						} else {
							// The body is Base64 without padding or line wraps; the DES key comes
							// from the MD5 of the stored password.
							String datas = DESUtil.decryptDES(Base64.decode(result, Base64.NO_PADDING | Base64.NO_WRAP),
									MD5Util.getMD5Encoding(passWord));
							DebugUtil.d("--addresult--", datas);
							System.out.println("testdeviceonline===" + datas);
							JSONObject allData = new JSONObject(datas);
							JSONArray data = allData.getJSONArray("data");
							// A four-element "data" array is the failure shape; its first field
							// "64" selects NODEVICE, and any other value selects CHECKFAILED.
							if (data.length() == 4) { //无设备
								String code = data.getString(0);
								if (code.equals("64")) {
									Message msg = new Message();
									msg.what = NODEVICE;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = CHECKFAILED;
									handler.sendMessage(msg);
								}
							} else {
								// Otherwise data[1] must be an array whose third field is the bind
								// state; "1" means already bound, and anything else allows the
								// add.
								String bindState = data.getJSONArray(1).getString(2);

								if (bindState.equals("1")) { //已经绑定
									Message msg = new Message();
									msg.what = HASBIND;
									handler.sendMessage(msg);
								} else { //验证通过
									Message msg = new Message();
									msg.what = AVIABLE;//可以添加
									handler.sendMessage(msg);
								}
							}
						}
					} else { //系统异常，返回失败重试
						Message msg = new Message();
						msg.what = CHECKFAILED;
						handler.sendMessage(msg);
					}
				} catch (Exception e) { //系统异常，返回失败重试
					e.printStackTrace();

					Message msg = new Message();
					msg.what = CHECKFAILED;
					handler.sendMessage(msg);
				} finally {
					// Runs on success and on failure, so each request shuts down its own client.
					client.getConnectionManager().shutdown();
				}
			}
		}).start();

	}

	/**
	 * Both the adapter and a non-empty deviceId are required; without them no request and no
	 * message is sent, so the progress dialog stays up.
	 */
	private void sendDevice2Group() {

		if (groupListAdapter == null || TextUtils.isEmpty(deviceId)) {
			return;
		}

		//获取被选中的分组ID
		String cateid = groupList.get(groupListAdapter.getChoosePosition()).cateId;
		//将设备分组的接口：
		String sessionId = SystemConstants.application.getPreference("sessionId").toString();
		// cate_id and device_id are appended without URL encoding.
		String url = SystemConstants.application.getPreference("ip")
				+ "/index.php?r=service/service/DeviceCate&session_id=" + sessionId + "&cate_id=" + cateid
				+ "&device_id=" + deviceId;
		final String passWord = SystemConstants.application.getPreference("passWord").toString();
		final String testurl = url;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				HttpClient client = new DefaultHttpClient();
				try {
					HttpGet http = new HttpGet(testurl);

					HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
					HttpResponse response = client.execute(http);

					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");

						result = DESUtil.decryptDES(Base64.decode(result, Base64.NO_PADDING | Base64.NO_WRAP),
								MD5Util.getMD5Encoding(passWord));
						SysApplication.logd("choosegroup==getGrouplist====result==" + result);

						JSONObject allData = new JSONObject(result);
						// optJSONArray yields null when "data" is absent; getInt then throws, and
						// the catch reports ADD_DEVICE_TO_GROUP_ERROR.
						JSONArray data = allData.optJSONArray("data");

						// Only a first element equal to 1 counts as success; any other value, or a
						// non-200 status, is reported as an error.
						if (data.getInt(0) == 1) { //成功
							handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_OK);
						} else { //失败
							handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
						}
					} else { //失败
						handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					//返回失败
					handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);

				} finally {
					client.getConnectionManager().shutdown();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * Blank names are ignored. The name is URL-encoded as UTF-8 and sent to the Category endpoint
	 * as cate_name; if encoding throws, the raw name is used.
	 */
	private void putNewGroup(String group_name) {
		if (group_name == null || TextUtils.isEmpty(group_name)) {
			return;
		}
		//显示进度条
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		String sessionId = SystemConstants.application.getPreference("sessionId").toString();
		try {
			group_name = URLEncoder.encode(group_name, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = SystemConstants.application.getPreference("ip") + "/index.php?r=service/service/Category&session_id="
				+ sessionId + "&cate_name=" + group_name;
		final String passWord = SystemConstants.application.getPreference("passWord").toString();
		final String testurl = url;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				HttpClient client = new DefaultHttpClient();
				try {
					HttpGet http = new HttpGet(testurl);

					HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
					HttpResponse response = client.execute(http);

					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");

						result = DESUtil.decryptDES(Base64.decode(result, Base64.NO_PADDING | Base64.NO_WRAP),
								MD5Util.getMD5Encoding(passWord));
						SysApplication.logd("getGrouplist====result==" + result);

						JSONObject allData = new JSONObject(result);
						JSONArray data = allData.optJSONArray("data");

						// Waits one second before reporting success; the handler then reloads the
						// group list.
						if (data.getInt(0) == 1) { //成功
							Thread.sleep(1000);
							handler.sendEmptyMessage(ADD_GROUP_NAME_OK);
						} else { //失败
							handler.sendEmptyMessage(ADD_GROUP_NAME_ERROR);
						}
					} else { //失败
						handler.sendEmptyMessage(ADD_GROUP_NAME_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					//返回失败
					handler.sendEmptyMessage(ADD_GROUP_NAME_ERROR);

				} finally {
					client.getConnectionManager().shutdown();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Calls the same Category endpoint without cate_name to read all groups. Success means data[1]
	 * contains "success". data[2] is an array of objects whose cate_id and cate_name become
	 * CateItems, and a missing key becomes an empty string through optString.
	 */
	public void getGroupList() {
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		String sessionId = SystemConstants.application.getPreference("sessionId").toString();
		String url = SystemConstants.application.getPreference("ip") + "/index.php?r=service/service/Category&session_id="
				+ sessionId;
		final String passWord = SystemConstants.application.getPreference("passWord").toString();
		final String testurl = url;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				HttpClient client = new DefaultHttpClient();
				try {
					HttpGet http = new HttpGet(testurl);

					HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
					HttpResponse response = client.execute(http);

					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");

						result = DESUtil.decryptDES(Base64.decode(result, Base64.NO_PADDING | Base64.NO_WRAP),
								MD5Util.getMD5Encoding(passWord));
						SysApplication.logd("getGrouplist====result==" + result);

						JSONObject allData = new JSONObject(result);
						JSONArray jarray = allData.optJSONArray("data");
						if (jarray.getString(1).indexOf("success") != -1) { //成功
							JSONArray ra = jarray.getJSONArray(2);
							final List<CateItem> items = new ArrayList<CateItem>();
							for (int i = 0; i < ra.length(); i++) {
								JSONObject item = ra.getJSONObject(i);
								CateItem cate = new CateItem();
								cate.cateId = item.optString("cate_id");
								cate.cateName = item.optString("cate_name");
								items.add(cate);
							}
							// The new items are built on the worker thread but swapped into the
							// shared list on the handler thread, so the adapter never sees the
							// list change off the UI thread; GET_GROUP_LIST_OK is sent only after
							// the swap.
							handler.post(new Runnable() {
								@Override
								public void run() {
									groupList.clear();
									groupList.addAll(items);
									groupListAdapter.notifyDataSetChanged();
									handler.sendEmptyMessage(GET_GROUP_LIST_OK);
								}
							});
						} else { //失败
							handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
						}
					} else { //失败
						handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					//返回失败
					handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
				} finally {
					client.getConnectionManager().shutdown();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	//适配器
	private class DeviceListAdapter extends BaseAdapter {
		/**
		 * Refers to the activity's group list, so clear/addAll there followed by a notify shows
		 * the new rows.
		 */
		private List<CateItem> groupList;
		private Context context;
		/**
		 * Index of the single selected row, default 0. Row taps and setChoosePosition change it;
		 * the index is not checked against the list size.
		 */
		private int IMG_SHOW_POSITION = 0;

		public DeviceListAdapter(Context context, List<CateItem> groupList) {
			this.context = context;
			this.groupList = groupList;
		}

		/**
		 * Negative positions are ignored, so the previous selection stays.
		 */
		public void setChoosePosition(int position) {
			if (position >= 0) {
				IMG_SHOW_POSITION = position;
			}
		}

		public int getChoosePosition() {
			return IMG_SHOW_POSITION;
		}

		@Override
		public int getCount() {
			return groupList == null ? 0 : groupList.size();
		}

		@Override
		public Object getItem(int position) {
			return groupList == null ? null : groupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through ViewHolder tags. Only the row at IMG_SHOW_POSITION shows the
		 * check image, and if groupList were null it would return null, although getCount then
		 * reports 0 rows.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			if (groupList != null) {
				ViewHolder viewHolder = null;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = View.inflate(context, R.layout.device_group_listview_item, null);
					viewHolder.viewItem = (RelativeLayout) convertView.findViewById(R.id.item_layout);
					viewHolder.groupName = (TextView) convertView.findViewById(R.id.group_name);
					viewHolder.choiceImg = (ImageView) convertView.findViewById(R.id.choice_img);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.groupName.setText(groupList.get(position).cateName);
				//初始化图片显示条件
				if (IMG_SHOW_POSITION == position) {
					viewHolder.choiceImg.setVisibility(View.VISIBLE);
				} else {
					viewHolder.choiceImg.setVisibility(View.GONE);
				}
				//对图片的显示条件进行监听
				viewHolder.viewItem.setOnClickListener(new OnClickListener() {
					// A tap moves the selection and invalidates the list so every row redraws with
					// the new check state.
					@Override
					public void onClick(View v) {
						IMG_SHOW_POSITION = position;
						notifyDataSetInvalidated();
					}
				});
				view = convertView;
			}
			return view;
		}

	}

	//对控件的初始化
	private class ViewHolder {
		/**
		 * Cached child views of one row, stored as the row view's tag.
		 */
		public RelativeLayout viewItem;
		public TextView groupName;
		public ImageView choiceImg;
	}

	//自定义dialog的显示
	private Dialog getDialog() {
		// Builds the add-group dialog once. The dialog cannot be dismissed by an outside touch;
		// Cancel closes it, and a successful creation closes it through case 2000.
		View v = View.inflate(this, R.layout.add_group_dialog_layout, null);
		final EditText newGroupNameEdt = (EditText) v.findViewById(R.id.dialog_edt);
		TextView cancelButton = (TextView) v.findViewById(R.id.cancel_button);
		TextView yesButton = (TextView) v.findViewById(R.id.yes_button);
		((TextView) v.findViewById(R.id.dialog_top)).setText(R.string.add_group_dialog);

		final Dialog dialog = new Dialog(this, R.style.dialog_notitle);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);

		//取消按钮
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//添加按钮
		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text overwrites newGroupName. A non-empty name is sent and the field
				// cleared; an empty one only shows a toast and leaves the dialog open.
				newGroupName = newGroupNameEdt.getText().toString().trim();
				if (!TextUtils.isEmpty(newGroupName)) {
					putNewGroup(newGroupName);
					newGroupNameEdt.setText("");
				} else {
					Toast.makeText(ChooseGroupActivity.this,
							getResources().getString(R.string.please_input_group_name), Toast.LENGTH_SHORT).show();
				}
			}
		});

		return dialog;
	}

}
