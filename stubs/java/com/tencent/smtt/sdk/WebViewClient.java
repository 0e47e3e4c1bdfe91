// Stand-in for the X5 browser SDK (com.tencent.smtt): only what the app calls, handing on to android.webkit.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

/** Called by the android.webkit.WebViewClient that WebView.setWebViewClient installs. */
public class WebViewClient {
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
