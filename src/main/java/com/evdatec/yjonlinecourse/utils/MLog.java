/*
 * Static helper with five tag-and-message methods named after log levels; in the code shown every
 * body is empty, so a call returns without output.
 */
package com.evdatec.yjonlinecourse.utils;

public class MLog {
	/**
	 * 是否打印日志文件
	 */
	private static final boolean isLog = true;
	
	/**
	 * 信息
	 */
	public static void i(String tag, String msg) {
	}

	/**
	 * 调试
	 */
	public static void d(String tag, String msg) {
	}

	/**
	 * 警告
	 */
	public static void w(String tag, String msg) {
	}

	/**
	 * 错误
	 */
	public static void e(String tag, String msg) {
	}

	/**
	 * 详细
	 */
	public static void v(String tag, String msg) {
	}
}
