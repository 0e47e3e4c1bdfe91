/*
 * Stores login data in two private SharedPreferences files. spuser keeps the typed account and
 * password, and spuserinfo keeps the user details copied from a parsed UserInfo. Writers and
 * readers share the key constants declared here, so a key renamed on one side must be renamed on
 * the other. Readers return "" for missing strings and 0 for missing ints, and the detail readers
 * also accept a null Context by returning those defaults. clearSpPwd keeps the account but blanks
 * the stored password and the in-memory Constant.TOKEN.
 */
package com.evdatec.yjonlinecourse.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdatec.yjonlinecourse.bean.UserInfo;
import com.evdatec.yjonlinecourse.utils.Constant;

/**
 * SharedPreference工具，用于保存登录参数等数据
 */
public class SPUser {
	
	/**
	 * Name of the file for the account and password, separate from the details file named by
	 * SPUSERINFO.
	 */
	static String SPUSER = "spuser";
	static String ACCOUNT="edu_eaccount";
	static String PASSWORD="edu_epassword";
	
	/**
	 * 保存用户登录的账号、密码
	 */
	public static void saveUserAccount(String account,String pwd,Context context){
		// Needs a non-null Context; unlike the detail methods there is no guard here.
		SharedPreferences preferences = context.getSharedPreferences(SPUSER, Context.MODE_PRIVATE);
		// Each value goes through its own edit and synchronous commit, so the two are not stored
		// as one atomic change.
		preferences.edit().putString(ACCOUNT, account).commit();
		preferences.edit().putString(PASSWORD, pwd).commit();
	}
	
	
	/**
	 * 获取用户登录的账号
	 */
	public static String getSpUserAccount(Context context){
		SharedPreferences preferences = context.getSharedPreferences(SPUSER, Context.MODE_PRIVATE);
		// Returns "" when nothing has been saved yet, so callers test for emptiness rather than
		// null.
		String account = preferences.getString(ACCOUNT, "");
		
		return account;
	}
	
	/**
	 * 获取用户登录的密码
	 */
	public static String getSpUserPwd(Context context){
		SharedPreferences preferences = context.getSharedPreferences(SPUSER, Context.MODE_PRIVATE);
		String account = preferences.getString(PASSWORD, "");
		
		return account;
		
	}
	
