/*
 * Fetches the signed-in user's profile and caches it for the rest of the app. getRequestUrl sends
 * only the stored session id. run issues the GET with an 8 second read timeout and decrypts any
 * body other than 800 the same way as the other request threads. A four-element data array is
 * reported as 1021; otherwise the second element is read as a seven-field record, stored under
 * userInfo, and 200 is sent. Non-200 statuses send 500, a literal 800 body sends 800, and
 * exceptions send 1001.
 */
package com.xc.hdscreen.Thread;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.xc.hdscreen.bean.UserInfo;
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

public class UserInfoThread implements Runnable {

	private Handler handler;

	public UserInfoThread(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void run() {
		HttpClient client = new DefaultHttpClient();
		try {

			HttpGet http = new HttpGet(getRequestUrl());
			HttpConnectionParams.setSoTimeout(client.getParams(), 8000);
			HttpResponse response = client.execute(http);
			
			DebugUtil.d("--responseCode--", response.getStatusLine().getStatusCode()+"");
			
			if (response.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				if (result.equals("800")) {
					Message m = new Message();
					m.what = 800;
					handler.sendMessage(m);
				} else {
					String datas = DESUtil
							.decryptDES(
									Base64.decode(result, Base64.NO_PADDING
											| Base64.NO_WRAP),
									MD5Util.getMD5Encoding(SystemConstants.application
											.getPreference("passWord")
											.toString()));
					DebugUtil.d("--unBindresult--", datas);
					JSONObject object = new JSONObject(datas);
					JSONArray array = object.getJSONArray("data");
					DebugUtil.d("--resultlength--",array.length()+"");
					// The length test picks the branch before any element is read, so a four-entry
					// reply never reaches the record parsing below.
					if(array.length() == 4){
						Message m = new Message();
						m.what = 1021;
						handler.sendMessage(m);
					}else{
						// The record is read by position: 0 phone, 1 email, 2 bind flag, 3 real
						// name, 4 sub name, 5 last login, 6 icon path. A shorter array makes
						// getString throw, and the catch turns that into 1001.
						JSONArray infos = array.getJSONArray(1);
						UserInfo info = new UserInfo();
						info.setEmail(infos.getString(1));
						info.setIfBind(infos.getString(2));
						info.setLastLoginInfo(infos.getString(5));
						info.setPhoneNumber(infos.getString(0));
						info.setRealName(infos.getString(3));
						info.setSubName(infos.getString(4));
						info.setUserIconPath(infos.getString(6));
						// The record is saved before the 200 message is sent, so whatever handles
						// 200 finds the new record already stored.
						SystemConstants.application.saveBusinessDate("userInfo", info);
						Message m = new Message();
						m.what = 200;
						handler.sendMessage(m);
					}
					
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
						+ "/index.php?r=service/service/getuserinfo&");
		requestdate.append("session_id=" + session);
		DebugUtil.d("--requestUrl--", requestdate.toString());
		return requestdate.toString();
	}

}
