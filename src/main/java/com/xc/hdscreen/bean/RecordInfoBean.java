/*
 * Holds a recording's source stream name and a directory path; both stay null until set.
 */
package com.xc.hdscreen.bean;

public class RecordInfoBean {
	private String orginStreamName;
	private String dirPath;
	
	public String getOrginStreamName() {
		return orginStreamName;
	}
	public void setOrginStreamName(String orginStreamName) {
		this.orginStreamName = orginStreamName;
	}
	public String getDirPath() {
		return dirPath;
	}
	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}
	
}
