/*
 * Fragment that lists the user's devices and opens a player screen for the one tapped. onCreate
 * shows a modal dialog and starts EqupListThread; results come back as messages to EqupHandler on
 * the creating thread's looper. A 1005 message carries the device count, which is saved as
 * "allDevice" and starts EqupDetailThread. A 200 message carries the device list, which is cached
 * as "equps", sorted and shown through ManagerAdapter, which reads the shared infos field. Before
 * a player opens, the native P2P status is checked, and AppInit may re-initialise the native layer
 * on another domain. onResume rebuilds the view from the cached count and list.
 */
package com.xc.hdscreen.fg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.OnLineComparator;
import com.xc.hdscreen.R;
import com.xc.hdscreen.Thread.EqupDetailThread;
import com.xc.hdscreen.Thread.EqupListThread;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.ui.CaptureActivity;
import com.xc.hdscreen.ui.LocalScreenMuiltActivity;
import com.xc.hdscreen.ui.MuiltWindowActivity;
import com.xc.hdscreen.ui.RecodVideoPlayerActivity;
import com.xc.hdscreen.ui.SingleWinVideoActivity;
import com.xc.hdscreen.utils.ButtonUtil;
import com.xc.hdscreen.utils.ShowDialog;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeFgPage extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Context context;
	private ListView mamagerList;
	private ManagerAdapter adapter;
	private Button homeAdd;
	/**
	 * Shared by the adapter and the handler. It is replaced in onCreateView, onResume, the 200
	 * message and onDestroy, and the adapter always reads whichever list is currently here.
	 */
	private List<EqupInfo> infos= new ArrayList<EqupInfo>();
	private EqupHandler handler;
	private Dialog dialog;
	private LinearLayout homeDefault;
	/**
	 * Codes that AppInit's worker thread posts to the handler for JniAppInit results of -1 and -2.
	 */
	private static final int APPINITAGAIN =2200;
	private static final int APPINITFAILURE =2201;
	/**
	 * Set once the sub-domain retry has run, so that a later -1 result does not start another
	 * retry.
	 */
	private boolean ifInitAgain=false;
	private boolean ifInitFailureAgain=false;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context=activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is bound to the looper of the thread running onCreate, so handleMessage runs
		// on that thread and may touch views while worker threads post to it.
		handler=new EqupHandler(Looper.myLooper());
		dialog=ShowDialog.getDialog(context, R.style.dialog, R.layout.dialog_layout);
		dialog.setCanceledOnTouchOutside(false);
		if(!dialog.isShowing()){
			dialog.show();
		}	
		dialog.show();	
		// These credentials are passed to the list thread, which reports back only through the
		// handler.
		String ip = SystemConstants.application.getPreference("ip");
		String sessionId = SystemConstants.application.getPreference("sessionId");
		String passWord = SystemConstants.application.getPreference("passWord").toString();
		new Thread(new EqupListThread(ip,sessionId,passWord,handler)).start();	
		SystemConstants.application.saveBusinessDate("changeStream", false);
	}
	/**
	 * Resolves a host name by DNS and returns the address as text. If the lookup throws, the name
	 * passed in is returned unchanged. This blocks on the network, so it is called only from
	 * AppInit's worker thread.
	 */
	@SuppressLint("NewApi") public String GetInetAddress(String host){
		String ipaddr = "";
		try {
			InetAddress address = InetAddress.getByName(host);
			ipaddr = address.getHostAddress().toString();
			host = ipaddr;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return(host);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.home_fg_page, null);
		initElement(view);
		initToListener();
		// Reuses the list cached by an earlier load, so a recreated view shows devices at once. If
		// nothing is cached, infos becomes null and no adapter is set.
		infos = (List<EqupInfo>)SystemConstants.application.getBusinessDate("equps");
		if(infos!=null){
			if(homeDefault.isShown()){
				homeDefault.setVisibility(View.GONE);
			}
			adapter=new ManagerAdapter();
			mamagerList.setAdapter(adapter);
		}		
		return view;
	}

	private void initToListener() {
		homeAdd.setOnClickListener(this);
		mamagerList.setOnItemClickListener(this);
	}

	private void initElement(View view) {
		mamagerList =(ListView)view.findViewById(R.id.manage_equps);
		homeAdd =(Button) view.findViewById(R.id.homeAdd);
		homeDefault=(LinearLayout)view.findViewById(R.id.deaufult_home);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeAdd:
			Intent i=new Intent(context,CaptureActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}
	@Override	
	public void onResume() {
		
		int devices=0;
		// "allDevice" is the count saved by the 1005 message, stored as a string. "DEFAULT" means
		// it was never saved and counts as 0; any other value must parse as an int.
		if(!SystemConstants.application.getPreference("allDevice").equals("DEFAULT")){
			 devices=Integer.parseInt(SystemConstants.application.getPreference("allDevice"));
		}
		if(devices==0){
			if(!homeDefault.isShown()){
				homeDefault.setVisibility(View.VISIBLE);
			}			
		}else if(devices> 0){
			homeDefault.setVisibility(View.GONE);			
			infos= (List<EqupInfo>)SystemConstants.application.getBusinessDate("equps");
			// A count of 1 gets a new adapter; any higher count only calls notify on the existing
			// one. Both read infos, which is refreshed from the cache just before.
			if(adapter != null && devices!=1){
				adapter.notifyDataSetChanged();
			}else if(adapter !=null && devices==1){
				adapter=new ManagerAdapter();
				mamagerList.setAdapter(adapter);
			}
		}
		super.onResume();
	}
private String getStringResouce(int id){
	return context.getResources().getString(id);
}

/**
 * Reads the outer infos field on every call instead of holding its own copy, so replacing infos
 * and notifying is enough to refresh the list.
 */
class ManagerAdapter extends BaseAdapter{

	class ViewHolder {
		ImageView image;
		TextView deviceName,dType;
		RelativeLayout equpItem;
		ImageView localVideo,onOrOff;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView ==null){
			holder=new ViewHolder();
			// Screens whose width is exactly 640 or 480 use the compact row layout.
			if(SystemConstants.Width==640||SystemConstants.Width==480){
				convertView=LayoutInflater.from(context).inflate(R.layout.equps_manager_640_layout, null);
			}else{
				convertView=LayoutInflater.from(context).inflate(R.layout.equps_manager_layout, null);
			}
			holder.image=(ImageView)convertView.findViewById(R.id.iamgeManager);
			holder.deviceName=(TextView)convertView.findViewById(R.id.equpDName);
			holder.equpItem=(RelativeLayout)convertView.findViewById(R.id.equpitem);
			holder.localVideo=(ImageView)convertView.findViewById(R.id.localmedia);
			holder.dType=(TextView)convertView.findViewById(R.id.deviceType);
			holder.onOrOff=(ImageView)convertView.findViewById(R.id.onOrOff);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// The model string must be numeric. Values of 2000 and above show the recording button.
		int equpModle=-1;
		equpModle=Integer.parseInt(infos.get(position).getEquoModle());
		
		if(equpModle<2000){
			holder.localVideo.setVisibility(View.GONE);
		}else {
			holder.localVideo.setVisibility(View.VISIBLE);
		}
		// Recycled rows are bound again for other positions, so the listener is set on every bind
		// to capture the current position.
		holder.localVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A status of -1 means the native layer is not ready. The user sees a toast and
				// AppInit is started on the main domain instead of opening the player.
				if(NativeMediaPlayer.JniP2pStatue()==-1){
					ToastUtils.showToast(context, getResources().getString(R.string.sdkinit), 0);
					AppInit(SystemConstants.p2pdomain);								
				}else if(infos.get(position).getIfOnLine().equals("1")){
					Intent i=new Intent(context,RecodVideoPlayerActivity.class);
					i.putExtra("deviceName",infos.get(position).getDeviceName());
					i.putExtra("deviceId", infos.get(position).getEqupId());
					i.putExtra("channels",Integer.parseInt(infos.get(position).getEquoModle()));
					i.putExtra("deviceIp", infos.get(position).getDeviceConnectServer());	
				i.putExtra("deviceVersion", infos.get(position).getSysVersion());
					startActivity(i);
				}else{
					ToastUtils.showToast(context,
							getStringResouce(R.string.deviceNoOnline), 0);
				}
			}
		});
		// Only "0" shows the offline icons; any other value looks online, but both click paths
		// open a player only for exactly "1".
		if (infos.get(position).getIfOnLine().equals("0")) {
			holder.image.setBackgroundResource(R.drawable.mine_camera_outline);
			holder.onOrOff.setBackgroundResource(R.drawable.mine_outline);
		} else {
			holder.image.setBackgroundResource(R.drawable.pic_bofang);			
			holder.onOrOff.setBackgroundResource(R.drawable.mine_online);
		}		
		holder.deviceName.setText(infos.get(position).getDeviceName());
		// Each band excludes both of its ends, so 2001–2100 gives DVR-4 and 4650 gives NVR-9. The
		// value 2000, anything from 2501 to 4000, and anything from 4901 up get an empty label.
		int channel= Integer.parseInt(infos.get(position).getEquoModle());
		if(channel<2000){
			holder.dType.setText("IPC");
		}else if(channel >2000&& channel<2101){
			holder.dType.setText("DVR-4");
		}else if(channel>2100&&channel<2201){
			holder.dType.setText("DVR-8");
		}else if(channel>2200&&channel<2301){
			holder.dType.setText("DVR-16");
		}else if(channel>2300&&channel<2401){
			holder.dType.setText("DVR-25");
		}else if(channel>2400&&channel<2501){
			holder.dType.setText("DVR-32");
		}else if(channel >4000&& channel<4101){
			holder.dType.setText("NVR-4");
		}else if(channel >4100&& channel<4201){
			holder.dType.setText("NVR-8");
		}else if(channel >4200&& channel<4301){
			holder.dType.setText("NVR-16");
		}else if(channel >4300&& channel<4401){
			holder.dType.setText("NVR-25");
		}else if(channel >4400&& channel<4501){
			holder.dType.setText("NVR-32");
		}else if(channel >4500&& channel<4601){
			holder.dType.setText("NVR-25");
		}else if(channel >4600&& channel<4701){
			holder.dType.setText("NVR-9");
		}else if(channel>4700&& channel<4801){
			holder.dType.setText("NVR-36");
		}else if(channel >4800&& channel<4901){
			holder.dType.setText("NVR-64");
		}else{
			holder.dType.setText("");
		}
		return convertView;
	}
	
}

