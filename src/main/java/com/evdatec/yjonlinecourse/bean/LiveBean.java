/*
 * Read-only record of one live room: its ids, name, description and lead teacher. Only getters are
 * declared, so the shown code only reads these fields.
 */
package com.evdatec.yjonlinecourse.bean;

/**
 * 直播间
 */
public class LiveBean {
	private int id;
	private int roomId;
	private String roomName;
	private String roomDesc;	//直播间描述
	private String latsttcname;	//主讲老师

	public int getId() {
		return id;
	}
	public int getRoomId() {
		return roomId;
	}
	public String getRoomName() {
		return roomName;
	}
	public String getRoomDesc() {
		return roomDesc;
	}
	public String getLatsttcname() {
		return latsttcname;
	}
}
