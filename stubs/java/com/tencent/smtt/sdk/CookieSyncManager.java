// Stand-in for the X5 browser SDK (com.tencent.smtt): only what the app calls, handing on to android.webkit.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.webkit.CookieManager;

public class CookieSyncManager {
    private static final CookieSyncManager instance = new CookieSyncManager();

    public static CookieSyncManager createInstance(Context context) {
        return instance;
    }

    public static CookieSyncManager getInstance() {
        return instance;
    }

    /** Writes the cookies to storage, as android.webkit.CookieManager does now. */
    public void sync() {
        CookieManager.getInstance().flush();
    }
}
