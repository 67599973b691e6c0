package com.xc.hdscreen.bean;

import java.util.Calendar;

/**
 * 视频信息
 */
public class TVideoFile {
	/** 录像开始时间 */
	public Calendar startTime;

	/** 录像结束时间 */
	public Calendar endTime;

}
