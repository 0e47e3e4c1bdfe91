/*
 * Shows a web page full screen in an X5WebView, taking the address from the "weburl" extra and the
 * header text from the "title" extra. onCreate sets up the window and header widgets, then posts
 * MSG_INIT_UI so that init() builds the web view, attaches its clients and loads the page. For
 * addresses under Constant.platformUrl, the WebViewClient rewrites work, coaching and guide links
 * into a mobile form that carries the login token. It uses the isRedirect and isPageOk flags to
 * decide whether to load a link itself. Back presses first ask the page script whether a photo
 * viewer is open, then act through gobackHandler. File inputs open a picker dialog for gallery,
 * camera or content; the chosen image is rescaled on a ConvertPhotoThread, handed to the stored
 * ValueCallback, and the callback is then cleared.
 */
package com.evdatec.yjonlinecourse.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.utils.BitmapUtils;
import com.evdatec.yjonlinecourse.utils.Constant;
import com.evdatec.yjonlinecourse.utils.MLog;
import com.evdatec.yjonlinecourse.utils.WUtils;
import com.evdatec.yjonlinecourse.utils.X5WebView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;

import io.agora.rtc.lib.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkyBrowserXmActivity extends Activity {
    public SkyBrowserXmActivity() {
    }
    private final static String TAG = "SdkDemo";
    private static final int MAX_LENGTH = 14;
    /**
     * MSG WHAT
     */
    public static final int MSG_OPEN_TEST_URL = 0;
    /**
     * Posted once from onCreate with a 10 ms delay; handling it runs init().
     */
    public static final int MSG_INIT_UI = 1;
    /**
     * Static, so the last value written by any instance stays for the next one. onCreate
     * overwrites it with the "weburl" extra, which is null when the extra is absent; init() then
     * loads nothing, because isWebUrl rejects null.
     */
    private static String mHomeUrl = "https://h5.xueersi.com/5e3263d969b74b44102d3b29.html?xeswx_sourceid=192322500&xeswx_adsiteid=257253&xeswx_siteid=54&&hot_url=aHR0cHM6Ly9hcnRlbWlzLnh1ZWVyc2kuY29tL3hlcy5waHA/c291cmNlPTE5MjMyMjUwMCZzaXRlX2lkPTU0JmFkc2l0ZV9pZD0yNTcyNTMmbV9jaGFubmVsPWhvdA==";
    /**
     * While this is false, MSG_OPEN_TEST_URL returns at once without loading anything.
     */
    private boolean mNeedTestPage = false;
    private X5WebView mWebView;
    private ViewGroup mViewParent;
    /**
     * Holds a video's custom view while it plays full screen; hidden until onShowCustomView adds a
     * view.
     */
    private ViewGroup mFullScreenViewParent;
    private RelativeLayout self_back_ll;
    private TextView self_backiv,skybrowser_nametv,skybrowser_exitv;
    private SmartRefreshLayout skybrowser_srl;
    private String title;
    private ProgressBar skybrowser_pb;
    final private int disable = 120;
    final private int enable = 255;
    /**
     * isPlatform is set only in initDatas. isRedirect goes true when a load starts and false when
     * shouldOverrideUrlLoading handles a link. isPageOk copies isRedirect when a page finishes.
     * isDoHomeworkPage remembers whether the last finished page was a type=1 work page.
     */
    private boolean isPlatform = false, isRedirect = false,isPageOk=false,isDoHomeworkPage=false;

    /**
     * Filled with the display size in onCreate; ConvertPhotoThread reads it as the target size for
     * rescaled images.
     */
    DisplayMetrics metrics = new DisplayMetrics();
    final int GO_BACK = 18;
    final int CLOSE_IMG = 19;
    /**
     * Built as a field on the main thread, so the messages that goback() sends from its script
     * callback are handled there. GO_BACK steps back in web history, or closes the activity when
     * there is none. CLOSE_IMG asks the page to close its photo viewer.
     */
    private Handler gobackHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_BACK:
                    if (mWebView != null && mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                    break;
                case CLOSE_IMG:
                    // The value the script returns is only logged; the photo viewer is closed
                    // purely by running the page function.
                    mWebView.evaluateJavascript("javascript:aw_close_photo_swipe()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            MLog.e("javascript", "close value:"+s);
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Captures the screen size before any layout is set, for later image scaling.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
           Intent intent = getIntent();
        // Both extras may be null; initDatas and init() handle a null title and a null address.
        if (intent != null) {
            mHomeUrl = intent.getStringExtra("weburl");
            title = intent.getStringExtra("title");
        }
        try {
            // Reads the SDK level by parsing the legacy string field; any parse failure is
            // swallowed and hardware acceleration is simply not requested.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                     WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {

        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // 设置特性保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
//窗口去掉标题栏
       requestWindowFeature(Window.FEATURE_NO_TITLE);
//窗口占满整个屏幕，去掉状态栏
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The title-removal feature above has to be requested before this call; the framework
        // rejects feature requests once content has been set.
        setContentView(R.layout.activity_sky_browser_xm);
        // Must run before initDatas, which writes to skybrowser_exitv and skybrowser_nametv.
        initWidget();
        mViewParent = (ViewGroup) findViewById(R.id.browser_wv);
        mFullScreenViewParent = (ViewGroup) findViewById(R.id.browser_maxwv);
        // Stays hidden until a video enters full screen.
        mFullScreenViewParent.setVisibility(View.GONE);
        initDatas();
        // Defers creating the web view by 10 ms through mTestHandler, so init() runs after
        // onCreate has returned.
        mTestHandler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);
    }

    /**
     * Marks the session as a platform session when the address contains Constant.platformUrl. The
     * extra exit button is shown only when the title equals the edu_gywk string resource.
     */
    private void initDatas() {
        if(mHomeUrl!=null&&mHomeUrl.contains(Constant.platformUrl)){
            isPlatform=true;
        }
        if(title!=null&&title.equals(getResources().getString(R.string.edu_gywk))){
            skybrowser_exitv.setVisibility(View.VISIBLE);
        }else{
            skybrowser_exitv.setVisibility(View.GONE);
        }
        skybrowser_nametv.setText(title);
    }

    /**
     * Finds the header views and wires their actions. The back label goes through goback(), so an
     * open photo viewer is closed first. The exit label finishes the activity straight away.
     * Pull-to-refresh reloads the page and ends the refresh animation at once, without waiting for
     * the load to finish.
     */
    private void initWidget() {
        skybrowser_exitv = (TextView) findViewById(R.id.skybrowser_exitv);
        skybrowser_srl = (SmartRefreshLayout) findViewById(R.id.skybrowser_srl);
        skybrowser_nametv = (TextView) findViewById(R.id.skybrowser_nametv);
        self_backiv = (TextView) findViewById(R.id.self_backiv);
        skybrowser_pb = (ProgressBar) findViewById(R.id.skybrowser_pb);
        self_backiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        skybrowser_exitv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        skybrowser_srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mWebView.reload();
                refreshLayout.finishRefresh();
            }
        });
        self_back_ll= (RelativeLayout) findViewById(R.id.self_back_ll);
    }

    private void setWebViewClient() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                MLog.e("pagestart", "before:"+url);
                // The rewrite only changes the value that is logged and passed to super; the load
                // already under way is not redirected.
                url = convertUrl(url);
                MLog.e("pagestart", url);
                super.onPageStarted(webView, url, bitmap);
                // A new load is in progress: it is not settled until onPageFinished copies
                // isRedirect into isPageOk.
                isRedirect = true;
                isPageOk=false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                url = convertUrl(url);
                // Reaching the work list right after a type=1 work page clears the history, so
                // back from the list no longer returns into that assignment.
                if (url.contains("platform=mobile#/st-work/list")&&isDoHomeworkPage) {
                    mWebView.clearHistory();
                    super.onPageFinished(webView, url);
                }else{
                    super.onPageFinished(webView, url);
                }
                // For example, an address containing
                // "platform=mobile#/st-work/detail?id=5&type=1&x=2" sets the flag; without
                // "&type=1&" in it, the flag is reset.
                if (url.contains("platform=mobile#/st-work")&&url.contains("&type=1&")) {
                     isDoHomeworkPage=true;
                }else{
                    isDoHomeworkPage=false;
                }
                // True only if no link was intercepted between the start of this load and its
                // finish, because shouldOverrideUrlLoading sets isRedirect to false.
                isPageOk=isRedirect;
                skybrowser_pb.setVisibility(View.GONE);
                MLog.e("url", "onPageFinished:" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                MLog.e("url", "shouldOverrideUrlLoading:" + url);
                // Outside platform sessions every link returns false, and the web view loads it on
                // its own.
                if (isPlatform) {
                    isRedirect = false;
                    url = convertUrl(url);
                    // Once a page has settled, non-http links go to the system through
                    // ACTION_VIEW, and http(s) links are rewritten and loaded here. An exception
                    // while starting another app, such as having no handler, is swallowed and
                    // still returns true, so the web view does not try to load the link.
                    if(isPageOk){
                        try{
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                                return true;
                            }
                        }catch(Exception e){
                            return true;
                        }
                        webView.loadUrl(url);
                        MLog.e("url", "loadUrl:" + url);
                        return true;
                    }else{
                        // During a redirect chain, links without platform=mobile are loaded
                        // explicitly, yet false is still returned, so the web view also goes on
                        // with the original link.
                        if(isPlatform){
                            if(!url.contains("platform=mobile")){
                                webView.loadUrl(url);
                            }
                        }
                        return false;
                    }
                }

                return false;
            }
        });

    }

    private void setWebChromClient() {
        mWebView.setWebChromeClient(new WebChromeClient() {
            View myVideoView;
            View myNormalView;
            IX5WebChromeClient.CustomViewCallback callback;
            @Override
            public void onProgressChanged(WebView webView, int i) {
                    // At 100 the bar is hidden; below that it is shown if hidden and set to the
                    // current percentage.
                    if (i == 100) {
                        skybrowser_pb.setVisibility(View.GONE);
                    } else {
                        if (skybrowser_pb.getVisibility() != View.VISIBLE) {
                            skybrowser_pb.setVisibility(View.VISIBLE);
                        }
                        skybrowser_pb.setProgress(i);
                    }
                super.onProgressChanged(webView, i);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // Forces landscape for the full-screen video.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                MLog.e(TAG, "onShowCustomView:"+mWebView.getUrl());
                // Flattens the player's view tree; only the two known tree sizes, 35 and 38 views,
                // get specific entries hidden, and any other size leaves every view as it is.
                List<View> child = getAllChildViews(view);
                MLog.e(TAG, "child.size:"+child.size());
                if (child.size() == 35) {
                    child.get(12).setVisibility(View.INVISIBLE);
                    child.get(13).setVisibility(View.INVISIBLE);
                    child.get(14).setVisibility(View.INVISIBLE);
                    child.get(23).setVisibility(View.INVISIBLE);
                }else if(child.size() == 38){
                    child.get(15).setVisibility(View.INVISIBLE);
                    child.get(16).setVisibility(View.INVISIBLE);
                    child.get(17).setVisibility(View.INVISIBLE);
                    child.get(26).setVisibility(View.INVISIBLE);
                }
                // Moves the video view into the full-screen container, filling it, and hides the
                // header bar.
                if(mFullScreenViewParent!=null&&view!=null&&self_back_ll!=null){
                    mFullScreenViewParent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    mFullScreenViewParent.setVisibility(View.VISIBLE);
                    self_back_ll.setVisibility(View.GONE);
                }
            }

            @Override
            public void onHideCustomView() {
                MLog.e(TAG, "onHideCustomView");
                // Removes the video view from the container and shows the header again; the
                // requested orientation stays landscape.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if(mFullScreenViewParent!=null){
                    mFullScreenViewParent.removeAllViews();
                    mFullScreenViewParent.setVisibility(View.VISIBLE);
                }
                if(self_back_ll!=null){
                    self_back_ll.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onJsConfirm(WebView webView, String s, String s2, JsResult jsResult) {
                return super.onJsConfirm(webView, s, s2, jsResult);
            }

            @Override
            public boolean onCreateWindow(WebView webView, boolean b, boolean b2, Message message) {
                MLog.e(TAG, "onCreateWindow:"+message.obj.toString());
                return super.onCreateWindow(webView, b, b2, message);
            }

            @Override
            public void onShowCustomView(View view, int i, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                MLog.e(TAG, "onShowCustomView:"+i);
                super.onShowCustomView(view, i, customViewCallback);
            }

            @Override
            public void onCloseWindow(WebView webView) {
                MLog.e(TAG, "onCloseWindow");
                super.onCloseWindow(webView);
            }

            @Override
            public View getVideoLoadingProgressView() {
                MLog.e(TAG, "getVideoLoadingProgressView");
                return super.getVideoLoadingProgressView();
            }

            @Override
            public boolean onJsAlert(WebView webView, String s, String s2, JsResult jsResult) {
                MLog.e(TAG, "onJsAlert");
                return super.onJsAlert(null, s, s2, jsResult);
            }

            // Storing the callback and returning true means the activity now owes the page an
            // answer. The dismiss listener, onActivityResult or ConvertPhotoThread answers it
            // later, with URIs or null.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }

            // Older single-URI entry points store their callback in uploadMessage; each result
            // path answers it with a raw URI and no rescaling.
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

        });
    }

    /**
     * Depth-first and pre-order, leaving out the root: for a group A holding B (which holds C) and
     * D, it returns [B, C, D]. A view that is not a ViewGroup yields an empty list.
     */
    public List<View> getAllChildViews(View view) {
        List<View> allchildren = new ArrayList<View>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {

                View viewchild = vp.getChildAt(i);
                MLog.e(TAG, "child:"+i);
                //再次 调用本身（递归）
                allchildren.add(viewchild);
                allchildren.addAll(getAllChildViews(viewchild));

            }
        }
        return allchildren;
    }

    /**
     * Downloads are only logged; nothing is fetched or saved.
     */
    private void setDownloadListener() {
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s2, String s3, String s4, long l) {
                TbsLog.d(TAG, "url: " + s);
            }
        });

    }

    /**
     * Creates the web view in code and adds it to browser_wv, filling it. It attaches the clients,
     * sets video options and settings, and loads the page when the home address is http or https.
     */
    private void init() {
        mWebView = new X5WebView(this, null);

        mViewParent.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mWebView.requestFocusFromTouch();

        setWebViewClient();
        setWebChromClient();
        setDownloadListener();
        try {
            // Video options are set only when the extension object is present; any failure while
            // setting them is ignored.
            if (mWebView.getX5WebViewExtension() != null) {
                Bundle data = new Bundle();

                data.putBoolean("standardFullScreen",
                                true);

                data.putBoolean("supportLiteWnd",
                                false);

                data.putInt("DefaultVideoScreen",
                            1);
                mWebView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
            }
        } catch (Exception e) {

        }
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setMediaPlaybackRequiresUserGesture(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Removes the app cache size limit; the cache, database and geolocation data are kept in
        // the activity's private directories.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(this.getDir("appcache", MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(this.getDir("databases", MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // A null home address, or one with another scheme, leaves the view blank.
        if (isWebUrl(mHomeUrl)) {
            mWebView.loadUrl(mHomeUrl);
        }
        /**
         * 同步所有 cookie
         */
        CookieSyncManager.createInstance(this);
        // createInstance above must come first, because getInstance depends on the instance it
        // creates.
        CookieSyncManager.getInstance().sync();

    }

    /**
     * 作业、辅导、导学页面的地址转换为移动端地址
     *
     * @param url
     * @return
     */
    private String convertUrl(String url) {
        // Rewrites only in platform sessions, and only addresses not yet in mobile form that point
        // at a work, coaching or guide route. For example, platformUrl + "#/st-work/list" becomes
        // platformUrl + "?platform=mobile&logintoken=" + TOKEN + "/#/st-work/list". String.replace
        // changes every occurrence of platformUrl.
        if (isPlatform && !url.contains("platform=mobile")) {
            if (url.contains("#/st-work") || url.contains("#/st-coach")||url.contains("#/st-guide")) {
                url = url.replace(Constant.platformUrl,
                                  Constant.platformUrl + "?platform=mobile&logintoken=" + Constant.TOKEN + "/");
            }
        }
        return url;
    }

    /**
     * On KitKat and later, asks the page whether its photo viewer is open. Only the exact string
     * "true" leads to CLOSE_IMG; any other value, or an exception while calling the script, leads
     * to GO_BACK. Older versions always send GO_BACK.
     */
    private void goback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                mWebView.evaluateJavascript("javascript:aw_check_photo_swipe_open()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        MLog.e("javascript", "open value:"+s);
                        if(s.equals("true")){
                            Message msg=gobackHandler.obtainMessage();
                            msg.what=CLOSE_IMG;
                            msg.sendToTarget();
                        }else{
                            Message msg=gobackHandler.obtainMessage();
                            msg.what=GO_BACK;
                            msg.sendToTarget();
                        }
                    }
                });
            } catch (Exception e) {
                Message msg=gobackHandler.obtainMessage();
                msg.what=GO_BACK;
                msg.sendToTarget();
            }
        } else {
            Message msg=gobackHandler.obtainMessage();
            msg.what=GO_BACK;
            msg.sendToTarget();
        }

    }

    /**
     * Does nothing when there is no web view or no forward history.
     */
    private void goForward() {
        if (mWebView == null) return;
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    /**
     * With web history, back goes through goback(), which may close the photo viewer instead of
     * navigating. Without history, the default handling takes over and the viewer check is
     * skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                goback();
            } else {
                return super.onKeyDown(keyCode, event);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only an intent whose data is an http or https address reloads the view; anything else is
        // ignored.
        if (intent == null || mWebView == null || intent.getData() == null) return;
        String url = intent.getData().toString();
        if (!isWebUrl(url)) return;
        mWebView.loadUrl(url);
    }

    private static boolean isWebUrl(String url) {
        if (url == null) return false;
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public void finish() {
        // Empties the window's decor view before the normal finish.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null)
            mWebView.setVisibility(View.GONE);
        /**
         * 清空数据
         */
        this.uploadMessage = null;
        this.uploadMessageAboveL = null;
        // Drops any pending MSG_INIT_UI, so init() cannot run against a destroyed activity.
        if (mTestHandler != null)
            mTestHandler.removeCallbacksAndMessages(null);
        if (mWebView != null) {
            // Loads a blank page before destroy() so the current page stops its work first.
            mWebView.loadUrl("about:blank");
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * MSG_OPEN_TEST_URL loads a numbered local page and advances the counter: with mCurrentUrl at
     * 0 it opens ".../html/0.html" and leaves the counter at 1.
     */
    private Handler mTestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OPEN_TEST_URL:
                    if (!mNeedTestPage) {
                        return;
                    }

                    String testUrl = "file:///sdcard/outputHtml/html/" + Integer.toString(mCurrentUrl) + ".html";
                    if (mWebView != null) {
                        mWebView.loadUrl(testUrl);
                    }

                    mCurrentUrl++;

                    break;
                case MSG_INIT_UI:
                    init();
                    break;
            }
            super.handleMessage(msg);
        }
    };
