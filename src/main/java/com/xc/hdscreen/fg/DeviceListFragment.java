/*
 * Shows the user's devices grouped by category in an expandable list, loads that data from the
 * server and launches a viewer when a device is tapped. Background threads post results to the
 * main-thread handler, using the message codes below. Each handler case updates the shared
 * groupList and deviceList, rebuilds the adapter and dismisses the loading dialog. Data loads in a
 * fixed order: getGroupList fetches categories first, and the GET_GROUP_LIST_OK case then starts
 * EqupListThread. Device lists arrive as messages 200 or 1014. Tapping a child first checks the
 * native P2P status and re-runs AppInit if it is negative.
 */
package com.xc.hdscreen.fg;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tonicartos.widget.stickygridheaders.OnLineComparator;
import com.xc.hdscreen.R;
import com.xc.hdscreen.Thread.EqupDetailThread;
import com.xc.hdscreen.Thread.EqupListThread;
import com.xc.hdscreen.adapter.DeviceListAdapter;
import com.xc.hdscreen.bean.CateItem;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.context.SysApplication;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.ui.CaptureActivity;
import com.xc.hdscreen.ui.GroupManagerActivity;
import com.xc.hdscreen.ui.LocalScreenMuiltActivity;
import com.xc.hdscreen.ui.MuiltWindowActivity;
import com.xc.hdscreen.ui.SearchActivity;
import com.xc.hdscreen.ui.SingleWinVideoActivity;
import com.xc.hdscreen.utils.DESUtil;
import com.xc.hdscreen.utils.MD5Util;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceListFragment extends BaseFragment implements OnClickListener{
	private View mainView;
	private LinearLayout emptyView;
	private ExpandableListView listView;//可展开列表
	
	private LinearLayout searchImg;
	private Button addDevice;
	private View searchViewHeader;
	private TextView titleCenter;//标题
	private View titleView;
	private DeviceListAdapter adapter;
	/**
	 * Position of the last group the user expanded. -1 means none yet, and onResume re-expands
	 * this group when it is not -1.
	 */
	private int index = -1;
	private final int TITLE_CENTER_TEXT = R.string.my_device;
	/**
	 * APPINITAGAIN and APPINITFAILURE are message codes that the AppInit thread posts when
	 * JniAppInit returns -1 or -2.
	 */
	private static final int APPINITAGAIN = 0x898;
	private static final int APPINITFAILURE = 0x899;
	/**
	 * Holds the categories. It is only cleared and refilled, never reassigned, so it stays the
	 * ArrayList created here and can be passed as Serializable in an Intent.
	 */
	private List<CateItem> groupList = new ArrayList<CateItem>() ;
	private final int GET_GROUP_LIST_OK = 202;
	private final int GET_GROUP_LIST_ERROR = 406;
	private ProgressDialog loadingDialog;
	private List<EqupInfo> deviceList = new ArrayList<EqupInfo>();
	private Dialog editGroupDialog;
	private final int EDIT_GROUP_NAME_OK = 303;
	private final int EDIT_GROUP_NAME_ERROR = 304;
	/**
	 * Each flag allows one retry per fragment instance. Both are set to true before or after the
	 * retry and are never cleared here, so a second -1 or -2 result is ignored.
	 */
	private boolean ifInitAgain = false;
	private boolean edtRequestFocus = false;
	private boolean ifInitFailureAgain = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment.
	 * Worker threads post to it so that list, adapter and dialog changes run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 1005 carries the total device count as text in msg.obj. The text must parse
			// as an int, or parseInt throws inside handleMessage.
			case 1005:
				int allDeviceCount = Integer.parseInt(msg.obj.toString());
				SystemConstants.application.savePreference("allDevice",
						String.valueOf(allDeviceCount));
				// With zero devices no detail request is made, so the loading dialog must be
				// dismissed here or it would stay on screen.
				if(allDeviceCount == 0 ){
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}else{
					if(allDeviceCount <= 10){
						// Starts EqupDetailThread for the range 0 to allDeviceCount with the saved
						// ip, sessionId and passWord, replying to this handler. passWord must be
						// non-null because toString() is called on it.
						new Thread(new EqupDetailThread(SystemConstants.application.getPreference("ip"),
													    SystemConstants.application.getPreference("sessionId"),
													    SystemConstants.application.getPreference("passWord").toString(), 
													    0, 
													    allDeviceCount,
													    handler
											)).start();
					}else{
						new Thread(new EqupDetailThread(SystemConstants.application.getPreference("ip"),
												        SystemConstants.application.getPreference("sessionId"),
												        SystemConstants.application.getPreference("passWord").toString(), 
												        0, 
												        allDeviceCount,
												        handler
											)).start();
					}
				}
				
				break;

			// Connection failure: dismisses the loading dialog and shows the connError toast.
			case 1001:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					System.out.println("dialog======2");
				}
				ToastUtils.showToast(getActivity(), getActivity()
						.getResources().getString(R.string.connError), 0);
				break;

			// Receives a List<EqupInfo>, caches it as "equps", replaces deviceList, sorts it with
			// OnLineComparator and builds a new adapter.
			case 200:
				deviceList.clear();
				SystemConstants.application.saveBusinessDate("equps", (List<EqupInfo>) msg.obj);
				deviceList.addAll((List<EqupInfo>) msg.obj);
				Collections.sort(deviceList, new OnLineComparator());
				adapter = new DeviceListAdapter(getActivity(), groupList,
						deviceList);
				listView.setAdapter(adapter);
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					System.out.println("dialog======1"+"#####size==="+deviceList.size()+"*****groupsize==="+groupList.size());
				}
				// give each device the name of its group
				for (int i = 0; i < groupList.size(); i++) {
					CateItem it = groupList.get(i);
					// Matches devices to groups by cate id. getCateId() must not be null, because
					// equals is called on it.
					for (EqupInfo e : deviceList) {
						if (e.getCateId().equals(it.cateId)) {
							e.setCateName(it.cateName);
						}
					}
				}
				break;

			// Same handling as 200, except that devices are not given their group names.
			case 1014:
				deviceList.clear();
				SystemConstants.application.saveBusinessDate("equps", (List<EqupInfo>) msg.obj);
				deviceList.addAll((List<EqupInfo>) msg.obj);
				Collections.sort(deviceList, new OnLineComparator());
				adapter = new DeviceListAdapter(getActivity(), groupList,
						deviceList);
				listView.setAdapter(adapter);
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					System.out.println("dialog======0"+"#####size==="+deviceList.size()+"*****groupsize==="+groupList.size());
				}
				break;

			// Server error: same dismissal as the connection error, but with the serverWrong
			// toast.
			case 500:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					System.out.println("dialog======3");
				}
				ToastUtils.showToast(getActivity(), getActivity()
						.getResources().getString(R.string.serverWrong), 0);
				break;
			// Replaces the groups in place and refreshes any existing adapter. The device list is
			// then requested, so devices always load after their groups.
			case GET_GROUP_LIST_OK:
				groupList.clear();
				groupList.addAll((List<CateItem>) msg.obj);
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				SystemConstants.application.saveBusinessDate("CateList", groupList);
				new Thread(new EqupListThread(handler)).start();
				break;
				
			// Native init returned -1: exits the native app layer and retries once against
			// subp2pdomain.
			case APPINITAGAIN:
				if(!ifInitAgain){
					NativeMediaPlayer.JniAppExit();
					AppInit(SystemConstants.subp2pdomain);
					
					ifInitAgain = true;
				}
				
				break;
			// Native init returned -2: retries once against p2pdomain, without calling JniAppExit
			// first.
			case APPINITFAILURE:
				if(!ifInitFailureAgain){
					ifInitFailureAgain = true;
					AppInit(SystemConstants.p2pdomain);
				}
				break;
			// Rename succeeded: closes the edit dialog and reloads the groups. That chain also
			// reloads the devices.
			case EDIT_GROUP_NAME_OK:
				if(editGroupDialog != null && editGroupDialog.isShowing()){
					editGroupDialog.dismiss();
				}
				Toast.makeText(getActivity(), 
						getActivity().getResources().getString(R.string.edit_group_ok), 
						Toast.LENGTH_SHORT).show();
				
				getGroupList();
				break;
			case GET_GROUP_LIST_ERROR:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					System.out.println("dialog======4");
				}
				break;
			// Rename failed: closes both dialogs. Unlike the success path, it does not reload, so
			// the local name typed by the user remains in groupList.
			case EDIT_GROUP_NAME_ERROR:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if(editGroupDialog != null && editGroupDialog.isShowing()){
					editGroupDialog.dismiss();
				}
				Toast.makeText(getActivity(), 
						getActivity().getResources().getString(R.string.edit_group_error), 
						Toast.LENGTH_SHORT).show();
				break;
				default:
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		initView(inflater);
		// The progress dialog is created after initView. onResume can show it before any request
		// finishes.
		loadingDialog = getProgressDialog();
		return mainView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The "candevicelist" flag in the "canupdate" preferences forces a full reload. It is
		// reset to false after the reload starts, so it takes effect only on the next resume.
		SharedPreferences sp = getActivity().getSharedPreferences("canupdate", Context.MODE_PRIVATE); 
		boolean canupdate = sp.getBoolean("candevicelist", false);
		if(canupdate){
			if (loadingDialog != null) {
				loadingDialog.show();
			}
			getGroupList();
			Editor e = sp.edit();
			e.putBoolean("candevicelist", false);
			e.commit();
		}else{
			// If groups are already loaded, the adapter is rebuilt from the cached lists without a
			// network call. An empty group list triggers a reload instead.
			if(groupList != null && groupList.size() > 0){
				adapter = new DeviceListAdapter(getActivity(), groupList, deviceList);
				listView.setAdapter(adapter);
			}else{
				if (loadingDialog != null) {
					loadingDialog.show();
				}
				getGroupList();
			}
			// Restores the group that was last expanded. Expanding it calls onGroupExpand again,
			// which collapses it if it has no children.
			if(index != -1){
				if(!listView.isGroupExpanded(index)){
					listView.expandGroup(index);
				}
				
			}
			
		}
		
	}

	private void initView(LayoutInflater inflater) {
		// Inflated with a null parent, so the layout's root layout parameters are not applied.
		mainView = inflater.inflate(R.layout.device_list_layout, null);
		titleView = mainView.findViewById(R.id.devlist_title_edit);
		titleCenter = (TextView) titleView.findViewById(R.id.title_center);
		titleCenter.setText(TITLE_CENTER_TEXT);
		searchViewHeader = View.inflate(getActivity(), R.layout.device_listview_header_layout, null);
		searchImg = (LinearLayout) searchViewHeader.findViewById(R.id.search_ic);	
		
		searchImg.setOnClickListener(this);
		emptyView = (LinearLayout) mainView.findViewById(R.id.empty_view);
		addDevice = (Button) mainView.findViewById(R.id.settingAdd);
		addDevice.setOnClickListener(this);
		listView = (ExpandableListView) mainView.findViewById(R.id.dev_listview);
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);
		
		// The search bar is added as a list header. The header is a flat list row and sits above
		// the first group.
		listView.addHeaderView(searchViewHeader);
		listView.setEmptyView(emptyView);
		listView.setOnGroupExpandListener(new OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// Records the expanded group in index. A group with no children is collapsed right
				// away, but index still points at it.
				if(listView.isGroupExpanded(groupPosition)){
					index = groupPosition;
					if (adapter.getChildrenCount(groupPosition) == 0) {
						listView.collapseGroup(groupPosition);
					}
				}
			}
		});
		
		listView.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				boolean rs = false;
				// A negative P2P status means the native layer is not ready: the user sees sdkinit
				// and init is started in the background. Nothing opens on this tap.
				int state = NativeMediaPlayer.JniP2pStatue();
				if (state<0) {
					ToastUtils.showToast(getActivity(), getResources().getString(R.string.sdkinit), 0);
					AppInit(SystemConstants.p2pdomain);
				} else {
					EqupInfo itemDev = (EqupInfo) adapter.getChild(groupPosition, childPosition);
					if (itemDev != null) {
						// Only devices whose online flag is the string "1" open a viewer. Any
						// other value shows the deviceNoOnline toast.
						if (itemDev.getIfOnLine().equals("1")) {
							// The model string must be numeric. Models below 2001 open the
							// single-window viewer, and 2001 and above use a multi-window viewer
							// chosen by firmware version. For example, model "2005" with version
							// "version_1.2.15" opens LocalScreenMuiltActivity.
							int type = Integer.parseInt(itemDev.getEquoModle());
							if (type < 2001) {
								Intent i = new Intent(getActivity(), SingleWinVideoActivity.class);
								i.putExtra("deviceId", ((EqupInfo) adapter.getChild(groupPosition, childPosition)).getEqupId());
								i.putExtra("deviceName", ((EqupInfo) adapter.getChild(groupPosition, childPosition)).getDeviceName());
								i.putExtra("deviceIp", itemDev.getDeviceConnectServer());
								i.putExtra("deviceVersion", itemDev.getSysVersion());
								startActivity(i);
							} else if (type > 2000) {
								if(checkDeviceVersion(itemDev)){// 新版本
									Intent i = new Intent(getActivity(), LocalScreenMuiltActivity.class);
									i.putExtra("deviceName", ((EqupInfo) adapter.getChild(groupPosition, childPosition))
											.getDeviceName());
									i.putExtra("deviceId", ((EqupInfo) adapter.getChild(groupPosition, childPosition))
											.getEqupId());
									i.putExtra("deviceModle", ((EqupInfo) adapter.getChild(groupPosition, childPosition)).getEquoModle());
									i.putExtra("deviceIp", itemDev.getDeviceConnectServer());
									i.putExtra("deviceVersion", itemDev.getSysVersion());
									startActivity(i);
								}else{//老版本
									Intent i = new Intent(getActivity(), MuiltWindowActivity.class);
									i.putExtra("deviceName", itemDev.getDeviceName());
									i.putExtra("deviceId", itemDev.getEqupId());
									i.putExtra("deviceModle", itemDev.getEquoModle());
									i.putExtra("deviceIp", itemDev.getDeviceConnectServer());
									i.putExtra("deviceVersion", itemDev.getSysVersion());
									startActivity(i);
								}
								
							} 
						} else {
							// 设备不在线时弹出提示
							ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.deviceNoOnline), 0);
						}
						// The click counts as handled whenever the child is a device, whether it
						// is online or not.
						rs = true;
					} 
				} 
				return rs;
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismisses any open group dialog before creating a new one, so only one is shown.
				if(editGroupDialog != null && editGroupDialog.isShowing()){
					editGroupDialog.dismiss();
					editGroupDialog = null;
				}
				editGroupDialog = getGroupManagerDialog();
				editGroupDialog.show();
				
				// Returning true consumes the long press on any row, including the header, so no
				// click follows it.
				return true;
			}
		
			
		});
	}
		
	/**
	 * Sends the renamed category to the server. The result arrives as EDIT_GROUP_NAME_OK or
	 * EDIT_GROUP_NAME_ERROR, and a null item does nothing.
	 */
	private void editGroupNameAction(CateItem newItem){
		if(newItem != null){
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			
			String sessionId = SystemConstants.application.getPreference("sessionId").toString();
			
			// The new name is URI-encoded because it comes from user input and goes into the query
			// string. The session id is inserted as is.
			final String url = SystemConstants.application.getPreference("ip")
					+ "/index.php?r=service/service/Category&session_id=" + sessionId+
					"&cate_id="+newItem.cateId+"&cate_name="+Uri.encode(newItem.cateName);
			final String passWord = SystemConstants.application.getPreference("passWord")
					.toString();
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The worker prepares a Looper before running its request.
					Looper.prepare();
					HttpClient client = new DefaultHttpClient();
					try {
						HttpGet http = new HttpGet(url);
						// Sets only the socket read timeout, 10 × 1000 = 10000 ms. No connect
						// timeout is set.
						HttpConnectionParams.setSoTimeout(client.getParams(), 10 * 1000);// 设置超时时间10s;
						HttpResponse response = client.execute(http);
						if (response.getStatusLine().getStatusCode() == 200) {
							// The response body is Base64 text without wrapping or padding. It
							// decodes to DES ciphertext whose key is the MD5 of the stored
							// password.
							byte b1[] = Base64.decode(EntityUtils
									.toString(response.getEntity(), "UTF-8"), Base64.NO_WRAP|Base64.NO_PADDING);
							String result = DESUtil.decryptDES(b1,
									MD5Util.getMD5Encoding(passWord));
							SysApplication.logd("DeviceListFragment==getGrouplist====result==" + result);
							JSONObject jo = new JSONObject(result);
							System.out.println("DeviceListFragment===result===int==" + jo.optJSONArray("data").getInt(0)+"==str===" + jo.optJSONArray("data").getString(1));
							
							// Success is signalled by data[0] == 1. A missing "data" array throws
							// and is reported as an error by the catch.
							if (jo.optJSONArray("data").getInt(0) == 1) {
								// 修改成功
								handler.sendEmptyMessage(EDIT_GROUP_NAME_OK);
							}else{
								handler.sendEmptyMessage(EDIT_GROUP_NAME_ERROR);
							}
						}else{
							handler.sendEmptyMessage(EDIT_GROUP_NAME_ERROR);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(EDIT_GROUP_NAME_ERROR);
					} finally {
						// Shuts down the connection manager whatever the outcome, releasing this
						// one-off client.
						client.getConnectionManager().shutdown();
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
			
		}
	}
	
	/**
	 * Returns true for firmware handled by LocalScreenMuiltActivity. It returns false when the
	 * version is missing, empty or lacks "version_", or when the last segment is 14 or less and
	 * the version does not start with "2".
	 */
	private boolean checkDeviceVersion(EqupInfo equpInfo) {
		boolean rs = true;
		if(equpInfo.getSysVersion() == null || equpInfo.getSysVersion().equals("") || !equpInfo.getSysVersion().contains("version_")) {
			rs = false;
		} else {
			// Takes the text after the first "version_" and cuts it at "-" or, failing that, at
			// "_". For example, "version_1.2.15-abc" becomes "1.2.15".
			String sysVersion = equpInfo.getSysVersion().split("version_")[1];
			if (sysVersion.contains("-")) {
				sysVersion = sysVersion.split("-")[0];
			} else if (sysVersion.contains("_")) {
				sysVersion = sysVersion.split("_")[0];
			}
			System.out.println("numVersion:::::::" + sysVersion);
			// The segment after the last dot must be numeric, or parseInt throws. For "1.2.15" it
			// yields 15, and with no dot the whole string is parsed.
			String lastVersion = sysVersion.substring(sysVersion.lastIndexOf(".")+1, sysVersion.length());
			int version = Integer.parseInt(lastVersion);
			// Versions starting with "2" count as new whatever their last number is. For example,
			// "2.0.3" returns true even though 3 ≤ 14.
			if(sysVersion.startsWith("2")){//以2开头的版本，新版本
				
			}else{
				System.out.println("sysVersion is ::"+version);
				// Otherwise the last number decides: 15 returns true and 14 returns false.
				if(version > 14){//新版本
				}else{//老版本
					rs = false;
				}	
			}
		}
		return rs;
	}
	
	
	/**
	 * Resolves the domain and initialises the native P2P layer off the main thread. Only the -1
	 * and -2 results are reported, and any other status is silent.
	 */
	private void AppInit(final String p2pdomain) {
		new Thread(new Runnable() {
			public void run() {
				String p2pIp = GetInetAddress(p2pdomain);
				// Stores the resolved address, or the raw domain if lookup failed, under "p2pIp".
				SystemConstants.application.savePreference("p2pIp", p2pIp);
				int status = NativeMediaPlayer.JniAppInit(p2pIp);

				if (status == -1) {
					Message m = new Message();
					m.what = APPINITAGAIN;
					handler.sendMessage(m);
				} else if (status == -2) {
					Message m = new Message();
					m.what = APPINITFAILURE;
					handler.sendMessage(m);
				}
			}
		}).start();
	}
	
	/**
	 * Returns the first resolved address for host, or host unchanged when the lookup throws.
	 */
	public String GetInetAddress(String host) {
		String IPAddress = host;
		try {
			InetAddress ReturnStr1 = InetAddress.getByName(host);
			IPAddress = ReturnStr1.getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return IPAddress;
	}
	
	
	/**
	 * Fetches the category list. The result is posted as GET_GROUP_LIST_OK with a List<CateItem>,
	 * or as GET_GROUP_LIST_ERROR.
	 */
	public void getGroupList(){
		String sessionId = SystemConstants.application.getPreference("sessionId").toString();
		final String url = SystemConstants.application.getPreference("ip")
				+ "/index.php?r=service/service/Category&session_id=" + sessionId;
		final String passWord = SystemConstants.application.getPreference("passWord")
				.toString();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				HttpClient client = new DefaultHttpClient();
				try {
					HttpGet http = new HttpGet(url);
					HttpConnectionParams.setSoTimeout(client.getParams(), 10 * 1000);// 设置超时时间10s;
					HttpResponse response = client.execute(http);
					// Non-200 responses, decode or decrypt failures and malformed JSON all end in
					// GET_GROUP_LIST_ERROR.
					if (response.getStatusLine().getStatusCode() == 200) {
						byte b1[] = Base64.decode(EntityUtils
								.toString(response.getEntity(), "UTF-8"), Base64.NO_WRAP|Base64.NO_PADDING);
						String result = DESUtil.decryptDES(b1,
								MD5Util.getMD5Encoding(passWord));
						SysApplication.logd("getGrouplist====result==" + result);
						System.out.println("out=test==grouplist==="+result);
						JSONObject jo = new JSONObject(result);
						 JSONArray jarray=jo.optJSONArray("data");
						 // The reply is a "data" array: index 1 is a status string that must
						 // contain "success", and index 2 is the array of categories.
						 if(jarray.getString(1).indexOf("success")!=-1){
							 
							 // Each entry gives cate_id and cate_name. optString turns a missing
							 // key into an empty string rather than throwing.
							 JSONArray ra=jarray.getJSONArray(2);
							 List<CateItem> newList = new ArrayList<CateItem>();
							 for(int i=0;i<ra.length();i++){
								 JSONObject item=ra.getJSONObject(i);
								 CateItem cate=new CateItem();
								 cate.cateId=item.optString("cate_id");
								 cate.cateName=item.optString("cate_name");
								 newList.add(cate);
							 }
							 // The new list is built on the worker thread and passed whole, so
							 // groupList is only changed on the handler thread.
							 handler.obtainMessage(GET_GROUP_LIST_OK, newList).sendToTarget();
						 }else{
								handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
						 }
						 
					}else{
						handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
				} finally {
					client.getConnectionManager().shutdown();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
		
		
	}

	private ProgressDialog getProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		// The dialog cannot be dismissed by tapping outside it. The handler cases dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	/**
	 * Builds a rename dialog for groupList.get(position - 1), so position must be between 1 and
	 * groupList.size().
	 */
	private Dialog getDialog(final int position){
		View v = View.inflate(getActivity(), R.layout.add_group_dialog_layout, null);
		final EditText newGroupNameEdt = (EditText) v.findViewById(R.id.dialog_edt);
		newGroupNameEdt.setText(groupList.get(position-1).getCateName());
		TextView cancelButton = (TextView) v.findViewById(R.id.cancel_button);
		TextView yesButton = (TextView) v.findViewById(R.id.yes_button);
		TextView dialogTop = (TextView) v.findViewById(R.id.dialog_top);
		dialogTop.setText(R.string.edit_group_name);
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog_notitle);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		yesButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The name is written into the shared CateItem before the request, so groupList
				// already shows the new name while the server call runs.
				CateItem item = groupList.get(position - 1);
				if(item !=null){
					item.cateName = newGroupNameEdt.getText().toString().trim();
					editGroupNameAction(item);
				}
				
			}
		});
		
		return dialog;
	}
	/**
	 * Full-screen menu with a group-management option. The outer "outside" view and the cancel
	 * entry both close it.
	 */
	private Dialog getGroupManagerDialog(){
		
		View v = View.inflate(getActivity(), R.layout.group_manager_dialog_layout, null);
		TextView groupManagerView = (TextView) v.findViewById(R.id.group_manager);
		TextView groupCancel = (TextView) v.findViewById(R.id.group_cancel);
		View outside = v.findViewById(R.id.outside);
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog_notitle);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(true);
		// The window is stretched to fill the screen so that the "outside" view covers the area
		// around the menu.
		Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
		groupManagerView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), GroupManagerActivity.class);
				// The cast works because groupList is always an ArrayList.
				i.putExtra("groupList", (Serializable)groupList);
				getActivity().startActivity(i);
				dialog.dismiss();
			}
		});
		groupCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					dialog.dismiss();
			}
		});
		outside.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * The add button opens the scanner screen. The search header opens SearchActivity with the
	 * current devices.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settingAdd:
			Intent intent = new Intent(getActivity(),CaptureActivity.class);
			startActivity(intent);
			break;
		case R.id.search_ic:
			// Search needs at least one loaded device. Otherwise the device_null toast is shown.
			if (deviceList != null && deviceList.size() > 0) {
				SearchActivity.startActivityThis(getActivity(), deviceList);
			} else{
				Toast.makeText(getActivity(), 
						getActivity().getResources().getString(R.string.device_null), 
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		
	}
}
