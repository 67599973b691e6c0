/*
 * Hosts the app's main screen: a FragmentTabHost with three fragment tabs, whose indicators are
 * built from parallel icon, label and class arrays and recoloured after every tab change. The menu
 * key opens a bottom popup with an exit button. Back first closes that popup; otherwise it needs
 * two presses within 2 s, and the second one shuts down the native player and the application and
 * exits the process.
 */
package com.xc.hdscreen.ui;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.xc.hdscreen.R;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.fg.AboutFgPage;
import com.xc.hdscreen.fg.DeviceListFragment;
import com.xc.hdscreen.fg.SettingFgPage;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

public class PotalActivity extends BaseActivity {

	private FragmentTabHost mTabHost;
	private LayoutInflater layoutInflater;
	/**
	 * tabsArray, tabsDrawable, potalText and the R.array.tabs strings are matched by index. The
	 * loop runs over tabsArray.length, so each of the others needs at least that many entries.
	 */
	private Class[] tabsArray ={DeviceListFragment.class,SettingFgPage.class,
			AboutFgPage.class};
	private int[] tabsDrawable = {
			R.drawable.home_btn_selector,
			R.drawable.setting_btn_selector,
			R.drawable.about_btn_selector
	};
	private PopupWindow window;
	private String[] mTextviewArray = null;
	/**
	 * This holds the time of the last back press that showed the hint. Starting at 0 means the
	 * first press always shows the hint.
	 */
	private long exist = 0;
	
	private int[] potalText={R.string.home,R.string.setting,R.string.about};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.main_tab_layout);
		layoutInflater = LayoutInflater.from(this);
		initTabView();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A new popup is built on every call and replaces window. Returning false means the
		// standard options menu is never shown.
		window=titleSelectWindow();
		window.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		return false;
	}
	
	private PopupWindow titleSelectWindow(){
		View view=LayoutInflater.from(this).inflate(R.layout.options_menu, null);
		Button currText=(Button) view.findViewById(R.id.options_delete);
		currText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exiting dismisses the popup, lets the application run its exit routine, and then
				// ends the process.
				window.dismiss();
				SystemConstants.application.exist();
				System.exit(0);
			}
		});
		// The popup is full width and 200 pixels tall, and it is not focusable. A background
		// drawable is set alongside outside-touchable so that touches outside can dismiss it.
		PopupWindow window=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,200,false);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
		return window;
	}
	
	private void initTabView() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTextviewArray = getResources().getStringArray(R.array.tabs);
		for (int i = 0; i < tabsArray.length; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]);
			tabSpec.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, tabsArray[i], null);
			mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.selecter_tab_bg);
		}
		// The tag "home" must match one of the R.array.tabs strings, because those strings are the
		// tab tags.
		mTabHost.setCurrentTabByTag("home");
		mTabHost.setOnTabChangedListener(new MyTabChangerListener());
		// getTabItemView coloured each label by whichever tab was current when it was added.
		// Running updateTab after selecting home recolours all labels to match the real selection.
		updateTab(mTabHost);
	}
	
	
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		TextView textView= (TextView) view.findViewById(R.id.potaltext);
		imageView.setImageResource(tabsDrawable[index]);
		textView.setText(getResources().getString(potalText[index]));
		if (mTabHost.getCurrentTab()==index) {
			textView.setTextColor(Color.parseColor("#0fade1"));
		}else {
			textView.setTextColor(Color.parseColor("#929292"));
		}
		return view;
	}

	/**
	 * Every indicator's icon and label are reset, and only the current tab's label is blue
	 * (#0fade1); the rest are grey (#929292).
	 */
	private void updateTab(final FragmentTabHost tabHost) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			ImageView imageView = (ImageView) tabHost.getTabWidget()
					.getChildAt(i).findViewById(R.id.imageview);
			TextView textView=(TextView) tabHost.getTabWidget()
					.getChildAt(i).findViewById(R.id.potaltext);
			imageView.setImageResource(tabsDrawable[i]);
			textView.setText(getResources().getString(potalText[i]));
			if (tabHost.getCurrentTab()==i) {
				textView.setTextColor(Color.parseColor("#0fade1"));
			}else{
				textView.setTextColor(Color.parseColor("#929292"));
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	class MyTabChangerListener implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
			// The tab is already current when this fires, so this call only re-asserts it before
			// the indicators are refreshed.
			mTabHost.setCurrentTabByTag(tabId);
			updateTab(mTabHost);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing a showing popup here keeps it from outliving the activity's window.
		if(null!=window&&window.isShowing()){
			window.dismiss();
		}
		DebugUtil.d("--onDestroy()--", "--onDestroy()--");
		super.onDestroy();
	}
	
	
	@Override
	public void onBackPressed() {
		if(null!=window&&window.isShowing()){
			window.dismiss();
			return;
		}
		// Example: a press at 10000 ms with exist at 0 differs by more than 2000, so it shows the
		// hint and sets exist to 10000. A press at 11500 differs by 1500 and exits.
		if (System.currentTimeMillis() - exist > 2000) {
			ToastUtils.showToast(this,getResources().getString(R.string.twopress), 0);
			exist = System.currentTimeMillis();
		} else {
			// The exit order is: stop the application's timer count, release the native player,
			// run the application's exit routine, then end the process.
			SystemConstants.application.cancleTimeCount();
			
			System.out.println("--退出程序--");
			NativeMediaPlayer.JniAppExit();// 退出播放器
			SystemConstants.application.exist();
			DebugUtil.d("~~exist~~", "~~appexist()~~");
			System.exit(0);
		}
	}
	
}
