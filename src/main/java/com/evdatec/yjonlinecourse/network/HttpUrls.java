/*
 * Endpoint addresses for the platform, all null until initUrls runs; each one is the platform root
 * plus a fixed api path.
 */
package com.evdatec.yjonlinecourse.network;

/**
 * 平台接口地址，由initUrls根据平台地址生成
 */
public class HttpUrls {

	public static String POST_LOGIN;			//登录
	public static String GET_SENDPHONE;			//发送验证码
	public static String GET_COMAPRE_CODE;		//校验验证码
	public static String POST_RESET_PASSWORD;	//重置密码
	public static String GET_ROOMLIST;			//直播间列表
	public static String GET_ROOMVALIDATE;		//进入直播校验
	public static String GET_MYLIVES;			//我的直播课程
	public static String GET_MYREBACKS;			//我的课程回放
	public static String GET_REBACKLIST;		//直播间回放列表
	public static String GET_COURSEREBACK;		//课程回放列表
	public static String POST_PLAYBACK;			//回放观看记录
	public static String GET_WHITE_TOKEN;		//白板房间令牌

	public static void initUrls(String base) {
		// A missing trailing slash is added, so base "x" and base "x/" both give
		// "x/api/user/login". A null base throws NullPointerException. Each call overwrites all
		// twelve addresses.
		String root = base.endsWith("/") ? base : base + "/";
		POST_LOGIN = root + "api/user/login";
		GET_SENDPHONE = root + "api/sms/send";
		GET_COMAPRE_CODE = root + "api/sms/check";
		POST_RESET_PASSWORD = root + "api/user/resetpwd";
		GET_ROOMLIST = root + "api/live/rooms";
		GET_ROOMVALIDATE = root + "api/live/validate";
		GET_MYLIVES = root + "api/live/mylessons";
		GET_MYREBACKS = root + "api/replay/mine";
		GET_REBACKLIST = root + "api/replay/rooms";
		GET_COURSEREBACK = root + "api/replay/course";
		POST_PLAYBACK = root + "api/replay/watched";
		GET_WHITE_TOKEN = root + "api/whiteboard/token";
	}
}
