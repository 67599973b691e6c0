/*
 * Resolves a device's host to a numeric address and builds its RTSP URL. Both are stored on the
 * passed RtspDeviceInfo, which is then sent to the Handler as message 2701.
 */
package com.xc.hdscreen.Thread;

import android.os.Handler;
import android.os.Message;

import com.xc.hdscreen.bean.RtspDeviceInfo;

import java.net.InetAddress;

public class DomainThread implements Runnable{

	private RtspDeviceInfo info;
	private Handler handler;
	private int channel;
	
	public DomainThread(RtspDeviceInfo info, Handler handler, int channel) {
		this.info = info;
		this.handler = handler;
		this.channel = channel;
	}

	@Override
	public void run() {

		String url = "";
		String IPAddress = info.getDeviceIp();
		try {
			// If resolution fails, the original host string stays in both the info and the URL.
			InetAddress inetAddress = InetAddress.getByName(info.getDeviceIp());
			IPAddress = inetAddress.getHostAddress();
			info.setDeviceIp(IPAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(info.getDeviceType().equals("IPC") || info.getDeviceType().equals("1")) {
			
			// User name and password must be non-null; an empty string drops that part of the
			// credentials from the URL.
			if(info.getUserName().equals("")) {
				url = "rtsp://"+ info.getDeviceIp() + ":" + info.getDevicePort();
			}else {
				if(info.getUserPwd().equals("")) {
					url = "rtsp://" + info.getUserName() + "@" + info.getDeviceIp() + ":" + info.getDevicePort();
				}else {
					url = "rtsp://" + info.getUserName() + ":" + info.getUserPwd() + "@" + info.getDeviceIp() + ":" + info.getDevicePort();
				}
			}
			
		}else {
			
			if(info.getUserName().equals("")) {
				url = "rtsp://"+ info.getDeviceIp() + ":" + info.getDevicePort() + "/" + channel;
			}else {
				if(info.getUserPwd().equals("")) {
					url = "rtsp://" + info.getUserName() + "@" + info.getDeviceIp() + ":" + info.getDevicePort() + "/" + channel;
				}else {
					url = "rtsp://" + info.getUserName() + ":" + info.getUserPwd() + "@" + info.getDeviceIp() + ":" + info.getDevicePort() + "/" + channel;
				}
			}
			
		}
		
		info.setDeviceIp(IPAddress);
		info.setUrl(url);
		
		Message m = new Message();
        m.what = 2701;
        m.obj = info;
        handler.sendMessage(m);
	}

}
