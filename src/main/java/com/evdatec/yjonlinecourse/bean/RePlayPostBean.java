/*
 * Mutable parameter set for the replay page. WhiteboardFragment.replay reads url for the video,
 * and uuid, startTime and endTime for the board recording; the remaining ids are all kept as
 * strings.
 */
package com.evdatec.yjonlinecourse.bean;

/**
 * 回放页面的参数：视频地址与白板回放区间
 */
public class RePlayPostBean {
	/**
	 * An empty or null url leaves the replay video with no media item.
	 */
	private String url;			//视频地址
	private String uuid;		//白板房间
	/**
	 * startTime and endTime go unchanged to WhiteSdk.replayRoom as the bounds of the board
	 * recording to play.
	 */
	private long startTime;
	private long endTime;
	private String ffid;
	private String rtid;
	private String rebackType;	//2 直播间回放，3 课程回放
	private String gradeid;
	private String roomId;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public String getFfid() {
		return ffid;
	}
	public void setFfid(String ffid) {
		this.ffid = ffid;
	}
	public String getRtid() {
		return rtid;
	}
	public void setRtid(String rtid) {
		this.rtid = rtid;
	}
	public String getRebackType() {
		return rebackType;
	}
	public void setRebackType(String rebackType) {
		this.rebackType = rebackType;
	}
	public String getGradeid() {
		return gradeid;
	}
	public void setGradeid(String gradeid) {
		this.gradeid = gradeid;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
}
