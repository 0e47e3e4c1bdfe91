/*
 * Static helpers for Android screens: a transparent status bar, opening SkyBrowserActivity on one
 * of two fixed pages with a localized title, checks on phone numbers and letter-plus-digit
 * strings, a Uri for a File, and timestamp formatting. The helpers keep no state, and the
 * formatDate overloads all end in formatDate(Date, String).
 */
package com.evdatec.yjonlinecourse.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.activity.SkyBrowserActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class WUtils {

    /**
     * 设置状态栏透明
     */
    public static void setWindowStatusBar(Activity activity) {
        // Window.setStatusBarColor exists from API 21, and the translucent flag must be cleared
        // with the bar-background flag added for the color to apply.
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static void naviToPrivacy(Context context) {
        // The page and its heading reach SkyBrowserActivity as the weburl and title string extras;
        // naviToPersonal differs only in page and string resource.
        Intent intent = new Intent(context, SkyBrowserActivity.class);
        intent.putExtra("weburl", "http://www.course-site.example:15980/statement/secret.html");
        intent.putExtra("title", context.getResources().getString(R.string.edu_privacy));
        context.startActivity(intent);
    }

    public static void naviToPersonal(Context context) {
        Intent intent = new Intent(context, SkyBrowserActivity.class);
        intent.putExtra("weburl", "http://www.course-site.example:15980/statement/user.html");
        intent.putExtra("title", context.getResources().getString(R.string.edu_personal));
        context.startActivity(intent);
    }

    // 验证电话号码
    public static boolean isPhoneNumber(String strVale) {
        // The first alternative already accepts any two digits after 1, so any 11 digits starting
        // with 1 pass: 13812345678 passes, 1381234567 fails.
        String regexPhone = "(1[0-9][0-9]|15[0-9]|18[0-9])\\d{8}";
        Pattern p = Pattern.compile(regexPhone);
        return Pattern.matches(regexPhone, strVale);
    }

    public static boolean isLetterDigit(String str) {
        boolean isDigit = false;
        boolean isLetter = false;
        // Character.isLetter also accepts non-ASCII letters, so the ASCII regex below decides;
        // abc123 is true, while abc, 123 and an empty string are false.
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                isDigit = true;
            } else if (Character.isLetter(str.charAt(i))) {
                isLetter = true;
            }
        }
        String regex = "^[a-zA-Z0-9]+$";
        boolean isRight = isDigit && isLetter
                && str.matches(regex);
        return isRight;
    }

    public static Uri prepareUri(Context ctx, File file) {
        Uri uri = null;
        // From API 23 the authority must match a FileProvider declared in the manifest whose paths
        // cover the file; older levels get a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("Uri", "sdk>=23:"+Build.VERSION.SDK_INT);
            uri = FileProvider.getUriForFile(ctx, "com.evdatec.yjonlinecourse.fileProvider", file);
            return uri;
        } else {
            uri = Uri.fromFile(file);
            return uri;
        }

    }

    public static String formatDate(long milliseconds) {
        return formatDate(new Date(milliseconds), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Non-numeric input makes Long.parseLong throw NumberFormatException.
     */
    public static String formatDate(String milliseconds) {
        return formatDate(Long.parseLong(milliseconds));
    }

    public static String formatDateSimple(long milliseconds) {
        return formatDate(new Date(milliseconds), "yyyy-MM-dd");
    }

    public static String formatDate(Date date, String pattern) {
        // The formatter uses the device's default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        return df.format(date);
    }
}
