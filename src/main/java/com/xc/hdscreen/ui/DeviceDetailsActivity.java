/*
 * Shows the device stored under "currentDevice" in the application's business data and lets the
 * user rename it, move it to another group, or unbind it. On recreation, onSaveInstanceState wraps
 * that device in a parcel and onCreate stores it back before reading it. Unbinding shows a
 * progress dialog and runs UnBindEqupThread, whose results reach DeleteDeviceHandler on the UI
 * thread. On the success code the handler starts an EqupListThread. A count message then starts an
 * EqupDetailThread, and a list message saves the list as "equps" and closes the screen.
 */
package com.xc.hdscreen.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xc.hdscreen.R;
import com.xc.hdscreen.Thread.EqupDetailThread;
import com.xc.hdscreen.Thread.EqupListThread;
import com.xc.hdscreen.Thread.UnBindEqupThread;
import com.xc.hdscreen.bean.CateItem;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.DialogUtil;
import com.xc.hdscreen.utils.EqupParcelableUtil;
import com.xc.hdscreen.utils.ShowDialog;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.List;

import org.apache.http.util.TextUtils;

public class DeviceDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView detailBack, detailImage;
	private Button deleteDevice;
	private RelativeLayout nameRow, editGroup;
	private TextView deviceName, groupText, dId, detailType, detailState;
	/**
	 * Progress dialog shown during unbinding; it stays up through the unbind-success, refresh and
	 * nonzero-count steps, and is dismissed by the final or error result.
	 */
	private Dialog pdialog;
	private EqupInfo info;// 传过来的设备数据
	private String groupName = "";// 新的组名
	/**
	 * Starts as the device's own group ID; onActivityResult replaces it with the ID whose name
	 * matches the chosen group.
	 */
	private String cateId = "";// 组ID
	/**
	 * Created in initWedget on this thread's looper and passed to every worker thread, so their
	 * messages are handled on the UI thread, where views may be touched.
	 */
	private DeleteDeviceHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens 640 or 480 wide get the compact layout; all other widths get the standard one.
		if(SystemConstants.Width == 640 || SystemConstants.Width == 480) {
			setContentView(R.layout.device_details_640_layout);
		} else {
			setContentView(R.layout.device_details_layout);
		}
		// initWedget must run first, because inintToListener uses the views it looks up.
		initWedget();
		inintToListener();
		// After recreation, the saved parcel is written back to business data, so the read below
		// finds the device.
		if (null != savedInstanceState) {
			SystemConstants.application.saveBusinessDate("currentDevice",
					((EqupParcelableUtil) savedInstanceState
							.getParcelable("equp")).getInfo());
		}
		// info must not be null here; the lines that follow dereference it at once.
		info = (EqupInfo) SystemConstants.application
				.getBusinessDate("currentDevice");

		deviceName.setText(info.getDeviceName());
		cateId = info.getCateId();
		// Only "1" counts as online; any other value shows offline.
		if (info.getIfOnLine().equals("1")) {
			detailState.setText(getStringResouce(R.string.online));
		} else {
			detailState.setText(getStringResouce(R.string.offline));
		}
		dId.setText(info.getEqupId());
		// 设备类型
		int type = Integer.parseInt(info.getEquoModle());
		// Each branch covers a band about a hundred wide. For example, 2150 falls in 2101..2200
		// and shows DVR-8, while 3000 or 5000 match no branch, so the type text and image keep
		// their layout defaults.
		if (type <= 2000) {
			detailType.setText("IPC");
			detailImage.setImageResource(R.drawable.detail_drivers_logo_ipc);
		} else if (type > 2000 && type < 2101) {
			detailType.setText("DVR-4");
			detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
		} else if (type > 2100 && type < 2201) {
			detailType.setText("DVR-8");
			detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
		} else if (type > 2200 && type < 2301) {
			detailType.setText("DVR-16");
			detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
		} else if (type > 2300 && type < 2401) {
			detailType.setText("DVR-24");
			detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
		} else if (type > 2400 && type < 2501) {
			detailType.setText("DVR-32");
			detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
		} else if (type > 4000 && type < 4101) {
			detailType.setText("NVR-4");
			detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
		} else if (type > 4100 && type < 4201) {
			detailType.setText("NVR-8");
			detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
		} else if (type > 4200 && type < 4301) {
			detailType.setText("NVR-16");
			detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
		} else if (type > 4300 && type < 4401) {
			detailType.setText("NVR-25");
			detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
		} else if (type > 4400 && type < 4501) {
			detailType.setText("NVR-32");
			detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
		} else if (type > 4500 && type < 4601) {
			detailType.setText("NVR-25");
			detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
		} else if (type > 4600 && type < 4701) {
			detailType.setText("NVR-9");
			detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
		} else if (type > 4700 && type < 4801) {
			detailType.setText("NVR-36");
			detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
		} else if (type > 4800 && type < 4901) {
			detailType.setText("NVR-64");
			detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under "equp", the key onCreate reads after recreation.
		outState.putParcelable("equp", new EqupParcelableUtil(
				(EqupInfo) SystemConstants.application
						.getBusinessDate("currentDevice")));
		super.onSaveInstanceState(outState);
	}

	private void inintToListener() {
		detailBack.setOnClickListener(this);
		deleteDevice.setOnClickListener(this);
		nameRow.setOnClickListener(this);
	}

	private void initWedget() {
		detailBack = (ImageView) findViewById(R.id.detail_back);
		deviceName = (TextView) findViewById(R.id.dName);
		deleteDevice = (Button) findViewById(R.id.deleteDevice);
		// Built once and reused for each unbind; touching outside it does not close it.
		pdialog = ShowDialog.getDialog(this, R.style.dialog,
				R.layout.dialog_layout);
		pdialog.setCanceledOnTouchOutside(false);
		handler = new DeleteDeviceHandler(Looper.myLooper());
		dId = (TextView) findViewById(R.id.dId);
		detailState = (TextView) findViewById(R.id.detailState);
		detailType = (TextView) findViewById(R.id.detailType);
		nameRow = (RelativeLayout) findViewById(R.id.detailNameRow);
		detailImage = (ImageView) findViewById(R.id.detailImage);
		editGroup = (RelativeLayout) findViewById(R.id.add_group);
		groupText = (TextView) findViewById(R.id.group_text);
		editGroup.setOnClickListener(this);
	}

	/**
	 * Finds the name of the group whose ID equals cateId in the cached "CateList", stopping at the
	 * first match. With no list or an empty ID it returns and leaves the label unchanged.
	 */
	private void getData() {
		List<CateItem> groupList = (List<CateItem>) SystemConstants.application
				.getBusinessDate("CateList");
		if (groupList == null || TextUtils.isEmpty(cateId)) {
			return;
		}
		for (int i = 0; i < groupList.size(); i++) {
			if (cateId.equals(groupList.get(i).cateId)) {
				groupText.setText(groupList.get(i).cateName);
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the group label each time the screen returns to the front.
		getData();
		System.out.println("~~~onResume~~"
				+ SystemConstants.application.getBooleanPreference("close"));
		// "close" is a one-shot flag: it is cleared before finishing, so it closes this screen
		// only once.
		if (SystemConstants.application.getBooleanPreference("close")) {
			SystemConstants.application.saveBooleanPreference("close", false);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned Intent updates the label, whatever the request or result code.
		if (data == null) {
			return;
		}
		groupName = data.getStringExtra("newgroupName");// 新的组名
		groupText.setText(groupName);
		List<CateItem> groupList = (List<CateItem>) SystemConstants.application
				.getBusinessDate("CateList");
		if (groupList == null || TextUtils.isEmpty(cateId)) {
			return;
		}
		for (int i = 0; i < groupList.size(); i++) {
			// Maps the chosen name back to an ID by the first name match; with no match, cateId
			// stays as it was.
			if (groupName.equals(groupList.get(i).cateName)) {
				cateId = groupList.get(i).cateId;
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_back:
			finish();
			break;
		case R.id.detailNameRow:
			Intent i = new Intent(this, ChangeDeviceNameActivity.class);
			i.putExtra("dName", info.getDeviceName());
			i.putExtra("eId", info.getEqupId());
			startActivity(i);
			break;
		case R.id.add_group:
			Intent g = new Intent(this, ChooseGroupActivity.class);
			g.putExtra("group_edit_only", true);
			g.putExtra("deviceid", info.getEqupId());
			g.putExtra("devicename", info.getDeviceName());
			// The result comes back through onActivityResult, where the new group name is read.
			startActivityForResult(g, 0x41C);
			break;
		case R.id.deleteDevice:
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getStringResouce(R.string.deleteDevice));
			alert.setMessage(getStringResouce(R.string.ensuredelete));
			alert.setPositiveButton(getStringResouce(R.string.positive),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The dialog is shown before the thread starts, and the handler's
							// result branches dismiss it.
							pdialog.show();
							String deviceId = info.getEqupId();
							String checkStr = info.getCheckStr();
							new Thread(new UnBindEqupThread(deviceId, checkStr,
									handler)).start();
						}
					});
			alert.setNegativeButton(getStringResouce(R.string.negative),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Dispatches on msg.what. Error codes dismiss the progress dialog and show a toast or dialog.
	 * The unbind-success and refresh codes start a list request. A count message starts a detail
	 * request, and code 200 saves the device list and finishes.
	 */
	class DeleteDeviceHandler extends Handler {
		private DeleteDeviceHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1005:
				// msg.obj holds the device count as text; it is cached under "allDevice" before
				// branching.
				int equps = Integer.parseInt(msg.obj.toString());
				SystemConstants.application.savePreference("allDevice",
						String.valueOf(equps));
				// With no devices left, "fromAdd" is set and the screen closes without a detail
				// request.
				if (equps == 0) {
					if (null != pdialog && pdialog.isShowing()) {
						pdialog.dismiss();
					}
					ToastUtils.showToast(DeviceDetailsActivity.this,
							getStringResouce(R.string.nodevice), 0);
					SystemConstants.application.saveBooleanPreference("fromAdd",
							true);
					finish();
				} else if (equps <= 10) {
					new Thread(new EqupDetailThread(SystemConstants.application
							.getPreference("ip"), SystemConstants.application
							.getPreference("sessionId").toString(),
							SystemConstants.application.getPreference("passWord")
									.toString(), 0, equps, handler)).start();
				} else if (equps > 10) {
					new Thread(new EqupDetailThread(SystemConstants.application
							.getPreference("ip"), SystemConstants.application
							.getPreference("sessionId").toString(),
							SystemConstants.application.getPreference("passWord")
									.toString(), 0, equps, handler)).start();
				}
				break;
			case 1009:// 解绑失败
				if (null != pdialog && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(
						getStringResouce(R.string.deleteFaile),
						getStringResouce(R.string.dberror),
						getStringResouce(R.string.positive),
						DeviceDetailsActivity.this);
				break;
			case 1010:// 连接失败
				if (null != pdialog && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				ToastUtils
						.showToast(
								DeviceDetailsActivity.this,
								getStringResouce(R.string.connfailed),
								0);
				break;
			case 1011:// 解绑成功

				// Mode 0 is a private preferences file; commit writes the "candevicelist" flag
				// synchronously before the refresh starts.
				SharedPreferences canupdate = getSharedPreferences("canupdate",
						0);
				SharedPreferences.Editor e = canupdate.edit();
				e.putBoolean("candevicelist", true);
				e.commit();
				reRfeshListView();
				break;
			case 1012:// 设备已经解绑
				if (null != pdialog && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(
						getStringResouce(R.string.tips),
						getStringResouce(R.string.haddelete),
						getStringResouce(R.string.positive),
						DeviceDetailsActivity.this);
				break;
			case 1013:// 更新设备列表
				// Handled the same way as unbind success, minus the preference flag.
				reRfeshListView();
				break;
			case 500:// 服务器出错
				if (null != pdialog && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				ToastUtils
						.showToast(
								DeviceDetailsActivity.this,
								getStringResouce(R.string.serverWrong),
								0);
				break;
			case 800:// 客户端出错--sessionId丢失
				if (null != pdialog && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				ToastUtils.showToast(DeviceDetailsActivity.this,
						getStringResouce(R.string.sessionout),
						0);
				break;
			case 1001:
				if (null != pdialog && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				ToastUtils.showToast(DeviceDetailsActivity.this,
						getStringResouce(R.string.connError),
						0);
				break;
			case 200:
				if (null != pdialog && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				// msg.obj holds the device list; it is cached as "equps", and "fromAdd" is set
				// before the screen closes.
				SystemConstants.application.saveBusinessDate("equps",
						(List) msg.obj);
				SystemConstants.application.saveBooleanPreference("fromAdd",
						true);
				finish();
				break;
			default:
				break;
			}
		}
	}

	// 更新主界面的设备列表
	private void reRfeshListView() {
		// Uses the stored ip, session ID and password; the list result comes back to this same
		// handler.
		String ip = SystemConstants.application.getPreference("ip");
		String sessionId = SystemConstants.application.getPreference("sessionId")
				.toString();
		String passWord = SystemConstants.application.getPreference("passWord")
				.toString();
		new Thread(new EqupListThread(ip, sessionId, passWord, handler))
				.start();
	}

	/**
	 * Resolves a string resource, so the texts follow the device's language.
	 */
	private String getStringResouce(int id) {
		return getResources().getString(id);
	}

}
