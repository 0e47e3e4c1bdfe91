// Stand-in for the X5 browser SDK (com.tencent.smtt): only what the app calls, handing on to android.webkit.
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
