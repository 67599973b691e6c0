/*
 * Shows the user's device list in a fragment, with an empty-state panel and buttons that open
 * CaptureActivity to add a device. The list lives in the `infos` field, first read from the
 * application's "equps" business data and later replaced or extended by results posted to
 * `EqupHandler`. A pull-to-refresh, or a pending "can" flag in the "canupdate" preferences, starts
 * `EqupListThread`. Its count reply (1005) is saved as the "allDevice" preference and starts
 * `EqupDetailThread`, whose list reply (200) is sorted and shown. `onResume` reads "allDevice" and
 * the one-shot "fromAdd" flag to decide whether the screen shows the empty-state panel, a fresh
 * adapter or a refreshed one.
 */
package com.xc.hdscreen.fg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.OnLineComparator;
import com.xc.hdscreen.R;
import com.xc.hdscreen.Thread.EqupDetailThread;
import com.xc.hdscreen.Thread.EqupListThread;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.ui.CaptureActivity;
import com.xc.hdscreen.ui.DeviceDetailsActivity;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.view.DynamicListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingFgPage extends BaseFragment implements View.OnClickListener,
		DynamicListView.DynamicListViewListener, AdapterView.OnItemClickListener {

	private Context context;
	private DynamicListView equps;
	private ImageButton addEqup;
	private EqupAdapter adapter;
	/**
	 * `EqupAdapter` reads this field on every call, so replacing the list and then calling
	 * `notifyDataSetChanged` is enough to show new data.
	 */
	private List<EqupInfo> infos = new ArrayList<EqupInfo>();
	private EqupHandler handler;
	/**
	 * Device count from the "allDevice" preference. It stays -1 while that preference is
	 * "DEFAULT", which matches none of the `onResume` branches.
	 */
	private int devices = -1;
    private LinearLayout defaSet;
    private TextView allDevices;
    private Button setAdd;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for inflating rows, building intents and resolving strings in `getStringResouce`,
		// so it must be set before `onCreateView` runs.
		context = activity;
	}

	@Override
	public void onResume() {
		// "fromAdd" is true only for the first resume after it was set, because it is reset to
		// false below once handled.
		boolean tag = SystemConstants.application
				.getBooleanPreference("fromAdd");
		if (!SystemConstants.application.getPreference("allDevice").equals(
				"DEFAULT")) {
			devices = Integer.parseInt(SystemConstants.application
					.getPreference("allDevice"));
		}
		// A count of zero after returning from an add empties the cached list, stores it back, and
		// switches to the empty-state panel.
		if (devices == 0 && tag) {
			infos = (List<EqupInfo>) SystemConstants.application
					.getBusinessDate("equps");
			infos.removeAll(infos);
			
			SystemConstants.application.saveBusinessDate("equps", infos);
			if (devices == 0) {
				equps.setVisibility(View.GONE);
                allDevices.setVisibility(View.GONE);
				defaSet.setVisibility(View.VISIBLE);
			}
		} else if (devices == 1 && tag) {
			infos = (List<EqupInfo>) SystemConstants.application
					.getBusinessDate("equps");
			defaSet.setVisibility(View.GONE);
			equps.setVisibility(View.VISIBLE);
			allDevices.setVisibility(View.VISIBLE);
			if(defaSet.isShown()){
				defaSet.setVisibility(View.GONE);
			}
			adapter = new EqupAdapter();
			equps.setAdapter(adapter);
			if(!allDevices.isShown()){
				allDevices.setVisibility(View.VISIBLE);
			}
			allDevices.setText(getStringResouce(R.string.hadAddDevice)
					+ infos.size());
		} else if (infos != null && adapter != null && devices > 1) {
			infos = (List<EqupInfo>) SystemConstants.application
					.getBusinessDate("equps");
			adapter.notifyDataSetChanged();
			if(!allDevices.isShown()){
				allDevices.setVisibility(View.VISIBLE);
			}
			allDevices.setText(getStringResouce(R.string.hadAddDevice)
					+ infos.size());
		}
		if (tag) {
			SystemConstants.application.saveBooleanPreference("fromAdd", false);
		}
		super.onResume();
		// The "can" flag makes a refresh happen once, and it is cleared right after the refresh is
		// started.
		SharedPreferences  sp=getActivity().getSharedPreferences("canupdate", Context.MODE_PRIVATE);
		boolean canupdate=sp.getBoolean("can", false);
		if(canupdate){
			reRfeshListView();
			SharedPreferences.Editor e = sp.edit();
			e.putBoolean("can", false);
			e.commit();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// `initElement` must run first, because the branches below use its views, and
		// `initToListener` uses them too.
		View view = inflater.inflate(R.layout.addequpment_fg_page, null);
		initElement(view);
		initToListener();
		boolean tag = Boolean.valueOf(SystemConstants.application
				.getBooleanPreference("fromAdd"));
		infos = (List<EqupInfo>) SystemConstants.application
				.getBusinessDate("equps");

		// This local hides the field and starts at 0, so a "DEFAULT" preference leads to the
		// empty-state panel when not coming from an add.
		int devices = 0;
		if (!SystemConstants.application.getPreference("allDevice").equals(
				"DEFAULT")) {
			devices = Integer.parseInt(SystemConstants.application
					.getPreference("allDevice"));
		}
		if (devices == 0 && !tag) {
			if(!defaSet.isShown()){
				defaSet.setVisibility(View.VISIBLE);
				allDevices.setVisibility(View.GONE);
			}
			return view;
		} else if (devices == -1 && !tag) {
			ToastUtils.showToast(context, getStringResouce(R.string.connError),
					0);
			return view;
		}
		// With no cached devices the layout keeps its default visibility, and no adapter is
		// created until a 200 reply arrives.
		if (infos == null || infos.size() <= 0) {
			return view;
		} else {
			defaSet.setVisibility(View.GONE);
			equps.setVisibility(View.VISIBLE);
			allDevices.setVisibility(View.VISIBLE);
		}
		adapter = new EqupAdapter();
		equps.setAdapter(adapter);
		allDevices.setText(getStringResouce(R.string.hadAddDevice)
				+ infos.size());
		return view;
	}

	private void initToListener() {
		addEqup.setOnClickListener(this);
		// Passes false so the list's bottom action is off, and only the refresh path in
		// `onRefreshOrMore` does any work.
		equps.setDoMoreWhenBottom(false);
		equps.setOnRefreshListener(this);
		equps.setOnItemClickListener(this);
		setAdd.setOnClickListener(this);
	}

	private void initElement(View view) {
		addEqup = (ImageButton) view.findViewById(R.id.addEqupment);
		equps = (DynamicListView) view.findViewById(R.id.equps);
		// `myLooper` here is the looper of the thread running `onCreateView`, so worker threads
		// post their results back to that thread.
		handler = new EqupHandler(Looper.myLooper());
        allDevices = (TextView)view.findViewById(R.id.allDevice);
        defaSet = (LinearLayout)view.findViewById(R.id.deaufult_setting);
        setAdd = (Button)view.findViewById(R.id.settingAdd);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		infos = (List<EqupInfo>) SystemConstants.application
				.getBusinessDate("equps");
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Both add buttons open the same capture screen.
		case R.id.addEqupment:
			intent = new Intent(context, CaptureActivity.class);
			startActivity(intent);
			break;
		case R.id.settingAdd:
			intent = new Intent(context, CaptureActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		// Any call where `isRefresh` is false is ignored, and the method returns false in both
		// cases.
		if (isRefresh) {
			reRfeshListView();
		}

		return false;
	}

	private void reRfeshListView() {

		// Sets "candevicelist" in the same "canupdate" file before starting the request.
		SharedPreferences.Editor e = getActivity().getSharedPreferences("canupdate", Context.MODE_PRIVATE)
				.edit();
		e.putBoolean("candevicelist", true);
		e.commit();
		String ip = SystemConstants.application.getPreference("ip");
		String sessionId = SystemConstants.application
				.getPreference("sessionId");
		String passWord = SystemConstants.application.getPreference("passWord")
				.toString();
		// The request runs on a new thread and reports back only through `handler`, so the list
		// and views are touched only in `handleMessage`.
		new Thread(new EqupListThread(ip, sessionId, passWord, handler)).start();
	}

	class EqupAdapter extends BaseAdapter {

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

		class ViewHolder {
			ImageView image;
			ImageView onOrOff;
			TextView deviceName;
			TextView deviceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Widths of exactly 640 or 480 use the smaller row layout, and every other width
				// uses the standard one.
				if (SystemConstants.Width == 640 || SystemConstants.Width == 480) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.equps_640_item, null);
				} else {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.equps_item, null);
				}
				// Views are looked up once per inflated row and cached in the tag, so recycled
				// rows skip the `findViewById` calls.
				holder.image = (ImageView) convertView.findViewById(R.id.iamge);
				holder.deviceName = (TextView) convertView
						.findViewById(R.id.deviceName);
				holder.deviceId = (TextView) convertView
						.findViewById(R.id.deviceId);
				holder.onOrOff = (ImageView) convertView
						.findViewById(R.id.states);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.deviceName.setText(infos.get(position).getDeviceName());
			// Only the exact string "1" shows the online icon, and any other value shows the
			// offline one.
			if (infos.get(position).getIfOnLine().equals("1")) {
				holder.onOrOff.setImageResource(R.drawable.mine_online);
			} else {
				holder.onOrOff.setImageResource(R.drawable.mine_outline);
			}
			// The model code range tells the device kind and its channel count
			int type = Integer.parseInt(infos.get(position).getEquoModle());
			// Bounds are exclusive below and inclusive above. For example, 2150 falls in
			// 2101..2200 and shows "DVR-8". A code of exactly 2000, 2501..4000, or above 4900
			// shows no type label and no image. A non-numeric model code throws
			// NumberFormatException.
			if (type < 2000) {
				holder.deviceId.setText("IPC");
				holder.image.setImageResource(R.drawable.ipc_drivers);
			} else if (type > 2000 && type < 2101) {
				holder.deviceId.setText("DVR-4");
				holder.image.setImageResource(R.drawable.dvr_drivers);
			} else if (type > 2100 && type < 2201) {
				holder.deviceId.setText("DVR-8");
				holder.image.setImageResource(R.drawable.dvr_drivers);
			} else if (type > 2200 && type < 2301) {
				holder.deviceId.setText("DVR-16");
				holder.image.setImageResource(R.drawable.dvr_drivers);
			} else if (type > 2300 && type < 2401) {
				holder.deviceId.setText("DVR-25");
				holder.image.setImageResource(R.drawable.dvr_drivers);
			} else if (type > 2400 && type < 2501) {
				holder.deviceId.setText("DVR-32");
				holder.image.setImageResource(R.drawable.dvr_drivers);
			} else if (type > 4000 && type < 4101) {
				holder.deviceId.setText("NVR-4");
				holder.image.setImageResource(R.drawable.dvr_drivers);
			} else if (type > 4100 && type < 4201) {
				holder.deviceId.setText("NVR-8");
				holder.image.setImageResource(R.drawable.dvr_drivers);
			} else if (type > 4200 && type < 4301) {
				holder.deviceId.setText("NVR-16");
				holder.image.setImageResource(R.drawable.dvr_drivers);
			} else if (type > 4300 && type < 4401) {
				holder.deviceId.setText("NVR-25");
				holder.image.setImageResource(R.drawable.dvr_drivers);
			} else if (type > 4400 && type < 4501) {
				holder.deviceId.setText("NVR-32");
				holder.image.setImageResource(R.drawable.dvr_drivers);
			} else if (type > 4500 && type < 4601) {
				holder.deviceId.setText("NVR-25");
				holder.image.setImageResource(R.drawable.dvr_drivers);
			} else if (type > 4600 && type < 4701) {
				holder.deviceId.setText("NVR-9");
				holder.image.setImageResource(R.drawable.dvr_drivers);
			} else if (type > 4700 && type < 4801) {
				holder.deviceId.setText("NVR-36");
				holder.image.setImageResource(R.drawable.dvr_drivers);
			} else if (type > 4800 && type < 4901) {
				holder.deviceId.setText("NVR-64");
				holder.image.setImageResource(R.drawable.dvr_drivers);
			} else {
				holder.deviceId.setText("");
				holder.image.setImageDrawable(null);
			}
			return convertView;
		}

	}

	/**
	 * Receives result codes from the list and detail threads on the looper given at construction.
	 */
	class EqupHandler extends Handler {

		public EqupHandler(Looper looepr) {
			super(looepr);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Codes 500, 800 and 1001 each end the refresh spinner and show a matching error toast
			// without changing the list.
			case 500:
				equps.doneRefresh();
				ToastUtils.showToast(context, getStringResouce(R.string.serverWrong), 0);
				break;
			case 800:
				equps.doneRefresh();
				ToastUtils.showToast(context, getStringResouce(R.string.sessionout), 0);
				break;
			case 200:
				equps.doneRefresh();
				// The reply replaces `infos` outright, and it is sorted with `OnLineComparator`
				// before the adapter is created or notified.
				SystemConstants.application.saveBusinessDate("equps",
						(List<EqupInfo>) msg.obj);
				infos = (List<EqupInfo>) msg.obj;
				Collections.sort(infos, new OnLineComparator());
				allDevices.setVisibility(View.VISIBLE);
				allDevices.setText(getStringResouce(R.string.hadAddDevice)
						+ infos.size());
				// The adapter may not exist yet when the fragment opened with no cached devices.
				if (adapter == null) {

					adapter = new EqupAdapter();
					equps.setAdapter(adapter);
					
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case 1001:
				equps.doneRefresh();
				ToastUtils.showToast(context, getStringResouce(R.string.connError), 0);
				break;
			case 1005:
				int equpnum = Integer.parseInt(msg.obj.toString());
				// Saved as a string so the next `onResume` or `onCreateView` can parse it into
				// `devices`.
				SystemConstants.application.savePreference("allDevice",
						String.valueOf(equpnum));
				if (equpnum == 0) {
					equps.doneRefresh();
					ToastUtils.showToast(context,
							getStringResouce(R.string.nodevice), 0);
					if(!defaSet.isShown()){
						defaSet.setVisibility(View.VISIBLE);
						allDevices.setVisibility(View.GONE);
					}
					// Returns at once, so no detail request starts when the count is zero.
					return;
				}
				// For any count above zero, details are requested from offset 0 for `equpnum`
				// devices. For example, a count of 25 asks for 0 and 25.
				if (equpnum <= 10) {
					new Thread(new EqupDetailThread(SystemConstants.application
							.getPreference("ip"),
							SystemConstants.application
									.getPreference("sessionId"),
							SystemConstants.application
									.getPreference("passWord").toString(), 0,
							equpnum, handler)).start();
				} else {
					new Thread(new EqupDetailThread(SystemConstants.application
							.getPreference("ip"),
							SystemConstants.application
									.getPreference("sessionId"),
							SystemConstants.application
									.getPreference("passWord").toString(), 0,
							equpnum, handler)).start();
				}
				break;
			case 1014:
				// A page with fewer than 10 entries counts as the last one. For example, 7 entries
				// shows the all-loaded toast, and those 7 are still appended.
				List<EqupInfo> more = (List<EqupInfo>) msg.obj;
				if (more.size() < 10) {
					ToastUtils.showToast(context,
							getStringResouce(R.string.datAllLoad), 0);
				}
				// This appends to the existing list and adapter, so both must already be non-null
				// when this reply arrives.
				infos.addAll(more);
				SystemConstants.application.saveBusinessDate("equps", infos);
				allDevices.setVisibility(View.VISIBLE);
				allDevices.setText(getStringResouce(R.string.hadAddDevice)
						+ infos.size());
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is shifted down by one, so row 1 maps to `infos` index 0. The
		// chosen device is stored as "currentDevice" for `DeviceDetailsActivity` to read.
		SystemConstants.application.saveBusinessDate("currentDevice",infos.get(position-1));
		Intent intent = new Intent(context, DeviceDetailsActivity.class);
		startActivity(intent);
	}
	private String getStringResouce(int id){
		return context.getResources().getString(id);
	}
	@Override
	public void onDestroy() {

		super.onDestroy();
		if(infos!=null){
			// Empties the list object held by this fragment when it is destroyed.
			infos.clear();
		}
	}
}
