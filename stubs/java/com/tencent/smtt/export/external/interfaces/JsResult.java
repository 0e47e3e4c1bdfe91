// Stand-in for the X5 browser SDK (com.tencent.smtt): only what the app calls, handing on to android.webkit.
package com.tencent.smtt.export.external.interfaces;

/** Handed to WebChromeClient.onJsAlert/onJsConfirm; the app only hands it on. */
public interface JsResult {
}
