/*
 * Tests the in-app browser without a server: platform sets only platformUrl and TOKEN, so mobile
 * builds the same URL form the home tiles send. open builds the activity from title and weburl
 * extras, idles the main looper, then takes the WebView and its Robolectric shadow, which records
 * loads, evaluated JavaScript, go-back and reload calls. back presses the back button and answers
 * the page's photo query through the recorded callback, since the activity decides only in that
 * callback. The tests cover title and exit button, back order, pull-to-refresh, link rewriting and
 * the file chooser.
 */
package com.evdatec.yjonlinecourse.activity;

import static com.evdatec.yjonlinecourse.testutil.PlatformTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.utils.Constant;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser, opened with the intent the home tiles build (extras title and weburl). */
@RunWith(RobolectricTestRunner.class)
public class SkyBrowserXmActivityTest {
    /**
     * A page off the platform: only it shows the exit button, and platform links are not rewritten
     * on it.
     */
    private static final String PUBLIC_COURSE = "https://h5.example.com/course.html";
    private SkyBrowserXmActivity a;
    private WebView web;
    private ShadowWebView sw;

    @Before
    public void platform() {
        // Fixed values make every mobile URL predictable without a running server.
        Constant.platformUrl = "http://platform.example/";
        Constant.TOKEN = "TOK";
    }

    private static String mobile(String route) {
        // platformUrl, then a query with the mobile flag and token TOK, a slash, "#/" and the
        // route; the same form assertPage in SkyMainActivityTest expects.
        return Constant.platformUrl + "?platform=mobile&logintoken=TOK/#/" + route;
    }

