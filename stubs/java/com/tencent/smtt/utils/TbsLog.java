// Stand-in for the X5 browser SDK (com.tencent.smtt): only what the app calls, handing on to android.webkit.
package com.tencent.smtt.utils;

import android.util.Log;

public class TbsLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
