/*
 * Wraps Android logging; each instance tags its messages with a shared static prefix followed by
 * its module name, and builds each message with String.format.
 */
package io.agora.rtc.lib.util;

import android.util.Log;

public class LogUtil {
    private static String tagPre = "";

    public static void setTagPre(String tagPre) {
        LogUtil.tagPre = tagPre;
    }

    private final String tag;

    public LogUtil(String module) {
        // The prefix is read only here, so setTagPre must be called before instances are created;
        // later changes leave existing tags unchanged.
        tag = tagPre + module;
    }

    public void d(String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public void i(String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public void w(String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }

    public void e(String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }
}
