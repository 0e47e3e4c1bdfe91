/*
 * One replay file in a room's replay list: id, name, storage path, course id and recording time.
 */
package com.evdatec.yjonlinecourse.bean;

/**
 * 回放文件
 */
public class RebackBean {
	private int ffid;		//回放文件id
	private String fname;	//回放名称
	private String path;	//回放地址：.../白板uid/开始时间/结束时间/文件名
	private String rtid;
	private String time;	//录制时间（毫秒）

	public int getFfid() {
		return ffid;
	}
	public String getFname() {
		return fname;
	}
	public String getPath() {
		return path;
	}
	public String getRtid() {
		return rtid;
	}
	public String getTime() {
		return time;
	}
	/**
	 * Stores the long as decimal text, so setTime(1500) makes getTime return "1500".
	 */
	public void setTime(long time) {
		this.time = String.valueOf(time);
	}
}
