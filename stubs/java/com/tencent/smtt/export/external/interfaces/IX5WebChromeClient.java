// Stand-in for the X5 browser SDK (com.tencent.smtt): only what the app calls, handing on to android.webkit.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    /** Handed to WebChromeClient.onShowCustomView; the app only keeps it. */
    interface CustomViewCallback {
    }
}
