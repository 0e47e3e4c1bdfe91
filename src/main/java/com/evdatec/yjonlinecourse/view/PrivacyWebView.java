/*
 * WebView subclass whose five constructors pass the caller's Context through getFixedContext
 * before reaching the matching WebView constructor, so it can be inflated from XML or built in
 * code.
 */
package com.evdatec.yjonlinecourse.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PrivacyWebView extends WebView {

    public PrivacyWebView(Context context) {
        super(getFixedContext(context));
    }

    public PrivacyWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public PrivacyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(getFixedContext(context), attrs, defStyle);
    }

    /**
     * The four-argument WebView constructor exists from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PrivacyWebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyle, defStyleRes);
    }

    public PrivacyWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(getFixedContext(context), attrs, defStyle, privateBrowsing);
    }

    public static Context getFixedContext(Context context) {
        // Only on API 21 and 22 is the view built on a context derived from an empty
        // Configuration; other levels use the given context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {// Android版本大于5.0小于6.0
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