/**
 * Turns worker-thread results into UI changes. Dialog dismissal is guarded because the dialog may
 * already be gone.
 */
private class EqupHandler extends Handler {
	public EqupHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 200:
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
			SystemConstants.application.saveBusinessDate("equps", (List<EqupInfo>)msg.obj);
			infos=(List<EqupInfo>)msg.obj;
			// Sorted after the reference is cached. An adapter is made when none exists or the
			// list is empty; mamagerList may still be null if the view has not been created yet.
			Collections.sort(infos, new OnLineComparator());
			if(adapter != null && infos.size()>0){
				adapter.notifyDataSetChanged();
			}else {
				adapter=new ManagerAdapter();
				if(mamagerList!=null){
					mamagerList.setAdapter(adapter);
				}				
			}			
			break;
		case 500:	
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
			ToastUtils.showToast(context,
					getStringResouce(R.string.serverWrong), 0);
			break;
			case 1005:
				// The count is saved as a string for onResume. Zero closes the dialog and shows
				// the empty placeholder. Any positive count starts the detail thread with 0 and
				// the count, and the dialog stays open until a list or error message arrives.
				int equps=Integer.parseInt(msg.obj.toString());
				SystemConstants.application.savePreference("allDevice", String.valueOf(equps));
				if(equps == 0){
					if(dialog!=null && dialog.isShowing()){
						dialog.dismiss();
					}
					homeDefault.setVisibility(View.VISIBLE);
				}else if(equps <=10){					
					new Thread(new EqupDetailThread( SystemConstants.application.getPreference("ip"), SystemConstants.application.getPreference("sessionId"), SystemConstants.application.getPreference("passWord").toString(),0,equps,handler)).start();
				}else{
					new Thread(new EqupDetailThread( SystemConstants.application.getPreference("ip"), SystemConstants.application.getPreference("sessionId"), SystemConstants.application.getPreference("passWord").toString(),0,equps,handler)).start();
				}
				break;
			case 800:
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}	
				ToastUtils.showToast(context,
						getStringResouce(R.string.sessionout), 0);
				break;
			case 1001:
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				ToastUtils.showToast(context,
						getStringResouce(R.string.connError), 0);
				break;
			// After a -1 result, the native layer is shut down and init is retried on the
			// sub-domain. A second -1 does nothing because the flag is already set.
			case APPINITAGAIN:
				if(!ifInitAgain){
					NativeMediaPlayer.JniAppExit();
					AppInit(SystemConstants.subp2pdomain);
					ifInitAgain=true;
				}				
				break;
			// This code comes from an init result of -2 and retries the main domain once per
			// fragment.
			case APPINITFAILURE:
				if(!ifInitFailureAgain){
					ifInitFailureAgain=true;
					AppInit(SystemConstants.p2pdomain);
				}
				break;
			default:
				break;
		}
	}

}
/**
 * Dismissing here keeps the dialog's window from outliving the fragment. A new empty list makes
 * any adapter still attached report 0 rows.
 */
