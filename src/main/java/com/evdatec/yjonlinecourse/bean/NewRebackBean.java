/*
 * One course replay in the user's list: course id, room, subject, teacher, and date and time text.
 * It also holds the grades taking the course, each with its classes through NewRebackGrade.
 */
package com.evdatec.yjonlinecourse.bean;

import java.util.ArrayList;

/**
 * 我的课程回放
 */
public class NewRebackBean {
	private int rtid;				//课程id
	private int roomId;
	private String subjectName;
	private String teacherName;
	private String courseDate;		//上课日期（毫秒）
	private String startTime;
	private String endTime;
	private ArrayList<NewRebackGrade> gradeClasses;

	public int getRtid() {
		return rtid;
	}
	public int getRoomId() {
		return roomId;
	}
	public String getSubjectName() {
		return subjectName;
	}
	public String getTeacherName() {
		return teacherName;
	}
	public String getCourseDate() {
		return courseDate;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public ArrayList<NewRebackGrade> getGradeClasses() {
		return gradeClasses;
	}
}
