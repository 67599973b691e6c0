/*
 * Submits a sign-up to the server at the "ip" preference, carrying the captcha values, the user
 * name and the MD5 of the password. It hands the server's first JSON "data" element to a Handler.
 * The reply is parsed as plain JSON, with no decryption.
 */
package com.xc.hdscreen.Thread;

import android.os.Handler;
import android.os.Message;

import com.xc.hdscreen.context.SystemConstants;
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

public class RegisterSubmitThread implements Runnable{

	private Handler handler;
	private String captchacheck;
	private String aptcha;
	private String userName;
	private String pwd;

	public RegisterSubmitThread(Handler handler, String captchacheck, String aptcha, String userName, String pwd) {
		this.handler = handler;
		this.captchacheck = captchacheck;
		this.aptcha = aptcha;
		this.userName = userName;
		this.pwd = pwd;
		
	}

	@Override
	public void run() {

		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet http = new HttpGet(getRequestUrl());
			// Read timeout of 10 s; longer waits end as message 1001.
			HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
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
				// 200 only means the HTTP call worked. The first "data" element is sent as a
				// String whatever it says, and the receiver must judge success.
				m.what = 200;
				m.obj = array.getString(0);
				handler.sendMessage(m);

			} else {
				// A non-200 status sends 500, and any exception, including a missing "data" array,
				// sends 1001.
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

	private String getRequestUrl() throws UnsupportedEncodingException {
		
		String ip = (String) SystemConstants.application.getPreference("ip");
		String password = MD5Util.getMD5Encoding(pwd);
		
		StringBuilder requestdate = new StringBuilder(ip + "/index.php?r=login/login/AndroidSignupAdd&captchacheck=");
		// The captcha values go in without URL encoding, while the user name is URL-encoded as
		// UTF-8. The password is sent only as its MD5 string.
		requestdate.append(captchacheck + "&");
		requestdate.append("captcha="+aptcha+"&");
		requestdate.append("user_name=" + URLEncoder.encode(userName, "UTF-8") + "&");
		requestdate.append("pwd=" + password);
		// the password hash is masked in the log
		DebugUtil.d("--requestUrl--", requestdate.toString().replace("pwd=" + password, "pwd=***"));

		return requestdate.toString();
	}
}
