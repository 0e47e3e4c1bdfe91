/*
 * One grade a live course is taught to, with that grade's classes as ClassInfo entries.
 */
package com.evdatec.yjonlinecourse.bean;

import java.util.ArrayList;

/**
 * 课程的年级及班级
 */
public class TeacherClasses {
	private String gradename;
	private ArrayList<ClassInfo> classinfovos;

	public String getGradename() {
		return gradename;
	}
	public ArrayList<ClassInfo> getClassinfovos() {
		return classinfovos;
	}
}
