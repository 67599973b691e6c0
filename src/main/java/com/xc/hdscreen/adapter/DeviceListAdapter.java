/*
 * Feeds an expandable list in which each group is a category and its children are the devices
 * whose cateId equals that category's cateId. The device list is kept flat, so getChildrenCount,
 * getChild, getGroupView and getChildView each rescan it to pick out a group's devices in list
 * order. All four rely on the same cateId match to agree with one another. Child rows show online
 * state, a type label derived from the model number, and a playback button that opens
 * RecodVideoPlayerActivity for online devices with models of 2000 and up. The Handler and AppInit
 * form a background retry loop for starting the native P2P layer.
 */
package com.xc.hdscreen.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xc.hdscreen.R;
import com.xc.hdscreen.bean.CateItem;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.ui.RecodVideoPlayerActivity;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseExpandableListAdapter {

	private List<CateItem> groupList;
	/**
	 * Holds the devices of every group in one list; a device's position within its group is found
	 * by scanning for a matching cateId.
	 */
	private List<EqupInfo> infoList;
	private Context context;

	/**
	 * Each flag is only ever set to true, so each kind of retry runs at most once for the life of
	 * this adapter.
	 */
	private boolean ifInitAgain = false;
	private boolean ifInitFailureAgain = false;
	private static final int APPINITAGAIN = 2200;
	private static final int APPINITFAILURE = 2201;
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * the adapter; AppInit's worker thread reports back through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case APPINITAGAIN:
				// retry once with the backup p2p domain
				if(!ifInitAgain){
					// Native state is torn down before the second init; the failure branch below
					// retries without this exit call.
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

			default:
				break;
			}
		};
	};


	public DeviceListAdapter(Context context, List<CateItem> groupList,
			List<EqupInfo> infos) {
		this.context = context;

		this.groupList = groupList;
		infoList = infos;
	}
	
	@Override
	public boolean isEmpty(){
		// Reports empty when there are no categories or no devices, even if getGroupCount would be
		// nonzero.
		if(groupList.size() == 0 || infoList.size() == 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Resolves the domain off the calling thread, saves the address as the p2pIp preference, then
	 * starts the native player. A result of -1 or -2 is posted back to the handler, and any other
	 * result is not reported.
	 */
	private void AppInit(final String p2pdomain) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String p2pIp = "";
				p2pIp = GetInetAddress(p2pdomain);
				SystemConstants.application.savePreference("p2pIp", p2pIp);
				int ret = NativeMediaPlayer.JniAppInit(p2pIp);
				if (ret == -1) {
					Message m = new Message();
					m.what = APPINITAGAIN;
					handler.sendMessage(m);
				} else if (ret == -2) {
					Message m = new Message();
					m.what = APPINITFAILURE;
					handler.sendMessage(m);
				}
			}
		}).start();
	}

	/**
	 * Returns the resolved IP text, or the argument unchanged if the lookup throws, so a failed
	 * lookup passes the raw domain on to JniAppInit.
	 */
	public String GetInetAddress(String host) {
		try {
			InetAddress ReturnStr = InetAddress.getByName(host);
			host = ReturnStr.getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return host;
	}

	@Override
	public int getGroupCount() {
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int childrenCount = 0;
		if (infoList != null) {
			for (EqupInfo e : infoList) {
				if (groupList.get(groupPosition).cateId.equals(e.getCateId())) {
					childrenCount++;
				}
			}
		}
		return childrenCount;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// With no group list this returns the boxed integer 0 instead of a CateItem.
		return groupList == null ? 0 : groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (infoList != null) {
			// Starts at -1 so the first match counts as index 0; with devices in categories A, B,
			// A, child 1 of group A is the third device.
			int childrenCount = -1;
			for (EqupInfo e : infoList) {
				if (groupList.get(groupPosition).cateId.equals(e.getCateId())) {
					childrenCount++;
					if (childrenCount == childPosition) {
						return e;
					}
				}
			}
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (groupList == null || infoList == null) {
			return null;
		}
		GroupViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new GroupViewHolder();
			convertView = View.inflate(context,
					R.layout.device_list_adapter_group_item, null);

			viewHolder.groupName = (TextView) convertView
					.findViewById(R.id.group_name);
			viewHolder.groupOnNum = (TextView) convertView
					.findViewById(R.id.group_on_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}

		viewHolder.groupName.setText(groupList.get(groupPosition).cateName);
		int onlineCount = 0;
		int sumCount = 0;

		if (infoList != null) {
			for (EqupInfo e : infoList) {
				if (groupList.get(groupPosition).cateId.equals(e.getCateId())) {
					sumCount++;
					// Any value other than 0 counts as online here, whereas the playback button
					// requires exactly 1.
					if (!e.getIfOnLine().equals("0")) {
						onlineCount++;
					}
				}

			}
		}

		// Two online devices out of five give the label 2/5.
		viewHolder.groupOnNum.setText(onlineCount + "/" + sumCount);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if (groupList == null || infoList == null) {
			return null;
		}
		// Rebuilt on every call in infoList order, which matches getChild's ordering; the click
		// listener below keeps a reference to this list.
		final List<EqupInfo> infos = new ArrayList<EqupInfo>();
		for (EqupInfo e : infoList) {
			if (groupList.get(groupPosition).getCateId().equals(e.getCateId())) {
				infos.add(e);
			}
		}
		if (infos.size() == 0) {
			return null;
		}

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The compact layout is used only for screen widths of 640 and 480.
			if (SystemConstants.Width == 640 || SystemConstants.Width == 480) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.equps_manager_640_layout, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.equps_manager_layout, null);
			}
			holder.image = (ImageView) convertView.findViewById(R.id.iamgeManager);
			holder.deviceName = (TextView) convertView.findViewById(R.id.equpDName);
			holder.equpItem = (RelativeLayout) convertView.findViewById(R.id.equpitem);
			holder.localVideo = (ImageView) convertView.findViewById(R.id.localmedia);
			holder.dType = (TextView) convertView.findViewById(R.id.deviceType);
			holder.onOrOff = (ImageView) convertView.findViewById(R.id.onOrOff);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// parseInt throws on a non-numeric model, and nothing here catches it; models below 2000
		// always get the inactive playback icon.
		if (Integer.parseInt(infos.get(childPosition).getEquoModle()) < 2000) {
			holder.localVideo.setImageResource(R.drawable.btn_lishibofang_nor);
		} else {
			holder.localVideo.setImageResource(R.drawable.btn_lishibofang_on);
			if (!infos.get(childPosition).getIfOnLine().equals("1")){
				holder.localVideo
						.setImageResource(R.drawable.btn_lishibofang_nor);
			}
		}
		// The position is stored on the view, and the listener created in the same call also
		// captures childPosition, so both point to the same device.
		holder.localVideo.setTag(childPosition);
		holder.localVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					if (Integer.parseInt(infos.get((Integer)v.getTag()).getEquoModle()) >= 2000) {
						// Only models of 2000 and above react to clicks; a native status of -1
						// shows a toast and starts P2P init with the primary domain instead of
						// opening playback.
						int ret = NativeMediaPlayer.JniP2pStatue();
						if (ret == -1) {
							ToastUtils.showToast(context, context.getResources()
									.getString(R.string.sdkinit), 0);
							AppInit(SystemConstants.p2pdomain);
						} else if(infos.get(childPosition).getIfOnLine().equals("1")){
							Intent i = new Intent(context,
									RecodVideoPlayerActivity.class);
							i.putExtra("deviceName",
									infos.get(childPosition).getDeviceName());
							i.putExtra("deviceId",
									infos.get(childPosition).getEqupId());
							// The channels extra carries the parsed model number itself, for
							// example 2105.
							i.putExtra("channels", Integer
									.parseInt(infos.get(childPosition).getEquoModle()));
							i.putExtra("deviceIp", infos
									.get(childPosition).getDeviceConnectServer());
							i.putExtra("deviceVersion", infos
									.get(childPosition).getSysVersion());
							context.startActivity(i);
						}else{
							ToastUtils.showToast(context, context.getResources().getString(R.string.deviceNoOnline), 0);
						}
					}
			}
		});

		if (infos.get(childPosition).getIfOnLine().equals("0")) {
			holder.image.setBackgroundResource(R.drawable.mine_camera_outline);
			holder.onOrOff.setBackgroundResource(R.drawable.icon_off);
		} else {
			holder.image.setBackgroundResource(R.drawable.pic_bofang);
			holder.onOrOff.setBackgroundResource(R.drawable.icon_on);
		}
		holder.deviceName.setText(infos.get(childPosition).getDeviceName());
		int type = Integer.parseInt(infos.get(childPosition).getEquoModle());
		// The ranges have exclusive bounds, so 4150 shows NVR-8, while exactly 2000, or any value
		// from 2501 to 4000, gets an empty label.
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
		} else if (type > 4400 && type < 4501) {
			holder.dType.setText("NVR-32");
		} else if (type > 4500 && type < 4601) {
			holder.dType.setText("NVR-25");
		} else if (type > 4600 && type < 4701) {
			holder.dType.setText("NVR-9");
		} else if (type > 4700 && type < 4801) {
			holder.dType.setText("NVR-36");
		} else if (type > 4800 && type < 4901) {
			holder.dType.setText("NVR-64");
		} else {
			holder.dType.setText("");
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupViewHolder {

		TextView groupName, groupOnNum;
	}

	class ViewHolder {
		ImageView image;

		TextView deviceName;

		RelativeLayout equpItem;

		ImageView localVideo;
		
		TextView dType;
		
		ImageView onOrOff;
	}
	
	
}
