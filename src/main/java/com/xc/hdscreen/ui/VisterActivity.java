/*
 * Runs a guest ("visitor") session that lists devices and opens video screens. onCreate shows a
 * modal progress dialog and starts VistorEqupThread, which logs in as a guest, decrypts the reply
 * and stores a session value under the "gesture" preference. It then tells MyHandler, which runs
 * on the looper that created it (the main looper here), to start the device-list request. When
 * that list arrives, MyHandler sorts it into infos and binds ManagerAdapter. The preferences "ip"
 * and "gesture" and the infos list are shared by the worker threads, the handler, the adapter and
 * the click listener.
 */
package com.xc.hdscreen.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.OnLineComparator;
import com.xc.hdscreen.R;
import com.xc.hdscreen.Thread.EqupDetailThread;
import com.xc.hdscreen.Thread.EqupListThread;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.DESUtil;
import com.xc.hdscreen.utils.MD5Util;
import com.xc.hdscreen.utils.ShowDialog;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class VisterActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageView back;
	private ListView listView;
	/**
	 * Starts empty and is replaced by the list delivered in message 200; both the adapter and
	 * onItemClick index into whatever list this field holds at the time.
	 */
	private List<EqupInfo> infos = new ArrayList<EqupInfo>();
	private MyHandler handler;
	/**
	 * Passed unchanged to the list and detail threads, and hashed with MD5 here to form the DES
	 * key that decrypts the guest-login reply.
	 */
	public static final String DESCRIPT = "DES_KEY_PLACEHOLDER";
	/**
	 * Message codes sent by VistorEqupThread to MyHandler; CONNECTERROR (423) is matched in
	 * handleMessage by its literal value.
	 */
	private static final int RESPONSERIGHT = 422;
	private static final int CONNECTERROR = 423;
	private Dialog progressDialog;
	private ManagerAdapter adapter;
	private static final int CHANGEADDRESS = 2215;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vistor_layout_activity);
		initElement();
		initToListener();
		progressDialog = ShowDialog.getDialog(this, R.style.dialog,
                R.layout.dialog_layout);
		// The dialog stays up until MyHandler reaches a success or failure branch, so touching
		// outside it cannot dismiss it early.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		new Thread(new VistorEqupThread()).start();
	}

	private void initToListener() {
		back.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	private void initElement() {
		back = (ImageView) findViewById(R.id.vister_back);
		listView = (ListView) findViewById(R.id.visitor_equps);
		handler = new MyHandler(Looper.myLooper());
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.vister_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	@Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
	private String getRequestUrl() {
		String ip = SystemConstants.application.getPreference("ip");
		// String.valueOf turns a missing "ip" preference into the text "null" instead of throwing,
		// so the request fails later and is handled by the catch branch.
		String url = new StringBuilder(String.valueOf(ip)).append("/index.php?r=login/login/PhoneGuestLogin").toString();
		return url;
	}

	/**
	 * Every way this can end posts exactly one message: RESPONSERIGHT after a stored session,
	 * CONNECTERROR on a non-200 status, and CHANGEADDRESS on any exception, including a timeout, a
	 * decode or decrypt error, or bad JSON.
	 */
	class VistorEqupThread implements Runnable {
		@Override
		public void run() {
			HttpClient client = new DefaultHttpClient();
			try {
				HttpGet http = new HttpGet(getRequestUrl());
				// Read timeout of 8000 ms; a stalled server surfaces as an exception and so takes
				// the CHANGEADDRESS path.
				HttpConnectionParams.setSoTimeout(client.getParams(), 8000);
				HttpResponse response = client.execute(http);
				System.out.println("responseCode:"
						+ response.getStatusLine().getStatusCode());
				if (response.getStatusLine().getStatusCode() == 200) {
					String data = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					// The body is Base64 without padding or line wraps, and it decodes to DES
					// ciphertext.
					byte[] newData = Base64.decode(data, Base64.NO_PADDING | Base64.NO_WRAP);
					String newKey = MD5Util.getMD5Encoding(DESCRIPT);
					String userdata = DESUtil.decryptDES(newData, newKey);
					JSONObject object = new JSONObject(userdata);
					JSONArray array = object.getJSONArray("data");
					// 这是返回的游客登录成 data参数
					String data4 = array.getString(4);
					SystemConstants.application.savePreference("gesture",
							data4);
					Message message = new Message();
					message.what = RESPONSERIGHT;
					handler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = CONNECTERROR;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = CHANGEADDRESS;
				handler.sendMessage(message);
			} finally {
				// Shuts down the client's connection manager on every exit, so each run, including
				// the retry, releases its own connections.
				client.getConnectionManager().shutdown();
			}
		}

	}

	/**
	 * Dispatches on msg.what. Codes 200, 500, 1001 and 1005 come from the threads that receive
	 * handler as an argument.
	 */
	class MyHandler extends Handler {
		private MyHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESPONSERIGHT:
				// The values are read back from preferences instead of being passed in the
				// message, so a retry after the domain switch uses the updated ip.
				String ip = SystemConstants.application.getPreference("ip");
				String sessionID = SystemConstants.application.getPreference("gesture");
				new Thread(new EqupListThread(ip, sessionID, DESCRIPT, handler)).start();
				break;
			case 200:
				// msg.obj is cast without a check, so this message must carry a List of EqupInfo.
				// A new adapter is created, and it reads the infos field whenever it renders.
				infos = (List<EqupInfo>) msg.obj;
				Collections.sort(infos, new OnLineComparator());
				adapter = new ManagerAdapter();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (listView!=null) {
					listView.setAdapter(adapter);
				}
				break;
			case 500:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtils.showToast(VisterActivity.this, getResources().getString(R.string.connfailed), 0);
				break;
			case 423:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtils.showToast(VisterActivity.this, getResources().getString(R.string.connfailed), 0);
				break;
			case 1001:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtils.showToast(VisterActivity.this, getResources().getString(R.string.connfailed), 0);
				break;
			case CHANGEADDRESS:
				// On failure against the main domain, retry once against the sub domain
				if (SystemConstants.application.getPreference("ip").equals(SystemConstants.webdomain)) {
					SystemConstants.application.savePreference("ip", SystemConstants.subwebdomain);
					new Thread(new VistorEqupThread()).start();
				}else {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					ToastUtils.showToast(VisterActivity.this, getResources().getString(R.string.connfailed), 0);
				}
				break;
			case 1005:
				// msg.obj is parsed from its string form; a non-numeric value makes parseInt
				// throw. A detail request starts only for ids above zero.
				int equosId = Integer.parseInt(msg.obj.toString());
				if (equosId > 0) {
					String deviceip = SystemConstants.application.getPreference("ip");
					String deviceSession = SystemConstants.application.getPreference("gesture"); 
					new Thread(new EqupDetailThread(deviceip, deviceSession, DESCRIPT, 0, equosId, handler)).start();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 indexes the same infos list that the adapter renders. Only the status "1" counts as
		// online; any other value shows the not-online toast.
		if (infos.get(arg2).getIfOnLine().equals("1")) {
			int type = Integer.parseInt(infos.get(arg2).getEquoModle());
			// Models below 2001 open the single-window player and mark the session as a visitor.
			// Models 2001 to 4900 open one of two multi-window screens. Models from 4901 upward do
			// nothing.
			if (type<2001) {
				Intent intent = new Intent(VisterActivity.this, SingleWinVideoActivity.class);
		    	intent.putExtra("deviceId",infos.get(arg2).getEqupId());
		    	intent.putExtra("deviceName",infos.get(arg2).getDeviceName());
		    	intent.putExtra("deviceIp", infos.get(arg2).getDeviceConnectServer());
		    	SystemConstants.application.saveBusinessDate("vistor", true);
		    	intent.putExtra("isvistor",true);
		    	intent.putExtra("deviceVersion", infos.get(arg2).getSysVersion());
			    startActivity(intent);
			}else if (type>2000&&type<4901) {
				// Trace: "version_1.2.16" gives true and opens LocalScreenMuiltActivity;
				// "version_1.2.14" gives false and opens MuiltWindowActivity.
				if (checkDeviceVersion(infos.get(arg2))) {
					Intent intent = new Intent(VisterActivity.this, LocalScreenMuiltActivity.class);
			    	intent.putExtra("deviceName", infos.get(arg2).getDeviceName());
			    	intent.putExtra("deviceId", infos.get(arg2).getEqupId());
			    	intent.putExtra("deviceModle", infos.get(arg2).getEquoModle());
			    	intent.putExtra("deviceIp", infos.get(arg2).getDeviceConnectServer());
			    	intent.putExtra("deviceVersion", infos.get(arg2).getSysVersion());
			    	startActivity(intent);
				}else{
					Intent intent = new Intent(VisterActivity.this, MuiltWindowActivity.class);
			    	intent.putExtra("deviceName", infos.get(arg2).getDeviceName());
			    	intent.putExtra("deviceId", infos.get(arg2).getEqupId());
			    	intent.putExtra("deviceModle", infos.get(arg2).getEquoModle());
			    	intent.putExtra("deviceIp", infos.get(arg2).getDeviceConnectServer());
			    	intent.putExtra("deviceVersion", infos.get(arg2).getSysVersion());
			    	startActivity(intent);
				}
			}
		}else {
			ToastUtils.showToast(VisterActivity.this, getStringResouce(R.string.deviceNoOnline), 0);
		}
	}
	/**
	 * Returns true if the system version starts with "2" or its last
	 * version part (first two digits) is above 14; false otherwise or
	 * when no version is set or it lacks "version_".
	 */
	private boolean checkDeviceVersion(EqupInfo info){
		boolean necessary = true;
		if (info.getSysVersion()==null||info.getSysVersion().equals("")||!info.getSysVersion().contains("version_")) {
			necessary = false;
		}else{
			// Takes the text after the first "version_" and cuts it at the next "_". Example:
			// "x_version_1.3.158_b" gives numVersion "1.3.158".
			String tempVersion = info.getSysVersion().split("version_")[1];
			String numVersion = "";
			if (tempVersion.contains("_")) {
				numVersion = tempVersion.split("_")[0];
			}else{
				numVersion = tempVersion;
			}
			// Keeps at most the first two digits of the last dotted part. Example: "158" becomes
			// "15", which is above 14, so the method returns true. A version with no dot uses the
			// whole string.
			String tempVersionString = numVersion.substring(numVersion.lastIndexOf(".")+1, numVersion.length());
			String tempVersionReal = "";
			if (tempVersionString.length()>2) {
				tempVersionReal = tempVersionString.substring(0, 2);
			}	else{
				tempVersionReal = tempVersionString;
			}
			// The first dotted part is parsed only for logging, but a non-numeric value still
			// throws NumberFormatException here.
			System.out.println("numVersion:::::::::::::"+Integer.parseInt(numVersion.split("\\.")[0]));
			// A version beginning with "2" keeps necessary true without checking the last part.
			if (numVersion.startsWith("2")) {
				
			}else {
				System.out.println("tempVersion::"+tempVersionReal);
				int sysVersion = Integer.parseInt(tempVersionReal);
				System.out.println("sysVersion is ::"+sysVersion);
				if (sysVersion<=14) {
					necessary = false;
				}
			}
		}
		return necessary;
	}

	class ManagerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return infos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			if (arg1 == null) {
				holder = new ViewHolder();
				// Screen widths of exactly 640 or 480 get the compact row layout, and every other
				// width gets the standard one. Recycled rows keep the layout they were inflated
				// with.
				if (SystemConstants.Width == 640 || SystemConstants.Width == 480) {
					arg1 = LayoutInflater.from(VisterActivity.this).inflate(
							R.layout.equps_manager_640_layout, null);
				} else {
					arg1 = LayoutInflater.from(VisterActivity.this).inflate(
							R.layout.equps_manager_layout, null);
				}
				holder.image = (ImageView) arg1
						.findViewById(R.id.iamgeManager);
				holder.deviceName = (TextView) arg1.findViewById(R.id.equpDName);
				holder.equpItem = (RelativeLayout) arg1
						.findViewById(R.id.equpitem);
				holder.localVideo = (ImageView) arg1
						.findViewById(R.id.localmedia);
				holder.dType = (TextView) arg1.findViewById(R.id.deviceType);
				holder.onOrOff = (ImageView)arg1.findViewById(R.id.onOrOff);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			// The local-video icon is hidden on every bind, so recycled rows never show it.
			holder.localVideo.setVisibility(View.GONE);
			// 判断是否在线，0：否；1：是
			if (infos.get(arg0).getIfOnLine().equals("0")) {
				holder.image.setBackgroundResource(R.drawable.mine_camera_outline);
				holder.onOrOff.setBackgroundResource(R.drawable.mine_outline);
			} else {
				holder.image.setBackgroundResource(R.drawable.pic_bofang);
				holder.onOrOff.setBackgroundResource(R.drawable.mine_online);
			}
			holder.deviceName.setText(infos.get(arg0).getDeviceName());
			// 判断所属类别
			int type = Integer.parseInt(infos.get(arg0).getEquoModle());
			// Example: model 2150 falls in 2101 to 2200 and is labelled "DVR-8". The value 2000
			// itself, models 2501 to 4000, and models above 4900 get an empty label.
			if (type < 2000) {
				holder.dType.setText("IPC");
			} else if (type > 2000 && type < 2101) {
				holder.dType.setText("DVR-4");
			} else if (type > 2100 && type < 2201) {
				holder.dType.setText("DVR-8");
			} else if (type > 2200 && type < 2301) {
				holder.dType.setText("DVR-16");
			} else if (type > 2300 && type < 2401) {
				holder.dType.setText("DVR-24");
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
			return arg1;
		}

		class ViewHolder {
			ImageView image, localVideo,onOrOff;
			TextView deviceName, dType;
			RelativeLayout equpItem;
		}
	}
	/**
	 * Looks up a string resource in the activity's current resources.
	 */
	private String getStringResouce(int arg0){
		return getResources().getString(arg0);
	}
}