    private void open(int title, String url) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SkyBrowserXmActivity.class)
                .putExtra("title", RuntimeEnvironment.getApplication().getString(title)).putExtra("weburl", url);
        a = Robolectric.buildActivity(SkyBrowserXmActivity.class, i).setup().get();
        // Lets posted setup work run before the WebView is looked up.
        idle(20);
        // The WebView is not browser_wv itself but the first child of its first child, so this
        // depends on that nesting.
        web = (WebView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.browser_wv)).getChildAt(0)).getChildAt(0);
        sw = shadowOf(web);
    }

    private static void idle(long ms) {
        // idleFor advances the main looper's clock and runs tasks due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void back(String photoOpen) {
        a.findViewById(R.id.self_backiv).performClick();
        // Back first evaluates this query and waits; nothing else happens until the callback gets
        // an answer.
        assertEquals("javascript:aw_check_photo_swipe_open()", sw.getLastEvaluatedJavascript());
        sw.getLastEvaluatedJavascriptCallback().onReceiveValue(photoOpen);
        idle(1);
    }

    @Test
    public void pageLoadsWithTitleAndExitOnlyOnPublicCourse() {
        open(R.string.edu_zyfd, mobile("st-coach/list"));
        assertEquals(mobile("st-coach/list"), sw.getLastLoadedUrl());
        assertEquals(a.getString(R.string.edu_zyfd), ((TextView) a.findViewById(R.id.skybrowser_nametv)).getText());
        assertEquals(View.GONE, a.findViewById(R.id.skybrowser_exitv).getVisibility());

        open(R.string.edu_gywk, PUBLIC_COURSE);
        assertEquals(PUBLIC_COURSE, sw.getLastLoadedUrl());
        View exit = a.findViewById(R.id.skybrowser_exitv);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backClosesPhotoThenGoesBackThenCloses() {
        open(R.string.edu_wlzy, mobile("st-work/list"));
        // With a photo open, back closes it through JavaScript and does not go back.
        back("true");
        assertEquals("javascript:aw_close_photo_swipe()", sw.getLastEvaluatedJavascript());
        assertEquals(0, sw.getGoBackInvocations());

        // With history, back navigates inside the WebView and keeps the activity.
        sw.setCanGoBack(true);
        back("false");
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(a.isFinishing());

        // Without history the go-back count stays 1 and the activity finishes.
        sw.setCanGoBack(false);
        back("false");
        assertEquals(1, sw.getGoBackInvocations());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsAndEnds() {
        open(R.string.edu_dxb, mobile("st-guide/list"));
        SmartRefreshLayout srl = a.findViewById(R.id.skybrowser_srl);
        srl.autoRefresh();
        // 1000 ms lets the refresh trigger a reload and the layout finish refreshing.
        idle(1000);
        assertEquals(1, sw.getReloadInvocations());
        assertFalse(srl.isRefreshing());
    }

    @Test
    public void platformLinksRewrittenToMobileForm() {
        open(R.string.edu_zyfd, mobile("st-coach/list"));
        WebViewClient c = sw.getWebViewClient();
        // Start and finish callbacks run first, as in a real load, before the link is intercepted.
        c.onPageStarted(web, mobile("st-coach/list"), null);
        c.onPageFinished(web, mobile("st-coach/list"));
        // A platform link in hash form is loaded again in mobile form with the token.
        c.shouldOverrideUrlLoading(web, Constant.platformUrl + "#/st-coach/detail?id=7");
        assertEquals(mobile("st-coach/detail?id=7"), sw.getLastLoadedUrl());

        open(R.string.edu_gywk, PUBLIC_COURSE);
        // On the public course page the same link is not loaded, so the last load stays
        // PUBLIC_COURSE.
        sw.getWebViewClient().shouldOverrideUrlLoading(web, Constant.platformUrl + "#/st-coach/list");
        assertEquals(PUBLIC_COURSE, sw.getLastLoadedUrl());
    }

    /** Opens the page's file chooser and picks dialog item `item` (-1: dismissed); returns what the page gets. */
    private AtomicReference<Uri[]> choose(int item, int result) throws Exception {
        open(R.string.edu_wlzy, mobile("st-work/list"));
        // Starts as an empty array, not null, so waitFor can tell no answer yet (length 0) from a
        // cancel (null) or a pick.
        AtomicReference<Uri[]> got = new AtomicReference<>(new Uri[0]);
        // got::set serves as the ValueCallback; true means the app handles the chooser itself.
        assertTrue(sw.getWebChromeClient().onShowFileChooser(web, got::set, null));
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog has three items; items 0 and 2 each start an activity whose result is
        // delivered below.
        assertEquals(3, d.getListView().getAdapter().getCount());
        if (item < 0) {
            d.dismiss();
            idle(1);
            return got;
        }
        shadowOf(d).clickOnItem(item);
        // An 800x400 PNG in the cache is the file the picker returns through Uri.fromFile.
        File png = new File(a.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the activity the dialog item started for result, with the PNG as data.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, result,
                new Intent().setData(Uri.fromFile(png)));
        // Waits until the callback got null or a non-empty array.
        waitFor(() -> got.get() == null || got.get().length > 0);
        return got;
    }

    @Test
    public void fileChooserOutcomes() throws Exception {
        // The page gets a FileProvider content Uri of a converted JPEG under Download, not the
        // picked PNG's file Uri.
        String converted = "content://com.evdatec.yjonlinecourse.fileProvider/download/convertupload.jpg";
        assertEquals(converted, choose(0, Activity.RESULT_OK).get()[0].toString());
        File jpg = new File(Environment.getExternalStorageDirectory(), "Download/convertupload.jpg");
        byte[] b = Files.readAllBytes(jpg.toPath());
        assertEquals(0xFFD8, (b[0] & 0xFF) << 8 | b[1] & 0xFF); // JPEG
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // inJustDecodeBounds fills only outWidth and outHeight, decoding no pixels.
        BitmapFactory.decodeFile(jpg.getPath(), o);
        int w = a.getResources().getDisplayMetrics().widthPixels; // the 800x400 pick scaled to the screen
        // The 2:1 ratio is kept: a screen width of 320 would expect "320x160".
        assertEquals(w + "x" + w / 2, o.outWidth + "x" + o.outHeight);
        assertEquals(converted, choose(2, Activity.RESULT_OK).get()[0].toString());
        // A cancelled result passes null to the page.
        assertNull(choose(0, Activity.RESULT_CANCELED).get());
        // Dismissing the dialog without a pick also passes null; the result argument is unused.
        assertNull(choose(-1, 0).get());
    }
}
