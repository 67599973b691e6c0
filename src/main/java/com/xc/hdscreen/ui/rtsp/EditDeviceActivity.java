/*
 * Edits one stored RTSP device that another screen placed in the application's business data under
 * "editDevice". onCreate reads that device and fills the add-device layout with its values. It
 * also locks the device type and the channel buttons so they show the current setting. On save,
 * the port, IP and name are checked in that order and written onto the device object, and the
 * device is passed to DAO.updateDevice before the screen closes; channel count and type are shown
 * but not changed here.
 */
package com.xc.hdscreen.ui.rtsp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.R;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.dao.DAO;
import com.xc.hdscreen.ui.BaseActivity;
import com.xc.hdscreen.utils.ToastUtils;

public class EditDeviceActivity extends BaseActivity implements View.OnClickListener{
	private EditText rtspDeviceName,rtspIp,rtspPort,rtspUser,rtspUserPwd;
	private ImageView rtspAddBack;
	private Button infoSubmit,channelFour,channelEight,channelSixTeen,channelTWentyFour,channelThirdTwo;
	private LinearLayout userPwdRow,channelSelectRow;
	private TextView rtspTitle,portType;
	private RadioButton ipcRb,dvrRb,nvrRb;
	private RtspDeviceInfo device;
	private DAO dao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rtsp_add_device_activity);
		initWedget();
		initToListener();
		// The object must exist under this key before the activity starts, since its type is read
		// at once below.
		device=(RtspDeviceInfo) SystemConstants.application.getBusinessDate("editDevice");
		rtspTitle.setText(getResources().getString(R.string.rtspTitle));
		
		//显示设置部分
		if(device.getDeviceType().equals("1")||device.getDeviceType().equals("IPC")){
			ipcRb.setChecked(true);
			dvrRb.setClickable(false);
			nvrRb.setClickable(false);
			channelSelectRow.setVisibility(View.GONE);
		}else if(device.getDeviceType().equals("2")||device.getDeviceType().equals("DVR")){
			// Any count other than 8, 16, 24 or 32, including 4, gives the four-channel button the
			// pressed background. For a count such as 12 that is the only marking, because
			// channelChangeed matches none of its cases.
			if(device.getDeviceChannels()!=8&&device.getDeviceChannels()!=16&&device.getDeviceChannels()!=24&&device.getDeviceChannels()!=32){
				channelFour.setBackgroundResource(R.drawable.test_border_noconner_mindle_press);
			}
			// Only the DVR branch relabels the port field as the server port.
			portType.setText(getResources().getString(R.string.serverPort));
			channelSelectRow.setVisibility(View.VISIBLE);
			ipcRb.setClickable(false);
			dvrRb.setChecked(true);
			nvrRb.setClickable(false);
			channelChangeed(device.getDeviceChannels());
		}else if(device.getDeviceType().equals("3")||device.getDeviceType().equals("NVR")){
			if(device.getDeviceChannels()!=8&&device.getDeviceChannels()!=16&&device.getDeviceChannels()!=24&&device.getDeviceChannels()!=32){
				channelFour.setBackgroundResource(R.drawable.test_border_noconner_mindle_press);
			}
			channelSelectRow.setVisibility(View.VISIBLE);
			ipcRb.setClickable(false);
			dvrRb.setClickable(false);
			nvrRb.setChecked(true);
			channelChangeed(device.getDeviceChannels());
		}
		rtspDeviceName.setText(device.getDeviceName());
		rtspIp.setText(device.getDeviceIp());
		rtspPort.setText(device.getDevicePort()+"");
		rtspUser.setText(device.getUserName());
		rtspUserPwd.setText(device.getUserPwd());
	}

	/**
	 * Disables the button that matches the count through checkChannel, then replaces its
	 * background with channels_btn_bg, so that button ends up disabled with that background.
	 * Values other than 4, 8, 16, 24 and 32 change nothing.
	 */
	private void channelChangeed(int deviceChannels) {
		if(deviceChannels==4){
			checkChannel(4);
			channelFour.setBackgroundResource(R.drawable.channels_btn_bg);
		}else if(deviceChannels==8){
			checkChannel(8);
			channelEight.setBackgroundResource(R.drawable.channels_btn_bg);
		}else if(deviceChannels==16){
			checkChannel(16);
			channelSixTeen.setBackgroundResource(R.drawable.channels_btn_bg);
		}else if(deviceChannels==24){
			checkChannel(24);
			channelTWentyFour.setBackgroundResource(R.drawable.channels_btn_bg);
		}else if(deviceChannels==32){
			checkChannel(32);
			channelThirdTwo.setBackgroundResource(R.drawable.channels_btn_bg);
		}
	}
	
	/**
	 * Gives the button for the count the pressed background and disables it; no channel button
	 * gets a click listener in this activity.
	 */
	private void checkChannel(int channels){
		if(channels==4){
			channelFour.setBackgroundResource(R.drawable.test_border_noconner_mindle_press);
			channelFour.setEnabled(false);
		}else if(channels==8){
			channelEight.setBackgroundResource(R.drawable.test_border_noconner_mindle_press);
			channelEight.setEnabled(false);
		}else if(channels==16){
			channelSixTeen.setBackgroundResource(R.drawable.test_border_noconner_mindle_press);
			channelSixTeen.setEnabled(false);
		}else if(channels==24){
			channelTWentyFour.setBackgroundResource(R.drawable.test_border_noconner_mindle_press);
			channelTWentyFour.setEnabled(false);
		}else if(channels==32){
			channelThirdTwo.setBackgroundResource(R.drawable.test_border_noconner_mindle_press);
			channelThirdTwo.setEnabled(false);
		}
	}
	
	private void initToListener() {
		rtspAddBack.setOnClickListener(this);
		infoSubmit.setOnClickListener(this);
	}

	private void initWedget() {
		rtspDeviceName=(EditText) findViewById(R.id.rtspName);
		rtspIp=(EditText) findViewById(R.id.rtspIp);
		rtspPort=(EditText) findViewById(R.id.rtspPort);
		rtspUser=(EditText) findViewById(R.id.rtspUser);
		rtspUserPwd=(EditText) findViewById(R.id.rtspUserPwd);
		channelFour=(Button) findViewById(R.id.channelFour);
		channelEight=(Button) findViewById(R.id.channelEight);
		channelSixTeen=(Button) findViewById(R.id.channelSixTen);
		channelTWentyFour=(Button) findViewById(R.id.channelTwoFour);
		channelThirdTwo=(Button) findViewById(R.id.channelThirdTwo);
		infoSubmit=(Button) findViewById(R.id.rtspSave);
		userPwdRow=(LinearLayout) findViewById(R.id.userPwdRow);
		channelSelectRow=(LinearLayout) findViewById(R.id.chinnel_row);	
		rtspAddBack=(ImageView) findViewById(R.id.rtsp_add_back);
		ipcRb=(RadioButton) findViewById(R.id.ipcRb);
		dvrRb=(RadioButton) findViewById(R.id.dvrRb);
		nvrRb=(RadioButton) findViewById(R.id.nvrRb);
		rtspTitle=(TextView) findViewById(R.id.rtspTitle);
		portType=(TextView) findViewById(R.id.portText);
		dao=new DAO(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rtsp_add_back:
			finish();
			break;
		case R.id.rtspSave:
			//判断端口号
			if(rtspPort.getText().toString().trim().equals("")){
				ToastUtils.showToast(this, getResources().getString(R.string.rtspInputError), Toast.LENGTH_SHORT);
				break;
			}else{
				try{
					// Non-numeric input such as "55a" throws NumberFormatException and shows the
					// same input-error toast as an empty field.
					device.setDevicePort(Integer.parseInt(rtspPort.getText().toString().trim()));
				}catch(NumberFormatException e){
					ToastUtils.showToast(this, getResources().getString(R.string.rtspInputError), Toast.LENGTH_SHORT);
					break;
				}
			}
			//判断IP地址
			if(rtspIp.getText().toString().trim().equals("")){
				ToastUtils.showToast(this, getResources().getString(R.string.rtspInputError), Toast.LENGTH_SHORT);
				break;
			}else{
				device.setDeviceIp(rtspIp.getText().toString().trim());
			}
			if(rtspDeviceName.getText().toString().trim().equals("")){
				ToastUtils.showToast(this, getResources().getString(R.string.rtspInputError), Toast.LENGTH_SHORT);
				break;
			}else{
				device.setDeviceName(rtspDeviceName.getText().toString().trim());
			}
			// User name and password may be empty; the device list then builds a URL with no
			// credentials, or with a user name and no password.
			device.setUserName(rtspUser.getText().toString().trim());
			device.setUserPwd(rtspUserPwd.getText().toString().trim());
			dao.updateDevice(device);
			ToastUtils.showToast(this, getResources().getString(R.string.updateSuccess), Toast.LENGTH_SHORT);
			finish();
			break;
		}
	}
	
}