	public static void clearSpPwd(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SPUSER, Context.MODE_PRIVATE);
		// Writes "" rather than removing the key, so getSpUserPwd returns "" afterwards, as it
		// does before any save; the account is kept.
		preferences.edit().putString(PASSWORD, "").commit();
		Constant.TOKEN ="";
	}
	
	static String SPUSERINFO = "spuserinfo";//用于保存登录返回的用户详情

	static String USER_USERNAME = "username";
	static String USER_CAMPUSID = "campusid";
	static String USER_CARDNO = "cardno";
	static String USER_CATEGORY = "category";
	static String USER_CLASSNAME = "classname";
	static String USER_CLASSID = "classid";
	static String USER_CREATEBY = "createby";
	static String USER_GENDER = "gender";
	static String USER_GRADEID = "gradeid";
	static String USER_SCHOOLCODE = "schoolcode";
	static String USER_SCHOOLNAME = "schoolname";
	static String USER_SCHOOLID = "schoolid";
	static String USER_STATUS = "status";
	static String USER_TEL = "tel";
	static String USER_USERCODE = "usercode";
	static String USER_TERMID = "termid";
	static String USER_USERID= "userid";
	
	/**
	 * 用户登录成功后返回用户详情，保存
	 */
	public static void saveUserDetails(Context context,UserInfo info){
		// A null argument does nothing, leaving any earlier saved details in place.
		if(info == null || context == null){
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(SPUSERINFO, Context.MODE_PRIVATE);
		// Every field is committed separately, one synchronous write each. In SharedPreferences a
		// null string value removes the key, so a null field in info reads back later as "".
		preferences.edit().putString(USER_USERNAME, info.getUsername()).commit();
		preferences.edit().putInt(USER_CAMPUSID, info.getCampusid()).commit();
		preferences.edit().putString(USER_CARDNO, info.getCardno()).commit();
		preferences.edit().putInt(USER_CATEGORY, info.getCategory()).commit();
		preferences.edit().putString(USER_CLASSNAME, info.getClassname()).commit();
		preferences.edit().putInt(USER_CLASSID, info.getClassid()).commit();
		
		preferences.edit().putString(USER_CREATEBY, info.getCreateby()).commit();
		preferences.edit().putInt(USER_GENDER, info.getGender()).commit();
		// gradeid is stored as a string and must be read back with getString; getInt on this key
		// throws ClassCastException.
		preferences.edit().putString(USER_GRADEID, info.getGradeid()).commit();
		
		preferences.edit().putString(USER_SCHOOLCODE, info.getSchoolcode()).commit();
		preferences.edit().putString(USER_SCHOOLNAME, info.getSchoolname()).commit();
		preferences.edit().putInt(USER_SCHOOLID, info.getSchoolid()).commit();
		preferences.edit().putInt(USER_STATUS, info.getStatus()).commit();
		preferences.edit().putString(USER_TEL, info.getTel()).commit();
		preferences.edit().putString(USER_USERCODE, info.getUsercode()).commit();
		preferences.edit().putInt(USER_TERMID, info.getTermid()).commit();
		preferences.edit().putString(USER_USERID, info.getUserid()).commit();
	}
	
	/**
	 * 获取用户登录成功后，保存到Sp中的数据
	 */
	public static UserInfo getUserInfoDetails(Context context){
		// A fresh UserInfo is returned even when nothing was saved, with fields falling back to ""
		// and 0, so a stored 0 looks the same as an absent value.
		UserInfo info = new UserInfo();
		if(context == null){
			return info;
		}
		SharedPreferences preferences = context.getSharedPreferences(SPUSERINFO, Context.MODE_PRIVATE);
		info.setUsername(preferences.getString(USER_USERNAME, ""));
		info.setCampusid(preferences.getInt(USER_CAMPUSID, 0));
		info.setCardno(preferences.getString(USER_CARDNO, ""));
		info.setCategory(preferences.getInt(USER_CATEGORY, 0));
		info.setClassname(preferences.getString(USER_CLASSNAME, ""));
		info.setClassid(preferences.getInt(USER_CLASSID, 0));
		
		info.setCreateby(preferences.getString(USER_CREATEBY, ""));
		info.setGender(preferences.getInt(USER_GENDER, 0));
		info.setGradeid(preferences.getString(USER_GRADEID, ""));
		
		info.setSchoolcode(preferences.getString(USER_SCHOOLCODE, ""));
		info.setSchoolname(preferences.getString(USER_SCHOOLNAME, ""));
		info.setSchoolid(preferences.getInt(USER_SCHOOLID, 0));
		info.setStatus(preferences.getInt(USER_STATUS, 0));
		info.setTel(preferences.getString(USER_TEL, ""));
		info.setUsercode(preferences.getString(USER_USERCODE, ""));
		info.setTermid(preferences.getInt(USER_TERMID, 0));
		info.setUserid(preferences.getString(USER_USERID, ""));
		
		return info;
	}
	/**
	 * 获取当前用户的userId
	 */
	public static String getUserId(Context context){
		// Reads the one key directly without building a full UserInfo; returns "" for a null
		// Context or when no details were saved.
		if(context == null){
			return "";
		}
		
		SharedPreferences preferences = context.getSharedPreferences(SPUSERINFO, Context.MODE_PRIVATE);
		return preferences.getString(USER_USERID, "");
	}
	
	/**
	 * 获取当前用户的gradeid
	 */
	public static String getUserGradeid(Context context){
		if(context == null){
			return "";
		}
		
		SharedPreferences preferences = context.getSharedPreferences(SPUSERINFO, Context.MODE_PRIVATE);
		return preferences.getString(USER_GRADEID, "");
	}
	/**
	 * 获取当前用户的用户名
	 */
	public static String getUserName(Context context){
		if(context == null){
			return "";
		}
		
		SharedPreferences preferences = context.getSharedPreferences(SPUSERINFO, Context.MODE_PRIVATE);
		return preferences.getString(USER_USERNAME, "");
	}

	
}
