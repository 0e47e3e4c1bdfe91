/*
 * Process-wide mutable settings and session values, reached by static access.
 */
package com.evdatec.yjonlinecourse.utils;

/**
 * 全局常量与登录后的运行状态
 */
public class Constant {

	/**
	 * 平台地址，以"/"结尾；本地帐号的设置文件可改写它
	 */
	public static String platformUrl = "http://www.course-site.example:15980/";
	/**
	 * 回放文件所在的存储地址
	 */
	public static String OosUrl = "https://oss.media.example/";

	/**
	 * TOKEN goes out as the token header of every NewOkhttpHelp request. WHITE_TOKEN, once filled
	 * by LargeClassActivity, is reused by later lessons instead of fetched again.
	 */
	public static String TOKEN = "";		//登录令牌
	public static String USERNAME = "";		//登录用户名
	public static String userID = "";		//进入直播间使用的用户id
	public static String WHITE_TOKEN = "";	//白板房间令牌

	public static boolean isPad = false;				//平板版本
	public static boolean LoginToLive = false;			//登录后直接进入直播课堂
	public static boolean LoinWithLocalAccount = false;	//使用设置文件中的本地帐号登录
}
