/*
 * Decodes Base64 text with default flags and reads the bytes as UTF-8; Android's Base64.decode
 * throws IllegalArgumentException on bad input.
 */
package com.evdatec.yjonlinecourse.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class BZip2Utils {

    /**
     * Base64文本解码为UTF-8字符串
     */
    public static String Base64DecodeToString(String str) throws UnsupportedEncodingException {
        return new String(Base64.decode(str, Base64.DEFAULT), "UTF-8");
    }
}
