/*
 * Lets the user rename, create and delete server-side groups, starting from the list passed in the
 * launching intent. Each network action runs a blocking HTTP GET on its own thread. The reply body
 * is Base64, DES-decrypted with the MD5 of the stored password, and parsed as JSON whose "data"
 * array carries the status. Worker threads never touch views: they post a message code to the
 * handler, which updates dialogs, the shared list and the adapter on the UI thread. Creating and
 * deleting reload the whole list afterwards. Renaming sends one request per edited item and counts
 * the replies before finishing.
 */
package com.xc.hdscreen.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.R;
import com.xc.hdscreen.bean.CateItem;
import com.xc.hdscreen.context.SysApplication;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.DESUtil;
import com.xc.hdscreen.utils.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupManagerActivity extends Activity implements OnClickListener {
	
	/**
	 * String resource ids for the title bar: the centre caption, and the right-hand text that
	 * submits all pending renames.
	 */
	private final int  TITLE_CENTER_TEXT = R.string.choose_group_manager_layout;
	private final int  TITLE_RIGHT_TEXT = R.string.diaolog_yes;
	
	private View titleView;
	private ImageView titleLeft;
	private TextView titleRight , titleCenter;
	
	private RelativeLayout addNewGroup;
	private ListView groupListView;
	
	
	private Dialog createGroupDialog;
	private Dialog deleteGroupDialog;
	/**
	 * Replaced in getData by the list from the intent, and handed by reference to the adapter, so
	 * clearing or refilling it here changes what the list view shows.
	 */
	private List<CateItem> groupList = new ArrayList<CateItem>();
	private ProgressDialog loadingDialog;
	private GroupAdapter adapter;

	
	/**
	 * Last trimmed name entered in the create dialog.
	 */
	private String newGroupName;
	
	
	/**
	 * Message codes posted by the worker threads; only the handler's switch gives them meaning.
	 */
	private final int GET_GROUP_LIST_OK = 202;//得到组列表成功
	private final int GET_GROUP_LIST_ERROR = 406;
	private final int DELETE_GROUP_NAME_OK = 504;
	private final int DELETE_GROUP_NAME_ERROR = 505;
	private final int EDIT_GROUP_NAME_OK = 303;
	private final int EDIT_GROUP_NAME_ERROR = 304;
	private final int CREATE_GROUP_NAME_OK = 102;
	private final int CREATE_GROUP_NAME_ERROR = 101;
	
	
	/**
	 * Set just before the last rename request of a batch is sent; the batch is closed only once
	 * this is set and editPending reaches zero.
	 */
	private boolean forBreak = false;
	/**
	 * Rename replies still outstanding, decremented by both the success and the error message.
	 */
	private int editPending = 0;
	/**
	 * Records that any rename in the current batch failed, so the batch ends with a failure toast
	 * and a reload instead of closing the screen.
	 */
	private boolean editFailed = false;
	
	
	/**
	 * Built while the activity is constructed, so it is bound to the UI thread's looper and its
	 * cases may touch views and dialogs.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A new group exists on the server, so the list is fetched again and the preference
			// flags are set.
			case CREATE_GROUP_NAME_OK:
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				if(createGroupDialog!=null && createGroupDialog.isShowing()){
					createGroupDialog.dismiss();
				}
				Toast.makeText(GroupManagerActivity.this, getResources().getString(R.string.add_group_ok), Toast.LENGTH_SHORT).show();
				getGroupList();
				
				setChangeGroup() ;

				break;
				
			case CREATE_GROUP_NAME_ERROR:
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				if(createGroupDialog!=null && createGroupDialog.isShowing()){
					createGroupDialog.dismiss();
				}
				Toast.makeText(GroupManagerActivity.this, getResources().getString(R.string.add_group_error_s), Toast.LENGTH_SHORT).show();
				break;
				
			// msg.obj is the list built by getGroupList; its items are copied into the shared list
			// rather than replacing the reference, so the adapter, which holds the same list, sees
			// them.
			case GET_GROUP_LIST_OK:
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				if (groupList != null && msg.obj != null) {
					groupList.clear();
					groupList.addAll((List<CateItem>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				setChangeGroup() ;
				break;
				
			// The loading dialog is left showing here; the reload started below dismisses it when
			// its own reply arrives.
			case DELETE_GROUP_NAME_OK:
				if(deleteGroupDialog!=null && deleteGroupDialog.isShowing()){
					deleteGroupDialog.dismiss();
				}
				if(adapter!=null){
					adapter.setDelPos(-1);
				}
				Toast.makeText(GroupManagerActivity.this, getResources().getString(R.string.del_group_ok), Toast.LENGTH_SHORT).show();
				getGroupList();
				break;
			case DELETE_GROUP_NAME_ERROR:
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				if(deleteGroupDialog!=null && deleteGroupDialog.isShowing()){
					deleteGroupDialog.dismiss();
				}
				Toast.makeText(GroupManagerActivity.this, getResources().getString(R.string.del_group_error), Toast.LENGTH_SHORT).show();
				break;
			case EDIT_GROUP_NAME_OK:
				editPending--;
				
				// Example: three edits set editPending to 3, and forBreak is already true because
				// onClick sends all three before any reply is handled. The third reply brings the
				// count to 0 and ends the batch: all succeeded, so the screen closes.
				if (forBreak && editPending <= 0) {
					if(loadingDialog != null && loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					if (editFailed) {
						Toast.makeText(GroupManagerActivity.this, getResources().getString(R.string.little_or_both), Toast.LENGTH_SHORT).show();
						getGroupList();
					} else {
						Toast.makeText(GroupManagerActivity.this, getResources().getString(R.string.edit_group_ok), Toast.LENGTH_SHORT).show();
						setChangeGroup() ;
					
						finish();
					}
					forBreak = false;
					editFailed = false;
				}
				
				break;
				
				
				
			// Error replies mark the batch as failed even when they are not the last, so a later
			// success still ends with the failure toast and a reload.
			case EDIT_GROUP_NAME_ERROR:
				editPending--;
				editFailed = true;
				if (forBreak && editPending <= 0) {
				if(loadingDialog!=null &&loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				Toast.makeText(GroupManagerActivity.this, getResources().getString(R.string.little_or_both), Toast.LENGTH_SHORT).show();
				getGroupList();
				forBreak = false;
				editFailed = false;
				}
				break;
				
				
			// Only hides the loading dialog; the list stays as it was, or empty if getGroupList
			// had already cleared it.
			case GET_GROUP_LIST_ERROR:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			}
		};
	};
	
	
	/**
	 * getData must run before initView, because initView builds the adapter from the list that
	 * getData loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.group_manager_activity_layout);
		
		getData();
		initView();
		
	}
	
	
	/**
	 * Sets both flags in the private "canupdate" preferences file to true; commit writes them
	 * synchronously before returning.
	 */
	private void setChangeGroup(){
		SharedPreferences sp = getSharedPreferences("canupdate", Activity.MODE_PRIVATE);
		Editor e = sp.edit();
		e.putBoolean("candevicelist", true);
		e.putBoolean("can", true);
		e.commit();
	}
	
	/**
	 * May leave groupList null if the intent has no such extra; initView then creates no adapter.
	 */
	private void getData() {
		
		groupList = (List<CateItem>) getIntent().getSerializableExtra("groupList");
		
	}


	/**
	 * The create dialog and loading dialog are built once here and reused; the delete dialog is
	 * built per row when it is requested.
	 */
	private void initView(){
		
		titleView = findViewById(R.id.group_manager_title);
		titleLeft = (ImageView) titleView.findViewById(R.id.title_left);
		titleRight = (TextView) titleView.findViewById(R.id.title_right);
		titleCenter = (TextView) titleView.findViewById(R.id.title_center);
		
		addNewGroup  = (RelativeLayout) findViewById(R.id.add_new_group);
		groupListView = (ListView) findViewById(R.id.listview);
		
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setOnClickListener(this);
		
		titleCenter.setVisibility(View.VISIBLE);
		titleCenter.setText(TITLE_CENTER_TEXT);
		
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText(TITLE_RIGHT_TEXT);
		titleRight.setOnClickListener(this);
		
		addNewGroup.setOnClickListener(this);
		
		loadingDialog = getProgressDialog();
		createGroupDialog = getDialog();
		
		if(groupList != null){
			for(CateItem c : groupList){
				System.out.println("adapter====set===" + c.cateName);
			}
			adapter = new GroupAdapter(this, groupList);
			groupListView.setAdapter(adapter);
		}
		
	}
	
	
	/**
	 * Title left closes the screen, title right submits the renames, and the add row opens the
	 * create dialog unless it is already showing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left:
			finish();
			break;
			
		// geteditGroupList returns null when an edited name is blank, so nothing is sent and the
		// user is pointed at that row instead.
		case R.id.title_right:
			if(adapter!=null){
				List<CateItem> list = adapter.geteditGroupList();
				if (list != null && list.size() >0) {
					editPending = list.size();
					editFailed = false;
					// Requests start in list order. forBreak is set before the last one, and every
					// reply is handled only after this loop returns.
					for (int i = 0; i < list.size(); i++) {
						if (i==list.size()-1) {
							forBreak = true;
						}
						editGroupNameAction(list.get(i));
					}
				}
			}
			break;

		case R.id.add_new_group:
			if(createGroupDialog!=null && !createGroupDialog.isShowing()){
				createGroupDialog.show();
			}
			break;
		}
		
	}
	
	
	
	/**
	 * Returns null when the list is empty. The dialog fills the window, and tapping its top area
	 * or cancel dismisses it. Delete sends the group at the given position without closing the
	 * dialog; the handler closes it when the reply comes.
	 */
	private Dialog getDeleteDialog(final int position){
		Dialog dialog = null;
		if(groupList != null && groupList.size() != 0){
			View v = View.inflate(this, R.layout.delete_group_dialog, null);
			View emptyView = v.findViewById(R.id.top);
			TextView deleteBt = (TextView) v.findViewById(R.id.delete_bt);
			TextView cancelBt = (TextView) v.findViewById(R.id.cancel_bt);
			
			dialog = new Dialog(this, R.style.dialog_notitle);
			dialog.setContentView(v);
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			LayoutParams lp = window.getAttributes();
			lp.width = LayoutParams.FILL_PARENT;
			lp.height = LayoutParams.FILL_PARENT;
			window.setAttributes(lp);
			
			final Dialog finalDialog = dialog;

			emptyView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finalDialog.dismiss();
				}
			});
			
			deleteBt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					deleteGroupAction(groupList.get(position));
					
				}
			});
			
			cancelBt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finalDialog.dismiss();
				}
			});
		}
		return dialog;
	}
	
	
	
	/**
	 * Builds the create dialog once. It cannot be dismissed by touching outside; cancel only hides
	 * it, so the dialog and its field are reused.
	 */
	private Dialog getDialog(){
		View v = View.inflate(this, R.layout.add_group_dialog_layout, null);
		final EditText newGroupNameEdt = (EditText) v.findViewById(R.id.dialog_edt);
		TextView cancelButton = (TextView) v.findViewById(R.id.cancel_button);
		TextView yesButton = (TextView) v.findViewById(R.id.yes_button);
		TextView dialogText = (TextView) v.findViewById(R.id.dialog_top);
		dialogText.setText(R.string.add_group_dialog);
		
		final Dialog dialog = new Dialog(this,R.style.dialog_notitle);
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
				// A blank or all-space entry is rejected with a toast. The field is cleared only
				// after a request has been started.
				newGroupName = newGroupNameEdt.getText().toString().trim();
				if(!TextUtils.isEmpty(newGroupName)){
					createNameAction(newGroupName);
					newGroupNameEdt.setText("");
				}else{
					Toast.makeText(GroupManagerActivity.this, getResources().getString(R.string.please_input_group_name), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		return dialog;
	}

	
	/**
	 * Sends a create request with only cate_name; the reply code in data[0] decides between the OK
	 * and ERROR messages.
	 */
	private void createNameAction(String groupName){
		
		if(groupName!=null && !TextUtils.isEmpty(groupName)){
			if(loadingDialog != null && !loadingDialog.isShowing()){
				loadingDialog.show();
			}

			String sessionId = SystemConstants.application.getPreference("sessionId").toString();
			
			try {
				// Encodes the name for the query string, so "a b" becomes "a+b"; on an encoding
				// error the raw name is sent.
				groupName  = URLEncoder.encode(groupName, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			// The address is the stored "ip" preference plus the Category service path, with
			// session id and name as query parameters.
			final String url = String.valueOf(SystemConstants.application.getPreference("ip")) + "/index.php?r=service/service/Category&session_id=" + sessionId + "&cate_name=" + groupName;
			final String passWord = SystemConstants.application.getPreference("passWord").toString();
			// Logs the URL with the session id replaced by asterisks.
			System.out.println("out=####url===" + url.replace("session_id=" + sessionId, "session_id=***"));
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Looper.prepare();
					HttpClient client = new DefaultHttpClient();
					try {
						HttpGet http = new HttpGet(url);
						// Read timeout of 10000 ms; a timeout throws, which the catch turns into
						// an error message.
						HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
						HttpResponse response = client.execute(http);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(response.getEntity(),"UTF-8");
							// Decoding order matters: Base64 to bytes first, then DES with the MD5
							// of the password, and only then JSON.
							byte[] deRes = Base64.decode(result, Base64.NO_PADDING | Base64.NO_WRAP);
							result = DESUtil.decryptDES(deRes,
									MD5Util.getMD5Encoding(passWord));
							SysApplication.logd("DeviceListFragment==getGrouplist====result==" + result);
							JSONObject jo = new JSONObject(result);
							System.out.println("DeviceListFragment===result===int==" + jo.optJSONArray("data").getInt(0) + "==str===" + jo.optJSONArray("data").getString(1));
						
							// Only data[0] equal to 1 counts as success; any other value, a
							// non-200 status or any exception posts the error code.
							if(jo.optJSONArray("data").getInt(0) == 1){//1创建成功
								handler.sendEmptyMessage(CREATE_GROUP_NAME_OK);
							}else{
								handler.sendEmptyMessage(CREATE_GROUP_NAME_ERROR);
							}
						} else {
							handler.sendEmptyMessage(CREATE_GROUP_NAME_ERROR);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(CREATE_GROUP_NAME_ERROR);
					} finally {
						client.getConnectionManager().shutdown();
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
		
	}

	
	/**
	 * Renames one group by sending its cate_id and the new cate_name; it is called once per edited
	 * item, and each call posts exactly one OK or ERROR reply.
	 */
	private void editGroupNameAction(CateItem newItem){
		
		if(newItem!=null){
			if(loadingDialog != null && !loadingDialog.isShowing()){
				loadingDialog.show();
			}

			String sessionId = SystemConstants.application.getPreference("sessionId").toString();
			String name = newItem.cateName;
			
			try {
				name  = URLEncoder.encode(name, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			// Same service path as create, but cate_id is included, and that id selects the group
			// being renamed.
			final String url = String.valueOf(SystemConstants.application.getPreference("ip")) + "/index.php?r=service/service/Category&session_id=" + sessionId + "&cate_id="+newItem.cateId+"&cate_name="+name;
			final String passWord = SystemConstants.application.getPreference("passWord").toString();
			System.out.println("out=####url===" + url.replace("session_id=" + sessionId, "session_id=***"));
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Looper.prepare();
					HttpClient client = new DefaultHttpClient();
					try {
						HttpGet http = new HttpGet(url);
						HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
						HttpResponse response = client.execute(http);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(response.getEntity(),"UTF-8");
							byte[] deRes = Base64.decode(result, Base64.NO_PADDING | Base64.NO_WRAP);
							result = DESUtil.decryptDES(deRes,
									MD5Util.getMD5Encoding(passWord));
							SysApplication.logd("DeviceListFragment==getGrouplist====result==" + result);
							JSONObject jo = new JSONObject(result);
							System.out.println("DeviceListFragment===result===int==" + jo.optJSONArray("data").getInt(0) + "==str===" + jo.optJSONArray("data").getString(1));
							if(jo.optJSONArray("data").getInt(0) == 1){
								// Waits one second before posting success; failures are posted at
								// once.
								Thread.sleep(1000);
								handler.sendEmptyMessage(EDIT_GROUP_NAME_OK);
							}
							else {
								handler.sendEmptyMessage(EDIT_GROUP_NAME_ERROR);
								
								System.out.println("ed=====1111111111111");
							}
						} else {
							handler.sendEmptyMessage(EDIT_GROUP_NAME_ERROR);
							System.out.println("ed=====1122222222222222222");
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(EDIT_GROUP_NAME_ERROR);
						System.out.println("ed=====111113333333333");
					} finally {
						client.getConnectionManager().shutdown();
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

	
	/**
	 * Clears the shared list and the pending edits first, so the view is empty until the reply
	 * arrives. The success path builds a new list and hands it to the handler in the message, so
	 * the list is never filled from this thread.
	 */
	public void getGroupList() {
		if(groupList != null && adapter != null){
			groupList.clear();
			// the reloaded groups are new objects: edits of the old ones are not sent again
			adapter.editGroupList.clear();
			adapter.notifyDataSetChanged();
		}
		
		String sessionId = SystemConstants.application.getPreference("sessionId").toString();
		final String url = String.valueOf(SystemConstants.application.getPreference("ip"))
				+ "/index.php?r=service/service/Category&session_id=" + sessionId;
		final String passWord = SystemConstants.application.getPreference("passWord").toString();
		System.out.println("url=====device" + url.replace("session_id=" + sessionId, "session_id=***"));
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				HttpClient client = new DefaultHttpClient();
				try {
					HttpGet http = new HttpGet(url);
					HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
					HttpResponse response = client.execute(http);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(response.getEntity(),"UTF-8");
						byte[] deRes = Base64.decode(result, Base64.NO_PADDING | Base64.NO_WRAP);
						result = DESUtil.decryptDES(deRes,
								MD5Util.getMD5Encoding(passWord));
						SysApplication.logd("getGrouplist====result==" + result);
						JSONObject jo = new JSONObject(result);
						JSONArray jarray = jo.optJSONArray("data");
						// Success here is a "success" substring in data[1], not the numeric
						// data[0] code used by the other requests; data[2] holds the array of
						// groups.
						if (jarray.getString(1).indexOf("success") != -1) {
							JSONArray ra = jarray.getJSONArray(2);
							List<CateItem> newList = new ArrayList<CateItem>();
							for (int i  = 0 ; i < ra.length() ; i++) {
								JSONObject item = ra.getJSONObject(i);
								CateItem cate = new CateItem();
								cate.cateId = item.optString("cate_id");
								cate.cateName = item.optString("cate_name");
								newList.add(cate);
							}

							// Each entry yields a CateItem with cate_id and cate_name; optString
							// gives an empty string for a missing key.
							handler.obtainMessage(GET_GROUP_LIST_OK, newList).sendToTarget();
						}else {
							handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
						}
					} else {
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
	
	
	/**
	 * Shared loading indicator, which the user cannot dismiss by touching outside it.
	 */
	private ProgressDialog getProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	
	
	/**
	 * Sends only cate_id. The list is reloaded by the handler on success instead of the row being
	 * removed here.
	 */
	private void deleteGroupAction(CateItem newItem){
		
		if(newItem!=null){
			if(loadingDialog != null && !loadingDialog.isShowing()){
				loadingDialog.show();
			}

			String sessionId = SystemConstants.application.getPreference("sessionId").toString();
			
			final String url = String.valueOf(SystemConstants.application.getPreference("ip")) + "/index.php?r=service/service/Category&session_id=" + sessionId + "&cate_id="+newItem.cateId;
			final String passWord = SystemConstants.application.getPreference("passWord").toString();
			System.out.println("out=####url===" + url.replace("session_id=" + sessionId, "session_id=***"));
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Looper.prepare();
					HttpClient client = new DefaultHttpClient();
					try {
						HttpGet http = new HttpGet(url);
						HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
						HttpResponse response = client.execute(http);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(response.getEntity(),"UTF-8");
							byte[] deRes = Base64.decode(result, Base64.NO_PADDING | Base64.NO_WRAP);
							result = DESUtil.decryptDES(deRes,
									MD5Util.getMD5Encoding(passWord));
							SysApplication.logd("DeviceListFragment==getGrouplist====result==" + result);
							JSONObject jo = new JSONObject(result);
							System.out.println("DeviceListFragment===result===int==" + jo.optJSONArray("data").getInt(0) + "==str===" + jo.optJSONArray("data").getString(1));
							// data[0] equal to 1 means the group was deleted; everything else,
							// including a non-200 status or an exception, posts the delete error.
							if(jo.optJSONArray("data").getInt(0) == 1){
								handler.sendEmptyMessage(DELETE_GROUP_NAME_OK);
							}else{
								handler.sendEmptyMessage(DELETE_GROUP_NAME_ERROR);
							}
						} else {
							handler.sendEmptyMessage(DELETE_GROUP_NAME_ERROR);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(DELETE_GROUP_NAME_ERROR);
					} finally {
						client.getConnectionManager().shutdown();
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
		
	}	
	
	
	
	
	/**
	 * Shows one editable name per group, with a delete icon that reveals a delete button on at
	 * most one row. The group with cateId "0" cannot be renamed or deleted.
	 */
	private class GroupAdapter extends BaseAdapter{
		private Context context;
		private List<CateItem> groupList;
		/**
		 * Groups whose names changed since the last reload, without repeats; sent by the
		 * title-right button and emptied by getGroupList.
		 */
		private List<CateItem> editGroupList = new ArrayList<CateItem>(); 
		/**
		 * Assigned the same list object as groupList in the constructor, so it reads the name
		 * currently stored in each item.
		 */
		private List<CateItem> editGroupList_backup = new ArrayList<CateItem>(); 
		private boolean groupNameEmpty = false;
		/**
		 * Row whose delete button is shown, or -1 for none; tapping the same icon again hides it.
		 */
		private int deletePosition = -1;
		private boolean emptyText = false;
		/**
		 * Row that should take focus on the next bind, used once to point at a blank name.
		 */
		private int emptyPosition = -1;
		
		
		public GroupAdapter(Context context, List<CateItem> groupList) {
			super();
			this.context = context;
			this.groupList = groupList;
			editGroupList_backup = groupList;
		}
		
		public void setDelPos(int i) {
			deletePosition = i;
		}
		
		
		
		/**
		 * Returns null and focuses the first edited item whose name is empty; otherwise returns
		 * the live edit list itself, not a copy.
		 */
		public List<CateItem> geteditGroupList(){
			for(CateItem c : editGroupList){
				if(TextUtils.isEmpty(c.cateName)){
					emptyTips(c.cateId);
					Toast.makeText(context, getResources().getString(R.string.group_name_is_empty), Toast.LENGTH_SHORT).show();
					return null;
				}
			}
			return editGroupList;
		}
		
		/**
		 * Looks the group up by id, because rows are identified by position in the list; does
		 * nothing if the id is empty or not found.
		 */
		private void  emptyTips(String groupId){
			
			if(!TextUtils.isEmpty(groupId)){
				for(int i = 0 ; i < groupList.size() ; i++){
					CateItem c = groupList.get(i);
					if(c.cateId.equals(groupId)){
						emptyText = true;
						emptyPosition = i;
						notifyDataSetChanged();
						break;
					}
				}
			}
			
		}
		
		public boolean groupNameIsEmpty(){
			return  groupNameEmpty;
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
		 * Listeners are attached only when a row view is inflated. Recycled views keep them, so
		 * each listener reads the current position from the tag set at the end of every bind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(groupList == null || groupList.size() == 0)
				return null;
			
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.group_manager_list_item_layout, null);
				viewHolder.deleteImg = (ImageView) convertView.findViewById(R.id.delete);
				viewHolder.deleteText = (TextView) convertView.findViewById(R.id.delete_text);
				viewHolder.groupName = (EditText) convertView.findViewById(R.id.group_name);
				
				
				// Each watcher is tied to its own EditText and reads that field's tag when text
				// changes, so it follows the row through recycling.
				MyTextWatcher mTextWatch = new MyTextWatcher(viewHolder.groupName);
				viewHolder.groupName.addTextChangedListener(mTextWatch);
				viewHolder.groupName.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							try {
								int viewPosition = (Integer) v.getTag();
								// Rows with cateId "0" lose focus and are disabled so their name
								// cannot be edited; the soft keyboard is toggled for them.
								if(!groupList.get(viewPosition).cateId.equals("0")){
									v.setEnabled(true);
									v.requestFocus();
								}else{
									v.clearFocus();
									v.setEnabled(false);
									InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				
				viewHolder.deleteImg.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The default group only shows a toast; any other row toggles its delete
						// button and refreshes so at most one row shows it.
						int viewPosition = (Integer) v.getTag();
						if(groupList.get(viewPosition).cateId.equals("0")){
							Toast.makeText(context, context.getResources().getString(R.string.default_group_delete), Toast.LENGTH_SHORT).show();
						}else{
							if(deletePosition == viewPosition){
								deletePosition = -1;
							}else{
								deletePosition = viewPosition;
							}
							notifyDataSetChanged();
							
						}
						
					}
				});
				
				
				viewHolder.deleteText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int viewPosition = (Integer) v.getTag();
						// A new delete dialog is built for the tapped position unless one is
						// already showing.
						if(deleteGroupDialog==null || !deleteGroupDialog.isShowing()){
							deleteGroupDialog = getDeleteDialog(viewPosition);
							deleteGroupDialog.show();
						}
					}
				});
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Tags must be set before setText, since setText fires the watcher, which reads the
			// field's tag to find its item.
			viewHolder.groupName.setTag(position);
			viewHolder.groupName.setText(groupList.get(position).cateName);
			viewHolder.deleteImg.setTag(position);
			viewHolder.deleteText.setTag(position);
			
			// Focus is requested only once for the flagged row; the flag is then cleared, so later
			// binds leave focus alone.
			if (emptyText && emptyPosition  == position) {
				viewHolder.groupName.requestFocus();
				emptyText = false;
				emptyPosition = -1;
			}
			
			if(position == deletePosition){
				viewHolder.deleteText.setVisibility(View.VISIBLE);
			}else{
				viewHolder.deleteText.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		
		
		/**
		 * Records user edits into the item's name and the edit list.
		 */
		private class MyTextWatcher implements  TextWatcher{
			
			private View v;
			private Integer tagPos;
			
			
			public MyTextWatcher(View v){
				this.v = v;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only text changes in the focused field count, so the setText calls made while
				// binding unfocused rows are not treated as edits.
				if(v.isFocused()){
					tagPos = (Integer) v.getTag();
					if(tagPos != null){
						CateItem c = groupList.get(tagPos);
						if(c.cateId.equals("0")){
							
						}else{
							// The trimmed text is compared with the name stored in the item. It is
							// saved and queued only when different, and the item is added only if
							// contains does not already find it.
							if(!editGroupList_backup.get(tagPos).cateName.trim().equals(s.toString().trim()) ){
								c.cateName = s.toString().trim();
								if (!editGroupList.contains(c)) {
									editGroupList.add(c);
								}
							}
							groupNameEmpty = false;
						}
					}
				}
			}
			
		}
		
	}


	/**
	 * Holds the three child views of a row so they are looked up once per inflated view and reused
	 * when the view is recycled.
	 */
	private class ViewHolder{
		ImageView deleteImg;
		TextView deleteText;
		EditText groupName;
	}
}
