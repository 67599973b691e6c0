/*
 * Requests a captcha session from the server at the "ip" preference. It sends the second element
 * of the reply's JSON "data" array to a Handler as CHECKSTRING. The reply is read as plain JSON,
 * with no decryption.
 */
package com.xc.hdscreen.Thread;

import android.os.Handler;
import android.os.Message;

import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.DebugUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetCheckStringThread implements Runnable{

	private Handler handler;
	public static final int CHECKSTRING = 1503;
	
	public GetCheckStringThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {

		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet http = new HttpGet(getRequestUrl());
			// Read timeout of 3 s; exceeding it throws and leads to message 1536.
			HttpConnectionParams.setSoTimeout(client.getParams(), 3000);
			HttpResponse response = client.execute(http);
			DebugUtil.d("--responseCode--", response.getStatusLine()
					.getStatusCode() + "");
			if (response.getStatusLine().getStatusCode() == 200) {
				
				String result = EntityUtils.toString(
						response.getEntity(), "UTF-8");
				System.out.println("~~result~~" + result);
				JSONObject jo = new JSONObject(result);
				JSONArray array = jo.getJSONArray("data");
				Message m = new Message();
				m.what = CHECKSTRING;
				// Index 1 is used, so "data" needs at least two elements, or the catch sends 1536.
				m.obj = array.getString(1);
				handler.sendMessage(m);
				
			} else {
				// A non-200 status and any exception both send 1536, so the Handler cannot tell
				// them apart.
				Message m = new Message();
				m.what = 1536;
				handler.sendMessage(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message m = new Message();
			m.what = 1536;
			handler.sendMessage(m);
		} finally {
			client.getConnectionManager().shutdown();
		}
		
	}

	private String getRequestUrl() {
		
		String ip = (String) SystemConstants.application.getPreference("ip");
		// The URL has no query parameters, so every call requests the same path.
		StringBuilder requestdate = new StringBuilder(ip + "/index.php?r=login/login/CaptchaSession");
		DebugUtil.d("--requestUrl--", requestdate.toString());
		
		return requestdate.toString();
	}
}
