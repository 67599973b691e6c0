/*
 * Lets the user add camera or recorder devices either by typing one device's address, port,
 * credentials and channel count or by picking devices from a native network search, then stores
 * them through DAO and closes. The currentState field decides which of the two panels is shown and
 * what the save button stores. A search runs SearchThread on a worker thread, which posts the
 * results to MyHandler on the UI looper; the handler fills deviceLists and builds the
 * SearchAdapter. Rows checked in that list become RtspDeviceInfo entries in addSelects, and in
 * search mode the save button stores each of them.
 */
package com.xc.hdscreen.ui.rtsp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.R;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.dao.DAO;
import com.xc.hdscreen.ui.BaseActivity;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.view.DynamicListView;
import com.xc.p2pVideo.DeviceList;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 手动添加远程设备
 * 
 */
public class RtspAddDeviceActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, DynamicListView.DynamicListViewListener {

	private EditText rtspDeviceName;
	private EditText rtspIp;
	private EditText rtspPort;
	private EditText rtspUser;
	private EditText rtspUserPwd;
	private Button channelFour;
	private Button channelEight;
	private Button channelSixTeen;
	private Button channelTWentyFour;
	private Button channelThirdTwo;
	private Button channelTwoFive;
	private Button infoSubmit;
	private LinearLayout userPwdRow;
	private LinearLayout channelSelectRow;
	private RadioButton ipcRb;
	private RadioButton dvrRb;
	private RadioButton nvrRb;
	private ImageView rtspAddBack;
	private TextView portText;

	// 搜索组件
	private RelativeLayout inputRel;
	private RelativeLayout searchRel;
	private LinearLayout inputLin;
	private LinearLayout searchLin;
	private TextView inputText;
	private TextView searchText;
	private View searchBottom;
	private View inputBottom;

	/**
	 * Channel count for a manually entered DVR or NVR. It also tells checkChannel which button is
	 * currently highlighted, so it must only hold 4, 8, 16, 24, 25 or 32.
	 */
	private int selectedChannel = 4;
	/**
	 * Type code stored with the device: "1" for the IPC radio button, "2" for DVR, "3" for NVR.
	 * With "1", createRtspDevice stores 0 channels.
	 */
	private String deviceType = "1";
	/**
	 * 1 means the manual input panel is shown and 2 means the search panel is shown. Only
	 * setContent changes it, and the save button reads it to choose what to store.
	 */
	private int currentState = 1;
	private DAO dao;
	private Button searchBtn;
	private WebView web;
	private ImageView imgDefault;
	private TextView tip;
	/**
	 * Set when the search button starts a search and cleared when results arrive. While set, the
	 * manual input tab cannot be reopened.
	 */
	private boolean isSearching = false;
	private SearchAdapter adapter;
	private DynamicListView equps;
	private LinearLayout defaultRow;

	// 监听handler
	private MyHandler handler;
	private static final int	SEARCHING = 0x34e;

