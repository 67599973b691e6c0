/*
 * Lets the user filter a device list handed over through an intent and open a video screen for the
 * chosen device. startActivityThis puts the list in the "deviceList" extra; onCreate builds the
 * views, then getData reads the list back and binds the adapter to a separate result list. Each
 * non-empty text change clears that result list, refills it with devices whose name or id contains
 * the trimmed keyword, and refreshes the adapter, which holds the same list object. Tapping a row
 * or its playback icon first checks the native P2P status. If it is not ready, a background thread
 * resolves the P2P domain, initializes the native layer and posts failure codes to a handler that
 * retries.
 */
package com.xc.hdscreen.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xc.hdscreen.R;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class SearchActivity extends Activity{

	/**
	 * Full list from the intent, replaced in getData; it is null when the extra is absent, which
	 * getSearchData guards against.
	 */
	private List<EqupInfo> dataList = new ArrayList<EqupInfo>();
	/**
	 * The same list object is given to the adapter, so clearing it and adding to it, followed by
	 * notifyDataSetChanged, is how the shown rows change.
	 */
	private List<EqupInfo> searchResultList = new ArrayList<EqupInfo>();
	private EditText searchEdt;
	private TextView searchCancel;
	private ListView searchResult;
	private SearchResultAdapter adapter;
	
	/**
	 * Message codes posted by the init thread: a JniAppInit result of -1 maps to APPINITAGAIN and
	 * -2 to APPINITFAILURE.
	 */
	private static final int APPINITAGAIN = 2200;
	private static final int APPINITFAILURE = 2201;
	/**
	 * Each flag caps one retry path at a single attempt; nothing resets them while the activity
	 * lives.
	 */
	private boolean  ifInitAgain = false;
	private boolean  ifInitFailureAgain = false;
	
    /**
     * Returns without starting anything for a null context, a null list or an empty list. The cast
     * throws ClassCastException if the concrete List is not Serializable.
     */
    public static void startActivityThis(Context context, List<EqupInfo> mList) {
		if (context == null || mList == null || mList.size() == 0) return;
		Intent i = new Intent(context, SearchActivity.class);
		i.putExtra("deviceList", (Serializable)mList);
		context.startActivity(i);
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		// initView must run first, because getData sets the adapter on the ListView that initView
		// looks up.
		initView();
		getData();
	}
	
	private void initView(){
		
		searchEdt = (EditText) findViewById(R.id.search_edt);
		searchCancel = (TextView) findViewById(R.id.search_text_bt);
		searchCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		searchResult = (ListView) findViewById(R.id.search_result_listview);
		
		searchEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Deleting all the text skips this branch, so the last results stay on screen
				// rather than being cleared.
				if(s!=null && !TextUtils.isEmpty(s)){
					searchResultList.clear();
					// getSearchData only appends, so the clear above keeps results from piling up
					// across keystrokes.
					getSearchData(s.toString());
					adapter.notifyDataSetChanged();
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
		
		searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Any negative status shows a toast and starts initialization in the background;
				// the tap opens nothing, so the user must tap again once it is ready.
				if (NativeMediaPlayer.JniP2pStatue() < 0) {
					 ToastUtils.showToast(SearchActivity.this, getResources().getString(R.string.sdkinit), 0);
					 AppInit(SystemConstants.p2pdomain);
				} else {
					// Only an online flag of "1" opens video; any other value shows the not-online
					// toast.
					if (((EqupInfo)adapter.getItem(position)).getIfOnLine().equals("1")) {
						// Routing by model number: below 2001 opens the single-window screen, 2001
						// to 4800 opens one of two multi-window screens chosen by
						// checkDeviceVersion, and 4801 or above does nothing.
						int type = Integer.parseInt(((EqupInfo)adapter.getItem(position)).getEquoModle());
						if (type < 2001) {
							Intent i = new Intent(SearchActivity.this, SingleWinVideoActivity.class);
							i.putExtra("deviceId", ((EqupInfo)adapter.getItem(position)).getEqupId());
							i.putExtra("deviceName", ((EqupInfo)adapter.getItem(position)).getDeviceName());
							i.putExtra("deviceIp", ((EqupInfo)adapter.getItem(position)).getDeviceConnectServer());
							startActivity(i);
						} else if (type > 2000 && type < 4801) {
							if(checkDeviceVersion(((EqupInfo)adapter.getItem(position)))){
								Intent i = new Intent(SearchActivity.this, LocalScreenMuiltActivity.class);
								i.putExtra("deviceName", ((EqupInfo)adapter.getItem(position)).getDeviceName());
								i.putExtra("deviceId", ((EqupInfo)adapter.getItem(position)).getEqupId());
								i.putExtra("deviceModle", ((EqupInfo)adapter.getItem(position)).getEquoModle());
								i.putExtra("deviceIp", ((EqupInfo)adapter.getItem(position)).getDeviceConnectServer());
								startActivity(i);
							}else{
								Intent i = new Intent(SearchActivity.this, MuiltWindowActivity.class);
								i.putExtra("deviceName", ((EqupInfo)adapter.getItem(position)).getDeviceName());
								i.putExtra("deviceId", ((EqupInfo)adapter.getItem(position)).getEqupId());
								i.putExtra("deviceModle", ((EqupInfo)adapter.getItem(position)).getEquoModle());
								i.putExtra("deviceIp", ((EqupInfo)adapter.getItem(position)).getDeviceConnectServer());
								startActivity(i);
							}
						}
					} else {
						 ToastUtils.showToast(SearchActivity.this, getResources().getString(R.string.deviceNoOnline), 0);
					}
				}
			}
		});
	}
	
	/**
	 * getByName may block on DNS, so resolution and native init run on a new thread. Results other
	 * than -1 and -2 post nothing.
	 */
	private void AppInit(final String p2pdomain) {
		   new Thread(new Runnable() {
	    	       @Override
	    	       public void run() {
	    	    	   String p2pIp=GetInetAddress(p2pdomain);
	    	    	   // Saves the resolved address, or the unchanged domain string when lookup
	    	    	   // failed, under "p2pIp".
	    	    	   SystemConstants.application.savePreference("p2pIp", p2pIp);
	    	    	   int result = NativeMediaPlayer.JniAppInit(p2pIp);
	    	    	   if(result==-1){
	    	    	        Message m = new Message();
	    	                m.what = APPINITAGAIN;
	    	                handler.sendMessage(m);
	    	    	   }
	    	    	   else if(result==-2){
	    	    	        Message m = new Message();
	    	                m.what = APPINITFAILURE;
	    	                handler.sendMessage(m);
	    	    	   }
	    	           
	    	       }
	    	   }).start();
	}
	
	/**
	 * Created on the UI thread, so retries start from there and the retry flags are only read and
	 * written on that thread.
	 */
	private Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            switch (msg.what) {  
            case APPINITAGAIN:  
            	// Retry with the secondary domain only once per activity: after that a -1 result
            	// is ignored, while a -2 result restarts with the primary domain, also only once.
            	if(!ifInitAgain){
            		// Shuts the native layer down before initializing again against the secondary
            		// domain.
            		NativeMediaPlayer.JniAppExit();
            		AppInit(SystemConstants.subp2pdomain);
            		ifInitAgain = true;
            	}
                break;
             case APPINITFAILURE:  
            	 if(!ifInitFailureAgain){
            		 ifInitFailureAgain = true;
            		 AppInit(SystemConstants.p2pdomain);
            	 }
                break;
            }  
        }  
	};
	
	/**
	 * Returns the host string unchanged when lookup throws, so the caller then passes the domain
	 * name itself to the native init.
	 */
	public String  GetInetAddress(String host){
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
	 * Returns true when the device should open LocalScreenMuiltActivity. Example:
	 * "version_3.1.15-rel" splits to "3.1.15-rel", is cut at '-' to "3.1.15", gives build 15 > 14,
	 * and stays true; "version_3.1.14" gives 14 and returns false.
	 */
	private boolean checkDeviceVersion(EqupInfo equp) {
		boolean isGo = true;
		if (equp.getSysVersion()!= null && !equp.getSysVersion().equals("") && equp.getSysVersion().contains("version_")) {
			String mainVersion = equp.getSysVersion().split("version_")[1];
			int sysVersion;
			// '-' is tested before '_', so with both present the '-' cut wins: "3.1.15-a_b"
			// becomes "3.1.15".
			if (mainVersion.contains("-")) {
				mainVersion = mainVersion.split("-")[0];
			} else if (mainVersion.contains("_")) {
				mainVersion = mainVersion.split("_")[0];
			}
			// Main versions starting with "2" skip the build check and stay true. A missing or
			// empty version, or one without "version_", returns false, which leads to the multi-window view.
			if(!mainVersion.startsWith("2")){
				// build number is the part after the last '.'
				sysVersion = Integer.parseInt(mainVersion.substring(mainVersion.lastIndexOf(".") + 1,mainVersion.length()));
				System.out.println("sysVersion is ::" + sysVersion);
				if (sysVersion <= 14){
					isGo = false;
				}
			}
		} else {
			isGo = false;
		}
		return isGo;
	}
    
	/**
	 * The adapter is always built on the empty result list, so the screen shows nothing until the
	 * user types.
	 */
	private void getData(){
		dataList = (List<EqupInfo>) getIntent().getSerializableExtra("deviceList");
		adapter = new SearchResultAdapter(this, searchResultList);
		searchResult.setAdapter(adapter);
	}

	/**
	 * Matching is a case-sensitive substring test on name or id. The trim comes after the empty
	 * check, so a keyword of only spaces becomes "" and matches every device, because contains("")
	 * is true.
	 */
	private void getSearchData(String keyword){
		if(keyword==null || TextUtils.isEmpty(keyword) || dataList==null || dataList.size()==0){
			return;
		}
		keyword = keyword.trim();
		System.out.println("search####keyword"+keyword);
		System.out.println("search####dataList===size=="+dataList.size());
		for(EqupInfo e : dataList){
			System.out.println("search####e==devicename"+e.getDeviceName());
			System.out.println("search####e==getEqupId"+e.getEqupId());
			if(e.getDeviceName().contains(keyword) || e.getEqupId().contains(keyword)){
				searchResultList.add(e);
			}
		}
		System.out.println("search####resultList===size=="+searchResultList.size());
	}
	
	/**
	 * Draws rows for the activity's result list and carries its own copy of the init and retry
	 * logic, with its own flags.
	 */
	private class SearchResultAdapter extends BaseAdapter{

		/**
		 * The starting ArrayList is replaced in the constructor by the list passed in, the
		 * activity's searchResultList.
		 */
		private List<EqupInfo> dataList = new ArrayList<EqupInfo>();
		private Context context;
		
		/**
		 * Separate codes and flags, so retries started from a row's playback icon are tracked
		 * apart from those started by tapping a row.
		 */
		private static final int APPINITAGAIN = 2200;
		private static final int APPINITFAILURE = 2201;
		private  boolean  ifInitAgain = false;
		private  boolean  ifInitFailureAgain = false;
		
		public SearchResultAdapter(Context context,List<EqupInfo> dataList){
			this.context = context;
			this.dataList = dataList;
		}
		
		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList == null ? null : dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: child views are found once and kept in the ViewHolder tag, and
			// every field set below is set on each call so that a reused row shows no stale state.
			if (convertView == null) {
				holder = new ViewHolder();	
				// Screen widths of 640 or 480 use the smaller row layout.
				if(SystemConstants.Width==640 || SystemConstants.Width==480){
				  convertView = LayoutInflater.from(context).inflate(R.layout.equps_manager_640_layout, null);
				}else{
					convertView = LayoutInflater.from(context).inflate(R.layout.equps_manager_layout, null);	
				}
				holder.image = (ImageView) convertView.findViewById(R.id.iamgeManager);
				holder.deviceName = (TextView) convertView.findViewById(R.id.equpDName);
				holder.equpItem = (RelativeLayout) convertView.findViewById(R.id.equpitem);
				holder.localVideo = (ImageView) convertView.findViewById(R.id.localmedia);
				holder.dType = (TextView) convertView.findViewById(R.id.deviceType);
				holder.onOrOff = (ImageView) convertView.findViewById(R.id.onOrOff);
				holder.groupName = (TextView) convertView.findViewById(R.id.deviceGroup);
				holder.groupName.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		
			holder.groupName.setText(dataList.get(position).getCateName());
			
			// Models below 2000 always get the inactive playback icon; 2000 and above get the
			// active one only when the online flag is "1".
			if (Integer.parseInt(dataList.get(position).getEquoModle()) 
					< 2000) {
				holder.localVideo.setImageResource(R.drawable.btn_lishibofang_nor);
			} else {
				holder.localVideo.setImageResource(R.drawable.btn_lishibofang_on);
				if (!dataList.get(position).getIfOnLine().equals("1")) {
					holder.localVideo.setImageResource(R.drawable.btn_lishibofang_nor);
				}
			}
			
			// The tag gives the model lookup in the listener its position, while the rest of the
			// listener uses the captured position; both match because a new listener is set on
			// each getView.
			holder.localVideo.setTag(position);
			holder.localVideo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (Integer.parseInt(dataList.get((Integer)v.getTag()).getEquoModle())
							>= 2000) {

						// Only a status of exactly -1 starts init here, while a row tap reacts to
						// any negative status.
						if(NativeMediaPlayer.JniP2pStatue()==-1){
		    				ToastUtils.showToast(context, context.getResources().getString(R.string.sdkinit), 0);
		    				AppInit(SystemConstants.p2pdomain);
		    			}else{
		    				if (dataList.get(position).getIfOnLine().equals("1")) {  			
										Intent  i=new Intent (context, RecodVideoPlayerActivity.class);
										i.putExtra("deviceName",dataList.get(position).getDeviceName());
										i.putExtra("deviceId", dataList.get(position).getEqupId());
										i.putExtra("channels", Integer.parseInt(dataList.get(position).getEquoModle()));
										i.putExtra("deviceIp", dataList.get(position).getDeviceConnectServer());
										context.startActivity(i);
		    				}else{
		    					ToastUtils.showToast(context, context.getResources().getString(R.string.deviceNoOnline), 0);
		    				}
		    			}
					}
				}
			});

			// Only "0" gets the offline icons. Any other value shows online icons, so a flag of
			// "2" looks online, yet tapping still shows the not-online toast.
			if (dataList.get(position).getIfOnLine().equals("0")) {
				holder.image.setBackgroundResource(R.drawable.mine_camera_outline);
				holder.onOrOff.setBackgroundResource(R.drawable.icon_off);
			} else {
				holder.image.setBackgroundResource(R.drawable.pic_bofang);
				holder.onOrOff.setBackgroundResource(R.drawable.icon_on);
			}

			holder.deviceName.setText(dataList.get(position).getDeviceName());
			
			// Each band of 100 model numbers maps to a label, for example 2101 to 2200 shows
			// "DVR-8". Values outside the bands show no label.
			int type = Integer.parseInt(dataList.get(position).getEquoModle());
			if (type < 2000) {
				holder.dType.setText("IPC");
			} else if (type > 2000 && type < 2101) {
				holder.dType.setText("DVR-4");
			} else if (type > 2100 && type < 2201) {
				holder.dType.setText("DVR-8");
			} else if (type > 2200 && type < 2301) {
				holder.dType.setText("DVR-16");
			} else if (type > 2300 && type < 2401) {
				holder.dType.setText("DVR-25");
			} else if (type > 2400 && type < 2501) {
				holder.dType.setText("DVR-32");
			} else if (type > 4000 && type < 4101) {
				holder.dType.setText("NVR-4");
			} else if (type > 4100 && type < 4201) {
				holder.dType.setText("NVR-8");
			} else if (type > 4200 && type < 4301) {
				holder.dType.setText("NVR-16");
			} else if (type > 4300 && type < 4401) {
				holder.dType.setText("NVR-25");
			}else if (type > 4400 && type < 4501) {
				holder.dType.setText("NVR-32");
			}else if (type > 4500 && type < 4601) {
				holder.dType.setText("NVR-25");
			}else if (type > 4600 && type < 4701) {
				holder.dType.setText("NVR-9");
			}else if (type > 4700 && type < 4801) {
				holder.dType.setText("NVR-36");
			}else if (type > 4800 && type < 4901) {
				holder.dType.setText("NVR-64");
			}else {
				holder.dType.setText("");
			}
			return convertView;
		}
		
		/**
		 * Same steps as the activity's AppInit, but results go to the adapter's own handler and
		 * flags.
		 */
		private void AppInit(final String p2pdomain) {
			   new Thread(new Runnable() {
		    	       @Override
		    	       public void run() {
		    	    	   String p2pIp=GetInetAddress(p2pdomain);
		    	    	   SystemConstants.application.savePreference("p2pIp", p2pIp);
		    	    	   int result = NativeMediaPlayer.JniAppInit(p2pIp);
		    	    	   if(result==-1){
		    	    	        Message m = new Message();
		    	                m.what = APPINITAGAIN;
		    	                handler.sendMessage(m);
		    	    	   }
		    	    	   else if(result==-2){
		    	    	        Message m = new Message();
		    	                m.what = APPINITFAILURE;
		    	                handler.sendMessage(m);
		    	    	   }
		    	           
		    	       }
		    	   }).start();
		}
		
		/**
		 * Once-only retries like the activity's handler: one secondary-domain retry on -1 and one
		 * primary-domain retry on -2, using the adapter's flags.
		 */
		private Handler handler = new Handler() {  
          @Override  
          public void handleMessage(Message msg) {  
              super.handleMessage(msg);  
              switch (msg.what) {  
              case APPINITAGAIN:  
              	if(!ifInitAgain){
              		NativeMediaPlayer.JniAppExit();
              		AppInit(SystemConstants.subp2pdomain);
              		ifInitAgain = true;
              	}
                  break;
               case APPINITFAILURE:  
              	 if(!ifInitFailureAgain){
              		 ifInitFailureAgain = true;
              		 AppInit(SystemConstants.p2pdomain);
              	 }
                  break;
              }  
          }  
		};
		
		/**
		 * Same behaviour as the activity's lookup: the host is returned unchanged when resolution
		 * throws.
		 */
		public String  GetInetAddress(String host){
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
		  * Holds the looked-up child views of one row so recycled rows skip findViewById.
		  */
		 class ViewHolder {
			public ImageView image;
			private TextView deviceName;
			private RelativeLayout equpItem;
			public TextView dType;
			private ImageView onOrOff;
			private ImageView localVideo;
			public TextView groupName;
		}
	}
}
