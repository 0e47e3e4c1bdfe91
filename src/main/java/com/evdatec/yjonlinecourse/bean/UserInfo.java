/*
 * Holds the signed-in user's details as one process-wide instance reached through getUserInfo,
 * which setUserInfo replaces as a whole. The fields cover school, campus, class, grade, term, role
 * and contact data. The setters change the current instance in place, so every holder of that
 * instance sees the change.
 */
package com.evdatec.yjonlinecourse.bean;

/**
 * 登录用户信息，登录接口userEntity中的字段
 */
public class UserInfo {

	/**
	 * Created eagerly, so before any login getUserInfo returns an instance whose strings are null,
	 * whose numbers are 0 and whose booleans are false.
	 */
	private static UserInfo userInfo = new UserInfo();

	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static void setUserInfo(UserInfo info) {
		// A null argument resets to a fresh empty instance, so getUserInfo never returns null; a
		// reference taken earlier to the old instance keeps its old values.
		userInfo = info == null ? new UserInfo() : info;
	}

	/**
	 * changePassword and token can be set, but this class has no getter for either.
	 */
	private boolean changePassword;
	private String token;
	private String username;
	/**
	 * Numeric ids such as campusid and classid are ints, while gradeid and userid are strings, so
	 * compare each with the matching type.
	 */
	private int campusid;
	private String cardno;
	private int category;	//3 学生
	private int classid;
	private String classname;
	private String createby;
	private int gender;
	private String gradeid;
	private String schoolcode;
	private int schoolid;
	private String schoolname;
	private int status;
	private String tel;
	private int termid;
	private String usercode;
	private String userid;
	private String authString;	//acl权限json

	public void setChangePassword(boolean changePassword) {
		this.changePassword = changePassword;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getCampusid() {
		return campusid;
	}
	public void setCampusid(int campusid) {
		this.campusid = campusid;
	}
	public String getCardno() {
		return cardno;
	}
	public void setCardno(String cardno) {
		this.cardno = cardno;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public int getClassid() {
		return classid;
	}
	public void setClassid(int classid) {
		this.classid = classid;
	}
	public String getClassname() {
		return classname;
	}
	public void setClassname(String classname) {
		this.classname = classname;
	}
	public String getCreateby() {
		return createby;
	}
	public void setCreateby(String createby) {
		this.createby = createby;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getGradeid() {
		return gradeid;
	}
	public void setGradeid(String gradeid) {
		this.gradeid = gradeid;
	}
	public String getSchoolcode() {
		return schoolcode;
	}
	public void setSchoolcode(String schoolcode) {
		this.schoolcode = schoolcode;
	}
	public int getSchoolid() {
		return schoolid;
	}
	public void setSchoolid(int schoolid) {
		this.schoolid = schoolid;
	}
	public String getSchoolname() {
		return schoolname;
	}
	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public int getTermid() {
		return termid;
	}
	public void setTermid(int termid) {
		this.termid = termid;
	}
	public String getUsercode() {
		return usercode;
	}
	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getAuthString() {
		return authString;
	}
	public void setAuthString(String authString) {
		this.authString = authString;
	}
}
