/*
 * One grade attached to a replayed course: its name and its classes, as NewRebackGradeClass
 * entries.
 */
package com.evdatec.yjonlinecourse.bean;

import java.util.ArrayList;

public class NewRebackGrade {
	private String gradeName;
	private ArrayList<NewRebackGradeClass> classes;

	public String getGradeName() {
		return gradeName;
	}
	public ArrayList<NewRebackGradeClass> getClasses() {
		return classes;
	}
}
