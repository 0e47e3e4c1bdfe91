/*
 * Read-only holder of one class's name, listed per grade in TeacherClasses.
 */
package com.evdatec.yjonlinecourse.bean;

public class ClassInfo {
	private String classname;	//班级名称

	public String getClassname() {
		return classname;
	}
}