	/**
	 * Devices from the latest search, shown by SearchAdapter. Only MyHandler replaces its
	 * contents, on the UI thread, so the adapter never sees a list that is half updated.
	 */
	private List<DeviceList> deviceLists = new ArrayList<DeviceList>();
	/**
	 * Devices checked in the search list, each with a fresh UUID. Rows are matched by IP address,
	 * and the list is emptied whenever new search results arrive.
	 */
	private List<RtspDeviceInfo> addSelects = new ArrayList<RtspDeviceInfo>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rtsp_add_device_activity);

		// 初始化组件
		initWedget();
		webViewSet(web);				//设置网页属性
		// 8 is View.GONE. The web view showing the loading animation stays hidden until a search
		// is started.
		web.setVisibility(8);
		// Loads an inline page that centres a bundled animated image on a background matching the
		// screen, so the search has a busy indicator.
		web.loadDataWithBaseURL(null,
				"<HTML><body bgcolor='#F7F7F7'><div align=center><IMG src='file:///android_asset/wifi_mage.gif' /></div></body></html>",
				"text/html", "UTF-8", null);
		// 初始化监听器
		initToListener();

	}

	private void initToListener() {
		channelFour.setOnClickListener(this);
		channelEight.setOnClickListener(this);
		channelSixTeen.setOnClickListener(this);
		channelTWentyFour.setOnClickListener(this);
		channelThirdTwo.setOnClickListener(this);
		rtspAddBack.setOnClickListener(this);
		infoSubmit.setOnClickListener(this);
		ipcRb.setOnCheckedChangeListener(this);
		dvrRb.setOnCheckedChangeListener(this);
		nvrRb.setOnCheckedChangeListener(this);

		// 输入搜索
		inputRel.setOnClickListener(this);
		searchRel.setOnClickListener(this);

		searchBtn.setOnClickListener(this);
		equps.setOnRefreshListener(this);
		
		channelTwoFive.setOnClickListener(this);

	}
	
	
	private void webViewSet(WebView webview){
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);  
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 设置可以支持缩放并出现缩放工具
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
	}

	private void initWedget() {

		rtspDeviceName = (EditText) findViewById(R.id.rtspName);
		rtspIp = (EditText) findViewById(R.id.rtspIp);
		rtspPort = (EditText) findViewById(R.id.rtspPort);
		rtspUser = (EditText) findViewById(R.id.rtspUser);
		rtspUserPwd = (EditText) findViewById(R.id.rtspUserPwd);

		channelFour = (Button) findViewById(R.id.channelFour);
		channelEight = (Button) findViewById(R.id.channelEight);
		channelSixTeen = (Button) findViewById(R.id.channelSixTen);
		channelTWentyFour = (Button) findViewById(R.id.channelTwoFour);
		channelThirdTwo = (Button) findViewById(R.id.channelThirdTwo);
		channelTwoFive = (Button)findViewById(R.id.channelTwoFive);
		
		infoSubmit = (Button) findViewById(R.id.rtspSave);
		userPwdRow = (LinearLayout) findViewById(R.id.userPwdRow);
		channelSelectRow = (LinearLayout) findViewById(R.id.chinnel_row);

		rtspAddBack = (ImageView) findViewById(R.id.rtsp_add_back);
		ipcRb = (RadioButton) findViewById(R.id.ipcRb);
		dvrRb = (RadioButton) findViewById(R.id.dvrRb);
		nvrRb = (RadioButton) findViewById(R.id.nvrRb);
		portText = (TextView) findViewById(R.id.portText);
		dao = new DAO(this);

		inputRel = (RelativeLayout) findViewById(R.id.inputTitle);
		searchRel = (RelativeLayout) findViewById(R.id.searchTitle);
		inputLin = (LinearLayout) findViewById(R.id.inputRow);
		searchLin = (LinearLayout) findViewById(R.id.searchRow);
		inputText = (TextView) findViewById(R.id.inputText);
		searchText = (TextView) findViewById(R.id.searchText);
		searchBottom = findViewById(R.id.vlanBottom);
		inputBottom = findViewById(R.id.inPutBottom);
		web = (WebView) findViewById(R.id.webView);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		imgDefault = (ImageView) findViewById(R.id.imageDefault);
		tip = (TextView) findViewById(R.id.tip);
		handler = new MyHandler(Looper.myLooper());

		equps = (DynamicListView)findViewById(R.id.searchEqups);
		
		defaultRow = (LinearLayout)findViewById(R.id.defaultRow);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.rtsp_add_back:
			finish();
			break;
		case R.id.rtspSave:
			// In search mode nothing is validated: every checked device is stored, and the screen
			// closes even if no device was checked.
			if(currentState == 2){
				for(int i = 0;i < addSelects.size();i ++){
					dao.addDevice(addSelects.get(i));
				}
				finish();
			}else{
				RtspDeviceInfo device = createRtspDevice();
				// Manual entry needs a non-empty IP and name and a port other than 0. An empty or
				// non-numeric port was already turned into 0 by createRtspDevice.
				if (device.getDeviceIp().equals("")
						|| device.getDeviceName().equals("")
						|| device.getDevicePort() == 0) {
					ToastUtils.showToast(
							this,
							getResources().getString(R.string.rtspInputError),
							Toast.LENGTH_SHORT);
				} else {
					dao.addDevice(device);
					finish();
				}
			}
			

			break;
			// 输入搜索的实现
		case R.id.searchTitle:
			// 搜索设备
			setContent(2);
			break;
		case R.id.inputTitle:
			// 手动输入
			if(!isSearching){
				setContent(1);
			}
			break;
		case R.id.channelFour:
			// checkChannel must run before selectedChannel is overwritten, because it uses the old
			// value to reset the old button's background. For example, going from 4 to 8
			// un-highlights channelFour and then highlights channelEight.
			checkChannel();
			selectedChannel = 4;
			channelFour
					.setBackgroundResource(R.drawable.channels_btn_bg);
			break;
		case R.id.channelEight:
			checkChannel();
			selectedChannel = 8;
			channelEight
					.setBackgroundResource(R.drawable.channels_btn_bg);
			break;
		case R.id.channelSixTen:
			checkChannel();
			selectedChannel = 16;
			channelSixTeen
					.setBackgroundResource(R.drawable.channels_btn_bg);
			break;

		case R.id.channelTwoFour:
			checkChannel();
			selectedChannel = 24;
			channelTWentyFour
					.setBackgroundResource(R.drawable.channels_btn_bg);
			break;
			
		case R.id.channelTwoFive:
			checkChannel();
			selectedChannel = 25;
			channelTwoFive
					.setBackgroundResource(R.drawable.channels_btn_bg);
			break;
			
		case R.id.channelThirdTwo:
			checkChannel();
			selectedChannel = 32;
			channelThirdTwo
					.setBackgroundResource(R.drawable.channels_btn_bg);
			break;
		case R.id.searchBtn:
				// Swaps the idle picture, tip and search button for the loading animation.
				// MyHandler swaps them back if nothing is found.
				web.setVisibility(View.VISIBLE);
				tip.setVisibility(8);
				imgDefault.setVisibility(8);
				searchBtn.setVisibility(8);
				isSearching = true;
				inputLin.setEnabled(false);
			// 执行搜索操作
			new Thread(new SearchThread()).start();
			break;
		default:
			break;

		}
	}

	/**
	 * 设置内容显示
	 * 
	 * @param who
	 */
	private void setContent(int who) {
		// Each branch only runs when the panel actually changes, so calling setContent(2) while
		// already in state 2 does nothing. Tab colours and underline are swapped to mark the
		// active tab.
		if (who == 1 && this.currentState != 1) {
			// 显示输入
			inputBottom.setVisibility(View.VISIBLE);
			inputText.setTextColor(getResources().getColor(R.color.grayText));
			searchBottom.setVisibility(View.GONE);
			searchText.setTextColor(getResources().getColor(R.color.nomal));
			// 作显示隐藏处理
			inputLin.setVisibility(View.VISIBLE);
			searchLin.setVisibility(View.GONE);
			currentState = 1;

		} else if (who == 2 && currentState != 2) {
			// 显示搜索
			inputBottom.setVisibility(View.GONE);
			inputText.setTextColor(getResources().getColor(R.color.nomal));
			searchBottom.setVisibility(View.VISIBLE);
			searchText
					.setTextColor(getResources().getColor(R.color.grayText));
			// 作显示隐藏处理
			inputLin.setVisibility(View.GONE);
			searchLin.setVisibility(View.VISIBLE);
			currentState = 2;
		}
	}

	private RtspDeviceInfo createRtspDevice() {

		// Every stored device gets a new random UUID, even when the same IP is added twice.
		UUID rtspUuid = UUID.randomUUID();
		RtspDeviceInfo device = new RtspDeviceInfo();
		device.setUuid(rtspUuid.toString());
		// An IPC always gets 0 channels, whatever channel button was last chosen.
		if (deviceType.equals("1")) {
			device.setDeviceChannels(0);
		} else {
			device.setDeviceChannels(this.selectedChannel);
		}
		device.setDeviceIp(rtspIp.getText().toString().trim());
		device.setDeviceName(rtspDeviceName.getText().toString().trim());
		// The text is trimmed before it is parsed, so " 554 " gives port 554, while an empty field
		// gives 0.
		if (rtspPort.getText().toString().trim().equals("")) {
			device.setDevicePort(0);
		} else {
			try {
				device.setDevicePort(Integer.parseInt(rtspPort.getText().toString()
						.trim()));
			} catch (NumberFormatException e) {
				// 0 is rejected by the save check with the input-error toast.
				device.setDevicePort(0);
			}
		}
		device.setDeviceType(deviceType);
		device.setUserName(rtspUser.getText().toString().trim());
		device.setUserPwd(rtspUserPwd.getText().toString().trim());

		return device;
	}

	private void checkChannel() {

		// Resets only the button matching the current selectedChannel to the unpressed background.
		// For any other value it changes nothing.
		if (selectedChannel == 4) {
			channelFour.setBackgroundResource(R.drawable.test_border_noconner_mindle_press);
		} else if (selectedChannel == 8) {
			channelEight.setBackgroundResource(R.drawable.test_border_noconner_mindle_press);
		} else if (selectedChannel == 16) {
			channelSixTeen.setBackgroundResource(R.drawable.test_border_noconner_mindle_press);
		} else if (selectedChannel == 24) {
			channelTWentyFour.setBackgroundResource(R.drawable.test_border_noconner_mindle_press);
		} else if(selectedChannel == 32){
			channelThirdTwo.setBackgroundResource(R.drawable.test_border_noconner_mindle_press);
		}else if(selectedChannel == 25){
			channelTwoFive.setBackgroundResource(R.drawable.test_border_noconner_mindle_press);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.ipcRb:
			// Each type switch clears the port field, so a port typed for one type is not kept for
			// another. DVR labels the field as the server port, while IPC and NVR label it as the
			// RTSP port. Only IPC hides the channel row.
			if (isChecked) {
				userPwdRow
						.setBackgroundResource(R.drawable.video_bg_selector);
				channelSelectRow.setVisibility(View.GONE);
				deviceType = "1";
				rtspPort.setText("");
				portText.setText(getString(R.string.rtspPort));
				
			}
			break;
		case R.id.dvrRb:
			if (isChecked) {
				userPwdRow
						.setBackgroundResource(R.drawable.opinion_bg_selector);
				channelSelectRow.setVisibility(View.VISIBLE);
				deviceType = "2";
				rtspPort.setText("");
				portText.setText(getString(R.string.serverPort));
				
			}
			break;
		case R.id.nvrRb:
			if (isChecked) {
				userPwdRow
						.setBackgroundResource(R.drawable.opinion_bg_selector);
				channelSelectRow.setVisibility(View.VISIBLE);
				deviceType = "3";
				rtspPort.setText("");
				portText.setText(getString(R.string.rtspPort));
				
			}
			break;
		}
	}
	/**
	 * Runs the device search off the UI thread. The results are collected in a new list that is
	 * sent with SEARCHING, and the handler copies it into deviceLists on the UI thread.
	 */
	class SearchThread implements Runnable{

		@Override
		public void run() {
			DeviceList[] es = NativeMediaPlayer.JniGetDeviceLists();
			// The results are logged to standard output one device at a time.
			System.out.println("搜索设备数：" + es.length);
			List<DeviceList> found = new ArrayList<DeviceList>();
			for(int i = 0;i < es.length;i ++){
				found.add(es[i]);
				System.out.println("IP:" + es[i].getDevIPAddr());
				System.out.println("Type:" + es[i].getDeviceType());
				System.out.println("deviceName:" + es[i].getDevName());
			}
			Message m = new Message();
			m.what = SEARCHING;
			m.obj = found;
			// handler was made on the looper of the thread that ran onCreate, so handleMessage
			// runs on the UI thread.
			handler.sendMessage(m);
		}
	}
	
	/**
	 * Linear scan of addSelects by IP, so a device counts as checked if any selection has the same
	 * address. An empty list returns false.
	 */
	private boolean isSelected(String ip){
		for(int i = 0;i < addSelects.size();i ++){
			if(addSelects.get(i).getDeviceIp().equals(ip)){
				return true;
			}
		}
		return false;
	}

	class SearchAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return deviceLists.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(RtspAddDeviceActivity.this).inflate(R.layout.search_adapter_layout, parent,false);
				holder.deviceName = (TextView)convertView.findViewById(R.id.searchDeviceName);
				holder.deviceAddress = (TextView)convertView.findViewById(R.id.searchAddress);
				holder.add = (CheckBox)convertView.findViewById(R.id.adddevice);
				holder.image = (ImageView)convertView.findViewById(R.id.searchImage);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// A device reporting 0 channels gets the IPC icon, and any other count gets the
			// recorder icon.
			if(deviceLists.get(position).getChannelNum() == 0){
				holder.image.setImageResource(R.drawable.ipc_drivers);
			}else{
				holder.image.setImageResource(R.drawable.dvr_drivers);
			}
			holder.deviceName.setText(deviceLists.get(position).getDevName());
			holder.deviceAddress.setText(deviceLists.get(position).getDevIPAddr() + ":" + deviceLists.get(position).getRtspPort());
			// The listener is removed before setChecked. Otherwise a recycled row's old listener
			// would fire while the row's state is restored, and it would add or remove an entry
			// for the wrong position.
			holder.add.setOnCheckedChangeListener(null);
			holder.add.setChecked(isSelected(deviceLists.get(position).getDevIPAddr()));
			holder.add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						RtspDeviceInfo info = new RtspDeviceInfo();
						info.setDeviceIp(deviceLists.get(position).getDevIPAddr());
						// Type mapping: 0 channels becomes "1". Otherwise "2" or "DVR" becomes
						// "2", and "3", "NVR" or any other value becomes "3". For example, an
						// 8-channel device reporting "DVR" becomes type "2".
						if(deviceLists.get(position).getChannelNum() == 0){
							info.setDeviceType("1");
						}else{
							if(deviceLists.get(position).getDeviceType().equals("3") || deviceLists.get(position).getDeviceType().equals("NVR")){
								info.setDeviceType("3");
							}else if(deviceLists.get(position).getDeviceType().equals("2") || deviceLists.get(position).getDeviceType().equals("DVR")){
								info.setDeviceType("2");
							}else{
								info.setDeviceType("3");
							}
						}
						// Types "1" and "3" store the RTSP port, while type "2" stores the
						// device's private port. The 8-channel DVR from the example above would
						// therefore be saved with its private port.
						if(info.getDeviceType().equals("1") || info.getDeviceType().equals("3") || info.getDeviceType().equals("IPC") || info.getDeviceType().equals("NVR")){
							info.setDevicePort(deviceLists.get(position).getRtspPort());
						}else{
							info.setDevicePort(deviceLists.get(position).getPrivatePort());
						}
						info.setDeviceName(deviceLists.get(position).getDevName());
						info.setDeviceChannels(deviceLists.get(position).getChannelNum());
						info.setUserName(deviceLists.get(position).getUserName());
						info.setUserPwd(deviceLists.get(position).getPassword());
						UUID rtspUuid = UUID.randomUUID();
						info.setUuid(rtspUuid.toString());
						addSelects.add(info);
						
					}else{
						// 需要在集合中找到该项并删除
						for(int i = addSelects.size() - 1;i >= 0;i --){
							if(addSelects.get(i).getDeviceIp().equals(deviceLists.get(position).getDevIPAddr())){
								addSelects.remove(i);
							}
						}
					}
				}
			});
			return convertView;
		}
		
		
		class ViewHolder{
			TextView deviceName;
			TextView deviceAddress;
			CheckBox add;
			ImageView image;
		}
		
	}
	
	//使用handler来消息循环，处理线程
	class MyHandler extends Handler {

		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case SEARCHING:
				// The results replace deviceLists in place, and any existing adapter is told to
				// redraw before the new adapter is set.
				deviceLists.clear();
				deviceLists.addAll((List<DeviceList>) msg.obj);
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				
				isSearching = false;
				equps.doneRefresh();//取消刷新
				
				System.out.println("设备数:" + deviceLists.size());
				
				// Earlier checks are dropped because the rows they came from may no longer be
				// listed.
				addSelects.clear();
				
				// A new SearchAdapter is attached whenever devices are found. When none are found,
				// a toast is shown and the idle search layout is restored so the user can search
				// again.
				if(deviceLists.size() > 0){
					defaultRow.setVisibility(8);
					equps.setVisibility(View.VISIBLE);
					
					adapter = new SearchAdapter();
					equps.setAdapter(adapter);
				}else{
					ToastUtils.showToast(RtspAddDeviceActivity.this,
							getResources().getString(R.string.searchNoDevice),
							Toast.LENGTH_SHORT);
					inputLin.setEnabled(true);
					defaultRow.setVisibility(View.VISIBLE);
					web.setVisibility(View.GONE);
					imgDefault.setVisibility(View.VISIBLE);
					tip.setVisibility(View.VISIBLE);
					searchBtn.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean refresh) {
		// A pull-to-refresh starts a new search, whose results arrive through MyHandler; requests
		// for more items are ignored. The list's refresh indicator is stopped by the handler
		// through doneRefresh.
		if(refresh){
			new Thread(new SearchThread()).start();
		}
		return false;
	}

}