@Override
public void onDestroy() {
	super.onDestroy();
	if(dialog!=null && dialog.isShowing()){
		dialog.dismiss();
	}
	if(infos!=null){
		infos=new ArrayList<EqupInfo>();
	}
}
	/**
	 * Runs on a new thread because DNS resolution and native init both block. The resolved address
	 * is saved as "p2pIp". Only -1 and -2 post a retry message; any other result posts nothing.
	 * For example, -1 on the main domain leads to one sub-domain attempt.
	 */
	private void AppInit(final String p2pdomain) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String p2pIp=GetInetAddress(p2pdomain);
				SystemConstants.application.savePreference("p2pIp", p2pIp);
				int result=NativeMediaPlayer.JniAppInit(p2pIp);
				if(result==-1){
					Message m=new Message();
					m.what=APPINITAGAIN;
					handler.sendMessage(m);
				}else if(result==-2){
					Message m=new Message();
					m.what=APPINITFAILURE;
					handler.sendMessage(m);
				}	
			}
		}).start();		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps that ButtonUtil counts as a fast double click, keyed by the view id, are ignored.
		if(!ButtonUtil.isFastDoubleClick(view.getId())) {
		    // 进行点击事件后的逻辑操作 
			if(NativeMediaPlayer.JniP2pStatue()<0){
				ToastUtils.showToast(context, getResources().getString(R.string.sdkinit), 0);
				AppInit(SystemConstants.p2pdomain);
			}else if (infos.get(position).getIfOnLine().equals("1")) {
				// A model below 2001 opens the single-window player. 2001 to 4800 opens a
				// multi-window player, and a model of 4801 or more does nothing. For example,
				// model 2150 with "version_1.0.15" opens LocalScreenMuiltActivity.
				int type=Integer.parseInt(infos.get(position).getEquoModle());
				if(type<2001){
				Intent i=new Intent(context,SingleWinVideoActivity.class);
				i.putExtra("deviceId", infos.get(position).getEqupId());
				i.putExtra("deviceName", infos.get(position).getDeviceName());
				i.putExtra("deviceIp", infos.get(position).getDeviceConnectServer());
				i.putExtra("deviceVersion", infos.get(position).getSysVersion());
					startActivity(i);
			    }else if(type>2000 && type<4801){
			    	// 分屏
			    	if(checkDeviceVersion(infos.get(position))){//新版本设备添加本地分屏
			    		Intent i=new Intent(context,LocalScreenMuiltActivity.class);
			    		i.putExtra("deviceName",infos.get(position).getDeviceName());
			    		i.putExtra("deviceId", infos.get(position).getEqupId());
			    		i.putExtra("deviceModle", infos.get(position).getEquoModle());
			    		i.putExtra("deviceIp", infos.get(position).getDeviceConnectServer());	
						i.putExtra("deviceVersion", infos.get(position).getSysVersion());
			    		
			    		startActivity(i);
			    	}else{
			    		Intent i=new Intent(context,MuiltWindowActivity.class);
		    		    i.putExtra("deviceName",infos.get(position).getDeviceName());
		    		    i.putExtra("deviceId", infos.get(position).getEqupId());
		    		    i.putExtra("deviceModle", infos.get(position).getEquoModle());
		    		    i.putExtra("deviceIp", infos.get(position).getDeviceConnectServer());
		    		    i.putExtra("deviceVersion", infos.get(position).getSysVersion());						
		    		    startActivity(i);
			    	}		    			    	
		    	}
		   }else{
			   ToastUtils.showToast(context, getStringResouce(R.string.deviceNoOnline), 0);
		   }
		}
	}
	/**
	 * Returns false for old firmware. For example, "version_1.0.14" ends in 14, so false, while
	 * "version_1.0.15" gives true. "version_2.3-x" trims to "2.3", which starts with "2", so true.
	 * A version without "version_" gives false. Otherwise it must end in a numeric part, or this throws.
	 */
	private boolean checkDeviceVersion(EqupInfo equpInfo) {
		boolean flag = true; // 初始化标记为新版本设备,默认所有设备都是新设备
				String sysVersion = equpInfo.getSysVersion();
				if ((sysVersion == null) || (sysVersion.equals("")) || !sysVersion.contains("version_")) {
					return false; // 版本号为空的设备全都都为老版本设备
				} else {

					// Takes the text after the first "version_", so anything before that marker is
					// ignored: "x_version_1.0.15" gives "1.0.15".
					String version = sysVersion.split("version_")[1];
					String num;
					//检测是否带有其他字符串的版本
					if (version.contains("-")) {
						num = version.split("-")[0];
					}else if(version.contains("_")){
						num=version.split("_")[0];
					}
					else {
						num = version;
					}
					// 如果是2开头的版本号,一定是新设备
					if (num.startsWith("2")) {
						flag = true;
					} else {
						// 对其他版本号取版本号的最后一位，14及以前的版本号都视为老设备
						int sysNum = Integer.parseInt(
								num.substring(num.lastIndexOf(".") + 1, num.length()));
						System.out.println("sysVersion is ::" + sysNum);
						if (sysNum <= 14) {
							flag = false;
						}
					}
				}
		return flag;
	}
}
