/*
 * Asks the server to rename one device and reports the outcome to a Handler as a message code.
 * getRequestUrl builds the GET URL from stored preferences plus the constructor's device id and
 * new name. run sends it and passes a literal 800 body straight through as message 800. Any other
 * body is Base64-decoded and DES-decrypted with the MD5 of the stored password as key, and the
 * first entry of the JSON data array is mapped to 1012, 1013 or 1001. Non-200 statuses become 500,
 * exceptions become 1001, and the client is shut down in finally.
 */
package com.xc.hdscreen.Thread;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.DESUtil;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ResetDeviceNameThread implements Runnable{

	private String deviceId;
	private String deviceResetName;
	
	private Handler handler;
	
	public ResetDeviceNameThread(String deviceId, String deviceResetName,
			Handler handler) {
		super();
		this.deviceId = deviceId;
		this.deviceResetName = deviceResetName;
		this.handler = handler;
	}

	@Override
	public void run() {
		
		// A new client is made for each run, and finally shuts down its connection manager on both
		// the success and the exception paths.
		HttpClient client = new DefaultHttpClient();
		try {

			HttpGet http = new HttpGet(getRequestUrl());
			// Only the read timeout is set, at 3 seconds; when it expires the call throws and the
			// run ends as message 1001.
			HttpConnectionParams.setSoTimeout(client.getParams(), 3000);
			HttpResponse response = client.execute(http);
			
			DebugUtil.d("--responseCode--", response.getStatusLine().getStatusCode()+"");
			Message m = null;
			if(response.getStatusLine().getStatusCode() == 200){
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				if(result.equals("800")){
					m = new Message();
					m.what = 800;
					handler.sendMessage(m);
				}else{
					// If the stored password preference is null, toString throws here and the
					// catch reports 1001.
					String datas = DESUtil.decryptDES(Base64.decode(result, Base64.NO_PADDING|Base64.NO_WRAP), MD5Util.getMD5Encoding(SystemConstants.application.getPreference("passWord").toString()));
					DebugUtil.d("--unBindresult--", datas);
					JSONObject json = new JSONObject(datas);
					JSONArray array = json.getJSONArray("data");
					String Code = array.getString(0);
					if(Code.equals("74")){
						m = new Message();
						m.what = 1012;
						handler.sendMessage(m);
					}else if(Code.equals("1")){
						m = new Message();
						m.what = 1013;
						handler.sendMessage(m);
					}else{
						m = new Message();
						m.what = 1001;
						handler.sendMessage(m);
					}
				}
			}else{
				m = new Message();
				m.what = 500;
				handler.sendMessage(m);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Message m = new Message();
			m.what = 1001;
			handler.sendMessage(m);
		} finally {
			client.getConnectionManager().shutdown();
		}
	
	}

	/**
	 * 获得请求接口
	 * 
	 * @return
	 */
	private String getRequestUrl() {
		String ip = SystemConstants.application.getPreference("ip");
		String session = SystemConstants.application.getPreference("sessionId")
				.toString();
		StringBuilder requestdate = new StringBuilder(
				ip
						+ "/index.php?r=service/service/updatedevice&");
		requestdate.append("session_id=" + session + "&");
		requestdate.append("device_id=" + deviceId + "&");
		try {
			// URLEncoder turns spaces into plus signs, so a name of Front Door is sent as
			// new_device_name=Front+Door; device_id and session_id are appended without encoding.
			requestdate.append("new_device_name="
					+ URLEncoder.encode(deviceResetName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DebugUtil.d("--requestUrl--", requestdate.toString());
		return requestdate.toString();
	}
}
