/*
 * Single-method callback interface that passes implementers a string tag on each call.
 */
package com.evdatec.yjonlinecourse.utils;

/**
 * js与js交互的接口
 */
public interface WebViewJavaScriptFunction {
	/**
	 * Whatever code invokes this decides the meaning of the tag.
	 */
	void onJsFunctionCalled(String tag);
}
