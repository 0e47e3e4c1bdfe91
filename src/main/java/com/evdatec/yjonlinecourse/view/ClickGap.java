/*
 * Throttles clicks app-wide through one static timestamp: a click passes if it is the first since
 * start or reset, or comes over 600 ms after the last accepted one.
 */
package com.evdatec.yjonlinecourse.view;

/**
 * 设置规定时间内不能重复点击
 */
public class ClickGap {
	private static long lastMillseconds = 0;
	private static long gapMillSeconds = 600;

	/**
	 * 是否可以点击
	 * 
	 * @param currMillseconds
	 *            当前时间
	 */
	public static boolean canClick(long currMillseconds) {
		if (lastMillseconds == 0) {
			lastMillseconds = currMillseconds;
			return true;
		}
		// Rejected clicks leave the timestamp alone: accept at 1000, reject 1500, accept 1601.
		if (currMillseconds - lastMillseconds > gapMillSeconds) {
			lastMillseconds = currMillseconds;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 重置初始时间
	 */
	public static void resetClickTime(){
		lastMillseconds = 0;
	}
}
