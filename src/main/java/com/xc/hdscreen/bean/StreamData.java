/*
 * Pairs a player ID with its buffering progress; both ints default to 0 and are stored unchecked.
 */
package com.xc.hdscreen.bean;

public class StreamData {
	private int playerId;	//播放器的ID
	private int streamData;	//缓冲进度
	
	public int getPlayerId() {
		return playerId;
	}
	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}
	public int getStreamData() {
		return streamData;
	}
	public void setStreamData(int streamData) {
		this.streamData = streamData;
	}
	
	
}
