/*
 * One live course in the user's list: course and whiteboard ids, room, subject, teacher, time text
 * and status, plus the grades and classes it is taught to through TeacherClasses.
 */
package com.evdatec.yjonlinecourse.bean;

import java.util.ArrayList;

/**
 * 我的直播课程
 */
public class Newlive {
	/**
	 * rtid is text here, while NewRebackBean keeps its course id as an int.
	 */
	private String rtid;			//课程id
	private int roomid;
	private String roomName;
	private String uuid;			//白板房间
	private String subject;			//科目
	private String teachername;		//老师
	private String coursetime;		//上课时间
	private int opertstatus;		//1 已结束，3 直播中，其它 未开始
	private ArrayList<TeacherClasses> teacherclasses;

	public String getRtid() {
		return rtid;
	}
	public int getRoomid() {
		return roomid;
	}
	public String getRoomName() {
		return roomName;
	}
	public String getUuid() {
		return uuid;
	}
	public String getSubject() {
		return subject;
	}
	public String getTeachername() {
		return teachername;
	}
	public String getCoursetime() {
		return coursetime;
	}
	public int getOpertstatus() {
		return opertstatus;
	}
	public ArrayList<TeacherClasses> getTeacherclasses() {
		return teacherclasses;
	}
}
