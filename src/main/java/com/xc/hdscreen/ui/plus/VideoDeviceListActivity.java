/*
 * Shows the saved RTSP devices in an expandable list, lets the user pick one, and returns its
 * connection details to the calling activity as a result. initData reads the device list from the
 * DAO at creation and again on every restart, so devices added through the add screen appear on
 * return. The list listeners only pass selection, long-press and expansion state into the adapter.
 * The preview click then asks the adapter for the chosen device, builds an RTSP URL from it and
 * finishes with RESULT_OK.
 */
package com.xc.hdscreen.ui.plus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.R;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.dao.DAO;
import com.xc.hdscreen.ui.BaseActivity;
import com.xc.hdscreen.ui.adapter.VideoDeviceExListAdapter;
import com.xc.hdscreen.ui.rtsp.RtspAddDeviceActivity;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoDeviceListActivity extends BaseActivity implements View.OnClickListener{

	private ImageView back,addDeviceButton;
	private TextView titleText;
	private View titleView;
	private ExpandableListView listview;
	private VideoDeviceExListAdapter adapter;
	private DAO dao;
	private Button previewButton;
	
	
	/**
	 * Index of the group currently expanded, or -1 before any group has expanded; it lets
	 * expanding one group collapse the previous one. It is not reset on collapse or when initData
	 * builds a new adapter.
	 */
	private int expanTAG = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_device_list_layout);
		
		initView();
	}
	
	public void initView(){
		titleView=(View) findViewById(R.id.title_video_list);		
		back=(ImageView) titleView.findViewById(R.id.title_back);
		titleText=(TextView) titleView.findViewById(R.id.title_text);
		
		addDeviceButton=(ImageView) titleView.findViewById(R.id.title_more);
		titleText.setText(getResources().getString(R.string.rtspPage));
		
		addDeviceButton.setImageResource(R.drawable.btn_add_device_list_selector);
		back.setOnClickListener(this);
		addDeviceButton.setOnClickListener(this);
		
		listview = (ExpandableListView) this.findViewById(R.id.listview); 
		
		previewButton=(Button) this.findViewById(R.id.preview_button);
		previewButton.setOnClickListener(this);
		
		dao=new DAO(this);
		
		initData();
	}

	public void initData(){
		List<RtspDeviceInfo> list = new ArrayList<RtspDeviceInfo>();
		List<RtspDeviceInfo> deviceList=dao.getRtspDevices();
		// A fresh adapter is built on each call, so any selection or long-press state held by the
		// previous adapter is dropped.
		adapter=new VideoDeviceExListAdapter(this, deviceList);
				
		listview.setAdapter(adapter);
		
		listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
			
			@Override
			public void onGroupExpand(int position) {
				
				// Keeps at most one group open: expanding group 3 while group 1 is recorded
				// collapses group 1 first. Re-expanding the recorded group skips the collapse.
				if(expanTAG != -1 && expanTAG != position){
					listview.collapseGroup(expanTAG);
				}
				expanTAG = position;
				adapter.setExpanPosition(position);
			}
			
		});
		
		listview.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {    
	        @Override
	        public void onGroupCollapse(int groupPosition) {    
	            adapter.setExpanPosition(groupPosition);  
	        }    
	    }); 
		
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// A group tap clears the long-press mark and selects the group with child -1;
				// returning false lets the list still expand or collapse the group as usual.
				adapter.setLongPassPos(-1);
				adapter.setChooseItem(groupPosition,-1);
				return false;
			}
		});
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Returning true consumes the tap, since recording the child selection is all that
				// is needed.
				adapter.setLongPassPos(-1);
				adapter.setChooseItem(groupPosition,childPosition);
				return true;
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Here position is the flat list position, which also counts the visible children
				// of an expanded group, so it is not the group index. Returning true stops a
				// normal click from following the long press.
				adapter.setLongPassPos(position);
				return true;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_back:
			finish();
			break;
		case R.id.title_more:
			Intent i=new Intent(this,RtspAddDeviceActivity.class);
			startActivity(i);
			break;
		case R.id.preview_button:
			// With nothing chosen, the screen stays open and no result is set.
			if(adapter==null||adapter.getChooseDevice()==null){
				ToastUtils.showToast(this, getStringResouce(R.string.no_device), Toast.LENGTH_SHORT);
				break;
			}
			//判断是否为非IPC设备
			if(!adapter.getChooseDevice().getDeviceType().equals("1")&&!adapter.getChooseDevice().getDeviceType().equals("IPC")){
				String uriString;
				if (adapter.getChooseDevice().getUserName().equals("")) {
					//无用户名和密码(用户名和密码同时不存在)
					uriString = "rtsp://"
							+ adapter.getChooseDevice().getDeviceIp() + ":"
							+ adapter.getChooseDevice().getDevicePort() + "/"
							+ adapter.getChooseDevice().playChannel;
				} else if (adapter.getChooseDevice().getUserPwd().equals("")) {
					// 有用户名没有密码
					uriString = "rtsp://"
							+ adapter.getChooseDevice().getUserName()
							+ "@" 
							+ adapter.getChooseDevice().getDeviceIp() + ":"
							+ adapter.getChooseDevice().getDevicePort() + "/"
							+ adapter.getChooseDevice().playChannel;
				} else {
					// 正常的用户名和密码
					uriString = "rtsp://"
							+ adapter.getChooseDevice().getUserName()
							+ ":"
							+ adapter.getChooseDevice().getUserPwd()
							+ "@"
							+ adapter.getChooseDevice().getDeviceIp() + ":"
							+ adapter.getChooseDevice().getDevicePort() + "/"
							+ adapter.getChooseDevice().playChannel;
				}
				
				// The extras carry both the built URL and the raw device fields, so the receiver
				// can rebuild or show the connection without reading the DAO.
				Intent intent = new Intent();
				intent.putExtra("loadUrl", uriString+"1");
				intent.putExtra("type", adapter.getChooseDevice().getDeviceType());	
				intent.putExtra("playChann", adapter.getChooseDevice().playChannel);
				intent.putExtra("pIp", adapter.getChooseDevice().getDeviceIp());
				intent.putExtra("Pport", adapter.getChooseDevice().getDevicePort());
				System.out.println("port:::::::"+adapter.getChooseDevice().getDevicePort());
				intent.putExtra("user", adapter.getChooseDevice().getUserName());
				intent.putExtra("pwd", adapter.getChooseDevice().getUserPwd());
				intent.putExtra("url", adapter.getChooseDevice().getUrl());
				intent.putExtra("dName", adapter.getChooseDevice().getDeviceName());
				intent.putExtra("uuid", adapter.getChooseDevice().getUuid());
				setResult(Activity.RESULT_OK, intent);
				System.out.println("Video Uri = " + "rtsp://"
						+ adapter.getChooseDevice().getDeviceIp() + ":"
						+ adapter.getChooseDevice().getDevicePort() + "/"
						+ adapter.getChooseDevice().playChannel);
			}else{
				
				String uriString;
				if (adapter.getChooseDevice().getUserName().equals("")) {
					//无用户名和密码(用户名和密码同时不存在)
					uriString = "rtsp://"
							+ adapter.getChooseDevice().getDeviceIp() + ":"
							+ adapter.getChooseDevice().getDevicePort();
				} else if (adapter.getChooseDevice().getUserPwd().equals("")) {
					// 有用户名没有密码
					uriString = "rtsp://"
							+ adapter.getChooseDevice().getUserName()
							+ "@" 
							+ adapter.getChooseDevice().getDeviceIp() + ":"
							+ adapter.getChooseDevice().getDevicePort();
				} else {
					// 正常的用户名和密码
					uriString = "rtsp://"
							+ adapter.getChooseDevice().getUserName()
							+ ":"
							+ adapter.getChooseDevice().getUserPwd()
							+ "@"
							+ adapter.getChooseDevice().getDeviceIp() + ":"
							+ adapter.getChooseDevice().getDevicePort();
				}
				Intent intent = new Intent();
				intent.putExtra("loadUrl", uriString+"/1");
				intent.putExtra("type", adapter.getChooseDevice().getDeviceType());
				intent.putExtra("playChann", adapter.getChooseDevice().playChannel);		
				intent.putExtra("pIp", adapter.getChooseDevice().getDeviceIp());
				intent.putExtra("Pport", adapter.getChooseDevice().getDevicePort());
				System.out.println("port:::::::"+adapter.getChooseDevice().getDevicePort());
				intent.putExtra("user", adapter.getChooseDevice().getUserName());
				intent.putExtra("pwd", adapter.getChooseDevice().getUserPwd());
				intent.putExtra("url", adapter.getChooseDevice().getUrl());
				intent.putExtra("dName", adapter.getChooseDevice().getDeviceName());
				intent.putExtra("uuid", adapter.getChooseDevice().getUuid());
				setResult(Activity.RESULT_OK, intent);
			}
			// Reached for both device kinds after the result is set, and returns to the caller.
			finish();
			break;
		}
	}
	

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the list when the user comes back from another screen, such as the add-device
		// screen.
		initData();
	}

	public DAO getDao() {
		return dao;
	}
	
	private String getStringResouce(int resourceId) {
		return getResources().getString(resourceId);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
