/*
 * As a Runnable, asks the server at ip to bind deviceId to the session and reports the result to a
 * Handler as Message.what codes. run fetches the URL built by getRequestUrl. It Base64-decodes the
 * body and passes it to DESUtil.decryptDES, keyed with the MD5 of the stored "passWord"
 * preference. The first element of the decrypted JSON "data" array picks the message. A non-200
 * status sends 500, and any exception sends 1001.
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

public class AddEqupThread implements Runnable {

	private String ip;
	private String session;
	private String deviceId;
	private String deviceName;
	private Handler handler;

	/**
	 * The display name defaults to the device id when no name is given.
	 */
	public AddEqupThread(String ip, String deviceId, Handler handler, String session) {
		this.ip = ip;
		this.deviceId = deviceId;
		this.handler = handler;
		this.session = session;
		this.deviceName = deviceId;
	}
	
	public AddEqupThread(String ip, String deviceId, Handler handler, String session, String deviceName) {
		this.ip = ip;
		this.deviceId = deviceId;
		this.handler = handler;
		this.session = session;
		this.deviceName = deviceName;
	}

	@Override
	public void run() {

		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet http = new HttpGet(getRequestUrl());
			// Read timeout of 10 s; a slower reply throws and ends as message 1001.
			HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
			HttpResponse response = client.execute(http);
			DebugUtil.d("--responseCode--", response.getStatusLine()
					.getStatusCode() + "");
			if (response.getStatusLine().getStatusCode() == 200) {
				String encodedResult = EntityUtils.toString(
						response.getEntity(), "UTF-8");
				byte[] byteResult = Base64.decode(encodedResult, Base64.NO_PADDING | Base64.NO_WRAP);
				String passward = MD5Util
						.getMD5Encoding(SystemConstants.application
								.getPreference("passWord").toString());
				String datas = DESUtil.decryptDES(byteResult, passward);
				DebugUtil.d("--addresult--", datas);
				System.out.println("adddeviceresult===" + datas);
				System.out.println("datas" + datas);
				JSONObject jo = new JSONObject(datas);
				JSONArray array = jo.getJSONArray("data");
				String Code = array.getString(0);
				// "44" sends 1006, "45" sends 1007, "1" sends 1008 and "46" sends 1009; any other
				// code sends no message at all.
				if (Code.equals("44")) {
					Message m = new Message();
					m.what = 1006;
					handler.sendMessage(m);
				} else if (Code.equals("45")) {
					Message m = new Message();
					m.what = 1007;
					handler.sendMessage(m);
				} else if(Code.equals("1")) {
					Message m = new Message();
					m.what = 1008;
					handler.sendMessage(m);
				} else if(Code.equals("46")) {
					Message m = new Message();
					m.what = 1009;
					handler.sendMessage(m);
				}	
			} else {
				Message m = new Message();
				m.what = 500;
				handler.sendMessage(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message m = new Message();
			m.what = 1001;
			handler.sendMessage(m);
		} finally {
			// Runs after every outcome, including exceptions, so each run releases the connections
			// of the client it created.
			client.getConnectionManager().shutdown();
		}
	}

	private String getRequestUrl() throws UnsupportedEncodingException {
		
		// The path is appended straight to ip, so ip must hold scheme and host. session_id goes in
		// as is, while both device fields are URL-encoded as UTF-8, so a name "Cam 1" becomes
		// "Cam+1".
		StringBuilder requestdate = new StringBuilder(ip + "/index.php?r=service/service/binddevice&");
		requestdate.append("session_id=" + session + "&");
		requestdate.append("device_id=" + URLEncoder.encode(deviceId, "UTF-8") + "&");
		requestdate.append("device_name=" + URLEncoder.encode(deviceName, "UTF-8"));
		DebugUtil.d("--requestUrl--", requestdate.toString());

		return requestdate.toString();
	}

}
