/*
 * Logs a user in against the server at serverIp and maps the outcome to Handler message codes. The
 * request carries the URL-encoded user name, the MD5 of the password and the language. The reply
 * is Base64-decoded and decrypted with DESUtil, keyed by that same MD5 string. The first element
 * of the JSON "data" array selects the code, and a successful login also passes the fifth element
 * along.
 */
package com.xc.hdscreen.Thread;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;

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

public class LoginThread implements Runnable {

	private Handler handler;
	private String userName;
	private String passWord;
	private String ip;
	private String language;

	/**
	 * serverIp must already hold scheme and host, since the path is appended to it directly.
	 */
	public LoginThread(Handler handler, String userName, String passWord, String serverIp, String language) {
		this.handler = handler;
		this.userName = userName;
		this.passWord = passWord;
		this.handler = handler;
		ip = serverIp;
		this.language = language;
		System.out.println("test====system==language==" + language);
	}

	@Override
	public void run() {

		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet http = new HttpGet(getRequestUrl());
			// Only the connect phase is limited to 5 s; unlike the other requests, no read timeout
			// is set here.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
			HttpResponse response = client.execute(http);
			DebugUtil.d("--responseCode--", response.getStatusLine()
					.getStatusCode() + "");
			if (response.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				System.out.println("result:" + result);
				String datas = DESUtil.decryptDES(Base64.decode(result, Base64.NO_PADDING | Base64.NO_WRAP),
						MD5Util.getMD5Encoding(passWord));
				String finalDate = new String(datas); 
				
				DebugUtil.d("--decryptDate--", finalDate);

				JSONObject jo = new JSONObject(finalDate);
				JSONArray data = jo.getJSONArray("data");
				String Code = data.getString(0);
				DebugUtil.d("--Code--", Code);

				// "1" sends 200 with data[4] as a String, "0" sends 1002, "2" sends 1003, and any
				// other code sends 500. A "1" reply with fewer than five elements throws in
				// getString and sends 1001.
				if (Code.equals("1")) {
					Message m = new Message();
					m.what = 200;
					m.obj = data.getString(4);
					handler.sendMessage(m);
				} else if (Code.equals("0")) {
					Message m = new Message();
					m.what = 1002;
					handler.sendMessage(m);
				} else if (Code.equals("2")) {
					Message m = new Message();
					m.what = 1003;
					handler.sendMessage(m);
				} else {
					Message m = new Message();
					m.what = 500;
					handler.sendMessage(m);
				}
			} else {
				Message m = new Message();
				m.what = 500;
				handler.sendMessage(m);
			}
		} catch (Exception e) {
			// Network errors and malformed JSON both end here as 1001.
			e.printStackTrace();
			Message m = new Message();
			m.what = 1001;
			handler.sendMessage(m);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private String getRequestUrl() throws UnsupportedEncodingException {
		
		StringBuilder requestdate = new StringBuilder(ip + "/index.php?r=login/login/PhoneLogin&");
		requestdate.append("user_name=" + URLEncoder.encode(userName, "utf-8") + "&");
		requestdate.append("password=" + MD5Util.getMD5Encoding(passWord) + "&");
		// The language goes in without URL encoding, and the URL keeps a trailing "&".
		requestdate.append("lan=" + language + "&");
		// the password hash is masked in the log
		DebugUtil.d("--requestUrl--", requestdate.toString()
				.replace("password=" + MD5Util.getMD5Encoding(passWord), "password=***"));

		return requestdate.toString();
	}

}
