/*
 * Holds one class entry with its id, alias and name, and the id and name of its grade, through
 * plain getters and setters with no checks. Unset int fields read as 0 and unset strings as null.
 */
package com.evdatec.yjonlinecourse.bean;

public class NewRebackGradeClass {
		private int classId;
		private String classalias;
		private String classname;//班级名称
		private int gradeid;
		
	public int getClassId() {
			return classId;
		}
		public void setClassId(int classId) {
			this.classId = classId;
		}
		public String getClassalias() {
			return classalias;
		}
		public void setClassalias(String classalias) {
			this.classalias = classalias;
		}
		public String getClassname() {
			return classname;
		}
		public void setClassname(String classname) {
			this.classname = classname;
		}
		public int getGradeid() {
			return gradeid;
		}
		public void setGradeid(int gradeid) {
			this.gradeid = gradeid;
		}
		public String getGradename() {
			return gradename;
		}
		public void setGradename(String gradename) {
			this.gradename = gradename;
		}
		/**
		 * Declared after the accessors but used by getGradename and setGradename like the other
		 * fields.
		 */
		private String gradename;

}
