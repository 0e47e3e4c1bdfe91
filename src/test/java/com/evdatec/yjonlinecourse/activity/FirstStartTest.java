/*
 * Robolectric tests for the first launch, the statement links and the YJT page, each built
 * directly from activity controllers. On the login screen's first start, a licence dialog appears.
 * Its two links start SkyBrowserActivity, and its OK button stores the agreement and asks for
 * permissions. A later start in the same test must not show the dialog again. checkStatementPage
 * follows a link's intent into the browser page it starts, then checks that page's title and
 * loaded URL.
 */
package com.evdatec.yjonlinecourse.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.bean.UserInfo;
import com.evdatec.yjonlinecourse.utils.Constant;
import com.evdatec.yjonlinecourse.view.ClickGap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The first start (licence dialog, start overlay, version), the statement links of
 * the licence dialog, the login screen and the profile, the YJT page.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    /**
     * The privacy statement page that every privacy link must open.
     */
    private static final String PRIVACY = "http://www.course-site.example:15980/statement/secret.html";
    /**
     * The personal-information rules page that the other links must open.
     */
    private static final String PERSONAL = "http://www.course-site.example:15980/statement/user.html";

    /**
     * Static state in Constant and UserInfo can carry over from earlier tests in the same run, so
     * each test starts with the local-account flag off and no user.
     */
    @Before
    public void phoneBuildWithoutUser() {
        Constant.LoinWithLocalAccount = false;
        UserInfo.setUserInfo(null);
    }

    @Test
    public void licenceIsAskedOnceThenPermissions() {
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = first.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yszcs_tv).performClick();
        assertEquals(PRIVACY, shadowOf(login).getNextStartedActivity().getStringExtra("weburl"));
        dialog.findViewById(R.id.yhxys_tv).performClick();
        assertEquals(PERSONAL, shadowOf(login).getNextStartedActivity().getStringExtra("weburl"));

        dialog.findViewById(R.id.ok_tv).performClick();
        assertFalse(dialog.isShowing());
        // OK stores agreement_key in the myAgreement preferences, which the second start at the
        // end of this test relies on.
        assertTrue(login.getSharedPreferences("myAgreement", Context.MODE_PRIVATE).getBoolean("agreement_key", false));
        // Order matters here: assertArrayEquals compares the four permissions position by
        // position.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                shadowOf(login).getLastRequestedPermission().requestedPermissions);
        assertEquals("v1.0.9", ((TextView) login.findViewById(R.id.self_version_tv)).getText().toString());
        View overlay = login.findViewById(R.id.login_start_ll);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Advances the main looper by 800 ms of virtual time, after which the start overlay must
        // be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.GONE, overlay.getVisibility());
        first.pause().stop().destroy();

        // Counts shown dialogs before a second start; an equal count afterward means the licence
        // dialog was not shown again.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void loginLinksOpenStatementPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        checkStatementPage(login, R.id.login_yszc_tv, PRIVACY, "隐私政策");
        checkStatementPage(login, R.id.login_yhxy_tv, PERSONAL, "个人信息保护规则");
    }

    @Test
    public void profileLinksOpenStatementPages() {
        SelfInfoActivity profile = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();
        checkStatementPage(profile, R.id.self_yszc_ll, PRIVACY, "隐私政策");
        checkStatementPage(profile, R.id.self_personal_ll, PERSONAL, "个人信息保护规则");
    }

    private static void checkStatementPage(Activity from, int linkId, String url, String title) {
        ClickGap.resetClickTime();
        from.findViewById(linkId).performClick();
        // The link must start SkyBrowserActivity with the URL in the weburl extra and the title in
        // the title extra.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SkyBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("weburl"));
        assertEquals(title, intent.getStringExtra("title"));

        // Builds the browser from that same intent, so the title view and the WebView's last
        // loaded URL show that both extras were read.
        SkyBrowserActivity page = Robolectric.buildActivity(SkyBrowserActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) page.findViewById(R.id.browser_titletv)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.browser_privacywv)).getLastLoadedUrl());
    }

    @Test
    public void yjtTileOpensFullScreenPageAndBackClosesIt() {
        SkyMainActivity home = Robolectric.buildActivity(SkyMainActivity.class).setup().get();
        ClickGap.resetClickTime();
        home.findViewById(R.id.skymain_yjt_ll).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(YJTActivity.class.getName(), intent.getComponent().getClassName());

        YJTActivity yjt = Robolectric.buildActivity(YJTActivity.class, intent).setup().get();
        // Full screen is checked as the FLAG_FULLSCREEN bit in the window's attributes.
        assertTrue((yjt.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Back must finish the page.
        yjt.onBackPressed();
        assertTrue(yjt.isFinishing());
    }
}
