/*
 * Asks the server for the session's device count and forwards it to a Handler as message 1005.
 * Settings come either from stored preferences or from constructor arguments. A plain "800" body
 * is forwarded as message 800. Any other body is Base64-decoded and decrypted with DESUtil, keyed
 * by the MD5 of the password. Element 4 of the JSON "data" array then becomes the message object.
 */
package com.xc.hdscreen.Thread;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.DESUtil;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.MD5Util;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EqupListThread implements Runnable {

	private HttpGet http = null;
	/**
	 * Built once per instance, in the constructor; run shuts its connection manager down when it
	 * ends.
	 */
	private HttpClient client = null;
	private String ip;
	private String sessionId;
	private String passWord;
	private Handler handler;

	public EqupListThread(Handler handler) { 
		ip = (String) SystemConstants.application.getPreference("ip");
		sessionId = (String) SystemConstants.application
				.getPreference("sessionId");
				// toString needs a non-null preference value, unlike the casts above, which let
				// null pass through.
				passWord = SystemConstants.application.getPreference("passWord").toString();
		this.handler = handler;
		client = new DefaultHttpClient();
	}
	
	public EqupListThread(String ip, String sessionId, String passWord, Handler handler) { 
		this.ip = ip;
		this.sessionId = sessionId;
		this.passWord = passWord;
		this.handler = handler;
		client = new DefaultHttpClient();
	}

	@Override
	public void run() {

		try {
			http = new HttpGet(getDeviceCountUrl());
			HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
			HttpResponse response = client.execute(http);
			DebugUtil.d("~~responseCode~~", response.getStatusLine()
					.getStatusCode() + "");
			if (response.getStatusLine().getStatusCode() == 200) {

				String result = EntityUtils.toString(response.getEntity(),
						"UTF-8");

				DebugUtil.d("~~~result~~", result);

				// The exact string "800" is checked before decoding, so such a reply never reaches
				// DESUtil.
				if (result.equals("800")) {
					Message m = new Message();
					m.what = 800;
					handler.sendMessage(m);
				} else {

					String datas = DESUtil.decryptDES(
							Base64.decode(result, Base64.NO_PADDING | Base64.NO_WRAP),
							MD5Util.getMD5Encoding(passWord));
					DebugUtil.d("--deviceCount--", datas);
					System.out.println("out=test==devicelist=size==" + datas);

					JSONObject jo = new JSONObject(datas);
					JSONArray array = jo.getJSONArray("data");
					
					Message m = new Message();
					m.what = 1005;
					// The fifth element is sent as an uncast Object, and the receiver decides its
					// type.
					m.obj = array.get(4);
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
			client.getConnectionManager().shutdown();
		}
	}

	private String getDeviceCountUrl() {
		StringBuilder requestdate = new StringBuilder(ip
				+ "/index.php?r=service/service/GetCountDrvice&");
		// session_id is the only query value and is not URL-encoded.
		requestdate.append("session_id=" + sessionId);
		DebugUtil.d("--getDeviceCountUrl--", requestdate.toString());
		return requestdate.toString();
	}
}