/**
 * Where the camera app is told to write the full-size photo.
 */
private String cameraFielPath;   //照相机拍照得到的图片的路径
/**
 * Output path of the rescaled image for every pick route: gallery, camera and content.
 */
private String cameraConvertFielPath;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri> uploadFile;
    /**
     * Multi-URI callback from onShowFileChooser; when both callbacks are set, every result path
     * answers this one before uploadMessage.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private final static int FILE_CHOOSER_RESULT_CODE = 128;
    private final static int FILE_CAMERA_RESULT_CODE = 129;
boolean[] m_selected = new boolean[]{true, true, true, true, false, false, true};
/**
 * Stays 0 until an item in the picker dialog is chosen; the dismiss listener reads it to tell a
 * cancel from a choice.
 */
int web_image=0;
    private final int mUrlStartNum = 0;
    private int mCurrentUrl = 0;

    /**
     * Shows the picker items from head_type_array. A choice sets web_image to 1 and starts that
     * source. A dialog closed without a choice answers the pending callback with null and clears
     * it, so the page's file input can be used again. The dismiss listener also fires after an
     * item click, which is why the flag is needed.
     */
    private void openImageChooserActivity() {
        web_image = 0;
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setItems(R.array.head_type_array, (dialog, which) -> {
                    web_image = 1;
                    SkyBrowserXmActivity.this.selected(which);
                })
                .create();
        alertDialog.show();
        alertDialog.setOnDismissListener(dialog->{
            if(web_image==0){
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
            }
        });
    }

    /**
     * Item 0 picks from the gallery, 1 opens the camera and 2 asks for any openable image content;
     * all three return through onActivityResult.
     */
    public void selected(int level) {
        switch (level) {
            case 0:
                takePhoto();
                break;

            case 1:
                takeCamera();
                break;

            case 2:
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                cameraConvertFielPath = Environment.getExternalStorageDirectory() + "/Download/convertupload.jpg";
                SkyBrowserXmActivity.this.startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
                break;
        }
    }

    /**
     * Below KitKat it uses a generic content request; from KitKat on it picks directly from the
     * media store's external images.
     */
    private void takePhoto() {
        Intent selectLocalImageIntent = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            selectLocalImageIntent = new Intent();
            selectLocalImageIntent.setAction(Intent.ACTION_GET_CONTENT);
            selectLocalImageIntent.setType("image/*");
        } else {
            selectLocalImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            selectLocalImageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        cameraConvertFielPath = Environment.getExternalStorageDirectory() + "/Download/convertupload.jpg";
        SkyBrowserXmActivity.this.startActivityForResult(Intent.createChooser(selectLocalImageIntent, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Creates the Download folder if needed and asks the camera to write its photo to
     * cameraFielPath, through a URI built by WUtils.prepareUri.
     */
    private void takeCamera() {
        //利用系统自带的相机应用:拍照
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File fl = new File(Environment.getExternalStorageDirectory() + "/Download/");
        if (!fl.exists())
            fl.mkdirs();

        cameraFielPath = Environment.getExternalStorageDirectory() + "/Download/upload.jpg";
        cameraConvertFielPath = Environment.getExternalStorageDirectory() + "/Download/convertupload.jpg";

        Uri uri = WUtils.prepareUri(this, new File(cameraFielPath));
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(openCameraIntent, FILE_CAMERA_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // With no pending callback there is no one to deliver to, so the result is dropped.
        if (null == uploadMessage && null == uploadMessageAboveL) return;

        // A cancelled or failed pick answers every pending callback with null and clears it.
        if (resultCode != Activity.RESULT_OK) {
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            return;
        }
        //拍照
        if (requestCode == FILE_CAMERA_RESULT_CODE) {
            Uri localUri = null;
            // A camera that returns data takes priority; otherwise the file written to
            // cameraFielPath is used if it exists. localUri can stay null, and the thread then
            // shows the photo error.
            if (intent != null && intent.getData() != null) {
                localUri = intent.getData();
            }
            if (localUri == null && hasFile(cameraFielPath)) {
                localUri = Uri.fromFile(new File(cameraFielPath));
            }

            if (uploadMessageAboveL != null) {
                try {
                    // Clearing the old reference does not stop a thread that is still running;
                    // both threads may then deliver to the same field.
                    if (convertPhotoThread != null) {
                        convertPhotoThread = null;
                    }
                    convertPhotoThread = new ConvertPhotoThread(localUri, cameraConvertFielPath);
                    convertPhotoThread.start();
                } catch (Exception e) {
                    // If the conversion thread cannot be started, the unconverted photo is
                    // delivered instead.
                    uploadMessageAboveL.onReceiveValue(new Uri[]{localUri});
                    uploadMessageAboveL = null;
                }
                MLog.e(TAG, "camera:uploadMessageAboveL");
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(localUri);
                MLog.e(TAG, "camera:uploadMessage");
                uploadMessage = null;
            }
            //本地图片
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Old-style callbacks get the raw picked URI; new-style ones go through
            // onActivityResultAboveL for conversion.
            Uri result = intent == null ? null : intent.getData();

            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(intent);
                MLog.e(TAG, "file:uploadMessageAboveL");
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                MLog.e(TAG, "file:uploadMessage");
                uploadMessage = null;
            }
        }
    }

    /**
     * A null path makes the File constructor throw, which is caught and reported as false.
     */
    public static boolean hasFile(String path) {
        try {
            File file = new File(path);
            if (file.exists() == false) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Collects every ClipData URI, but a non-null data string then replaces them with that single
     * URI. Only the first result is converted: picking three items with no data string gives an
     * array of 3, and just results[0] is rescaled and delivered. No results answers the callback
     * with null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(Intent intent) {

        Uri[] results = null;
        if (intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        try {
            if (convertPhotoThread != null) {
                convertPhotoThread = null;
            }
            if (results != null&&results.length>0) {
                convertPhotoThread = new ConvertPhotoThread(results[0], cameraConvertFielPath);
                convertPhotoThread.start();
            } else {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        } catch (Exception e) {
            // If the thread cannot be started, the unconverted results are delivered as they are.
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }
    }

ConvertPhotoThread convertPhotoThread;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Decodes and rescales one image to savePath off the main thread, then answers
     * uploadMessageAboveL on the UI thread. The callback is read from the activity field at that
     * moment, not captured when the thread was created.
     */
    class ConvertPhotoThread extends Thread {
        Uri uri;
        String savePath;

        public ConvertPhotoThread(Uri uri, String savePath) {
            this.uri = uri;
            this.savePath = savePath;
        }

        @Override
        public void run() {
            int w = 0;
            int h = 0;
            if(metrics!=null) {
                w = metrics.widthPixels;
                h = metrics.heightPixels;
            }
            // When the display metrics are empty, it falls back to 1920 by 1080 as the target
            // size.
            if (w <= 0 || h <= 0) {
                w = 1920;
                h = 1080;
            }
            // The returned flag tells whether BitmapUtils.savePic wrote the converted file.
            final boolean boo=BitmapUtils.savePic(uri, savePath, SkyBrowserXmActivity.this, w, h);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On success the page receives a URI for the saved copy, not the original.
                    if (boo&&uploadMessageAboveL != null) {
                        Uri uri = WUtils.prepareUri(SkyBrowserXmActivity.this, new File(savePath));
                        uploadMessageAboveL.onReceiveValue(new Uri[]{uri});
                        uploadMessageAboveL = null;
                    } else {
                        // The error toast appears only when there was no source image; any other
                        // failure just answers the page with null.
                        if(uri==null) {
                            ToastUtil.showShort(getResources().getString(R.string.edu_photo_error));
                        }
                        if(uploadMessageAboveL != null){
                            uploadMessageAboveL.onReceiveValue(null);
                            uploadMessageAboveL = null;
                        }
                    }
                }
            });
        }
    }
}
