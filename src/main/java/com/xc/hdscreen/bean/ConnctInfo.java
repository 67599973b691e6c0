/*
 * Plain mutable holder for one device connection: address, identifier, URL, type, login name and
 * password, display name, RTSP URL, channel to play and open port. Each field has a getter and
 * setter that store values with no checks.
 */
package com.xc.hdscreen.bean;

public class ConnctInfo {
	/**
	 * Stays 0 until setPlayChann is called.
	 */
	private int playChann;
	private String pIpString;
	private String uuidString;
	private String urlString;
	private String typeString;
	private String user;
	private String password;
	private String deviceName;
	private String rtspUrl;
	/**
	 * Stays 0 until setPort is called; no range check is made.
	 */
	private int port; // 开放的端口
	

	public String getRtspUrl() {
		return rtspUrl;
	}

	public void setRtspUrl(String rtspUrl) {
		this.rtspUrl = rtspUrl;
	}

	public String getUuidString() {
		return uuidString;
	}

	public void setUuidString(String uuidString) {
		this.uuidString = uuidString;
	}

	public String getTypeString() {
		return typeString;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public String getpIpString() {
		return pIpString;
	}

	public void setpIpString(String pIpString) {
		this.pIpString = pIpString;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPlayChann() {
		return playChann;
	}

	public void setPlayChann(int playChann) {
		this.playChann = playChann;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
