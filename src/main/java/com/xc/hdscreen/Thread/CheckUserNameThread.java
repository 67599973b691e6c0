/*
 * Asks the server at the "ip" preference whether a user name is taken and passes the server's
 * answer to a Handler under CHECKRESULT. The reply is read as plain JSON, with no decoding or
 * decryption step. Non-200 responses and exceptions send no message, so the caller hears nothing
 * in those cases.
 */
package com.xc.hdscreen.Thread;

import android.os.Handler;
import android.os.Message;

import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.DebugUtil;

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

public class CheckUserNameThread implements Runnable{

	private Handler handler;
	private String name;
	public static final int CHECKRESULT = 1717;
	
	public CheckUserNameThread(Handler handler, String name) {
		this.handler = handler;
		this.name = name;
	}

	@Override
	public void run() {

		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet http = new HttpGet(getRequestUrl());
			// The read timeout here is 3 s; exceeding it throws into the catch, which sends
			// nothing.
			HttpConnectionParams.setSoTimeout(client.getParams(), 3000);
			HttpResponse response = client.execute(http);
			DebugUtil.d("--responseCode--", response.getStatusLine()
					.getStatusCode() + "");
			if (response.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(
						response.getEntity(), "UTF-8");
				System.out.println("result:" + result);
				JSONObject jo = new JSONObject(result);
				JSONArray array = jo.getJSONArray("data");
				Message m = new Message();
				m.what = CHECKRESULT;
				// The first element of "data" is sent as a String, unchanged, and the receiver
				// must interpret it.
				m.obj = array.getString(0);
				handler.sendMessage(m);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		
	}

	private String getRequestUrl() throws UnsupportedEncodingException {
		
		String ip = (String) SystemConstants.application.getPreference("ip");
		// The name is the only query value and is URL-encoded as UTF-8, so "a b" becomes "a+b".
		StringBuilder requestdate = new StringBuilder(ip + "/index.php?r=login/login/CheckUserName&user_name=");
		requestdate.append(URLEncoder.encode(name, "UTF-8"));
		DebugUtil.d("--requestUrl--", requestdate.toString());
		
		return requestdate.toString();
	}
}
