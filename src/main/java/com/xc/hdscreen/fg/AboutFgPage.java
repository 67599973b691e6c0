/*
 * Settings fragment: each row opens another screen, a check box keeps the "openRelay" preference
 * in step with its state, and the about row logs the user out. onAttach keeps the activity as the
 * context used for every Intent. onCreateView builds the views, registers the listeners, and only
 * then sets the box's starting state, so any change in that state is saved through the box's
 * listener. All settings and session data are read and written through
 * SystemConstants.application.
 */
package com.xc.hdscreen.fg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.xc.hdscreen.R;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.ui.HelpActivity;
import com.xc.hdscreen.ui.ImageActivity;
import com.xc.hdscreen.ui.LoginActivity;
import com.xc.hdscreen.ui.UserManagerActivity;
import com.xc.hdscreen.ui.VersionViewActivity;
import com.xc.p2pVideo.NativeMediaPlayer;

public class AboutFgPage extends BaseFragment implements View.OnClickListener {
	private RelativeLayout imageRel,userManagerRel,helpRel,aboutRel,userVersion;
	/**
	 * Set in onAttach; onClick uses it to build each Intent, so clicks rely on the fragment being
	 * attached.
	 */
	private Context context;
	private CheckBox relayCheckBox;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context=activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.about_fg_page, null);
		initElement(view);
		initToListener();
		// The box is checked when "openRelay" is saved as true. Otherwise it is checked once, on
		// the first run while "firstTag" is still false, and "firstTag" is then set so this
		// default never applies again. The listener is already registered here, so if the box
		// starts unchecked, checking it also saves "openRelay" as true.
		boolean ifcheck=SystemConstants.application.getBooleanPreference("openRelay");
		if(ifcheck){
			relayCheckBox.setChecked(true);
		}else{
			if(!SystemConstants.application.getBooleanPreference("firstTag")){
				relayCheckBox.setChecked(true);
				SystemConstants.application.saveBooleanPreference("firstTag", true);
			}
			
		}
		return view;
	}

	private void initToListener() {
		imageRel.setOnClickListener(this);
		userManagerRel.setOnClickListener(this);
		helpRel.setOnClickListener(this);
		aboutRel.setOnClickListener(this);
		userVersion.setOnClickListener(this);
		// Every toggle, whether the user's or the one from onCreateView, is written straight to
		// "openRelay". The setChecked call inside passes the state the box already has, so it does
		// not fire the listener again.
		relayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,  boolean  isChecked) {
				if(isChecked){
					relayCheckBox.setChecked(true);
					SystemConstants.application.saveBooleanPreference("openRelay", true);					
					System.out.println("iscHeck.....................true");
				}else{
					relayCheckBox.setChecked(false);
					SystemConstants.application.saveBooleanPreference("openRelay", false);
					System.out.println("iscHeck.....................false");
					
				}
			}
		});
	}

	private void initElement(View view) {
		imageRel=(RelativeLayout)view.findViewById(R.id.image_row);
		userManagerRel=(RelativeLayout)view.findViewById(R.id.userManager_row);
		helpRel=(RelativeLayout)view.findViewById(R.id.help_row);
		aboutRel=(RelativeLayout)view.findViewById(R.id.about_row);
		userVersion=(RelativeLayout)view.findViewById(R.id.userVersion_row);
		relayCheckBox=(CheckBox)view.findViewById(R.id.openRelay);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userManager_row:
			Intent intent=new Intent(context,UserManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.image_row:
			Intent intent11=new Intent(context,ImageActivity.class);
			startActivity(intent11);
			break;
		case R.id.userVersion_row:
			Intent intent12=new Intent(context,VersionViewActivity.class);
			startActivity(intent12);
			break;
			
		case R.id.help_row:
			Intent intent1=new Intent(context,HelpActivity.class);
			startActivity(intent1);
			break;
		// This row logs out. It clears the cache and the stored user data, flags "fromCancle",
		// sets "initResult" to -1, stops the time count and resets "ip" to the web domain. It then
		// opens LoginActivity, and the native player layer is shut down only after that activity
		// has been started.
		case R.id.about_row:	
			SystemConstants.application.clearCatch();
			SystemConstants.application.removeBusinessDate("userInfo");
			SystemConstants.application.removeBusinessDate("userIcon");
			SystemConstants.application.exist();
			SystemConstants.application.saveBooleanPreference("fromCancle",true);
			SystemConstants.application.saveBusinessDate("initResult", -1);
			SystemConstants.application.cancleTimeCount();
			SystemConstants.application.savePreference("ip", SystemConstants.webdomain);
			Intent intent23=new Intent(context,LoginActivity.class);
			startActivity(intent23);		
			NativeMediaPlayer.JniAppExit();
			break;

		default:
			break;
		}
	}

}
