/*
 * Fetches one page of device details from the server at ip and sends them to a Handler as a list
 * of EqupInfo. run Base64-decodes the body and decrypts it with DESUtil, keyed by the MD5 of the
 * passWord given to the constructor. It then turns each row of the JSON "data" array into an
 * EqupInfo. n is sent as the request's index and also picks the message code, and m is sent as the
 * count.
 */
package com.xc.hdscreen.Thread;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.utils.DESUtil;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.MD5Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EqupDetailThread implements Runnable {
	private String ip;
	private String session;
	private String passWord;
	private int n;
	private int m;
	private Handler handler;
	/**
	 * Rows are appended here, and this same list is the object sent to the Handler.
	 */
	private List<EqupInfo> equs = new ArrayList<EqupInfo>();

	public EqupDetailThread(String ip, String session, String passWord, int n,
			int m, Handler handler) {
		this.ip = ip;
		this.session = session;
		this.passWord = passWord;
		this.n = n;
		this.m = m;
		this.handler = handler;
	}

	@Override
	public void run() {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet http = new HttpGet(getRequestUrl());
			HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
			HttpResponse response = client.execute(http);
			DebugUtil.d("--responseCode--",
					response.getStatusLine().getStatusCode() + "");
			if (response.getStatusLine().getStatusCode() == 200) {
				String encodedResult = EntityUtils.toString(
						response.getEntity(), "UTF-8");
				byte[] byteResult = Base64.decode(encodedResult, Base64.NO_PADDING | Base64.NO_WRAP);
				String passward = MD5Util.getMD5Encoding(passWord);
				String datas = DESUtil.decryptDES(byteResult, passward);
				DebugUtil.d("--deviceCount--", datas);
				System.out.println("out=test==devicelist===" + datas);

				JSONObject jo = new JSONObject(datas);
				JSONArray array = jo.getJSONArray("data");
				// Row 0 of "data" is skipped. Each later row is an array read by position and
				// needs at least ten fields; otherwise the JSONException ends as message 1001 and
				// no list is sent.
				for (int i = 1; i < array.length(); i++) {
					JSONArray object = (JSONArray) array.get(i);
					EqupInfo info = new EqupInfo();
					info.setEqupId(object.get(0).toString());
					info.setIfOnLine(object.get(1).toString());
					info.setIfBind(object.get(2).toString());
					info.setEquoModle(object.get(3).toString());
					info.setVersion(object.get(4).toString());
					info.setCheckStr(object.get(5).toString());
					info.setDeviceName(object.getString(6).toString());
					// The type is set to "3" for every row, whatever the server returns.
					info.setDeviceType("3");
					info.setSysVersion(object.getString(7).toString());
					info.setDeviceConnectServer(object.getString(8));
					info.setCateId(object.get(9).toString());
					equs.add(info);
				}
				// Inside these blocks, m is the local Message, not the count field. An n of 0
				// sends 200 and any other n sends 1014; both carry the list.
				if (n == 0) {
					Message m = new Message();
					m.what = 200;
					m.obj = equs;
					handler.sendMessage(m);
				} else {
					Message m = new Message();
					m.what = 1014;
					m.obj = equs;
					handler.sendMessage(m);
				}
			} else {
				// A non-200 status sends 500 without a list.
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

	private String getRequestUrl() {

		StringBuilder requestdate = new StringBuilder(
				ip
						+ "/index.php?r=service/service/GetDrviceInfo&");
		requestdate.append("session_id=" + session + "&");
		requestdate.append("index=" + n + "&");
		requestdate.append("count=" + m);
		DebugUtil.d("--getEqupsUrl--", requestdate.toString());

		return requestdate.toString();
	}

}
