/*
 * JUnit tests that drive the login, local-account, find-password and profile screens. They check
 * the effect on SPUser, Constant, UserInfo and on the requests the server records. Each flow uses
 * the shared helpers (logIn, next, type, click, waitFor, text, home) and the STUDENT, PASSWORD and
 * STUDENT_TEL fixtures. waitFor is used wherever a screen waits on a network reply. Request counts
 * from requests() show whether a screen reached the server or rejected the input on the device.
 */
package com.evdatec.yjonlinecourse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.bean.UserInfo;
import com.evdatec.yjonlinecourse.data.SPUser;
import com.evdatec.yjonlinecourse.testutil.PlatformTest;
import com.evdatec.yjonlinecourse.utils.Constant;
import com.evdatec.yjonlinecourse.view.ClickGap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, local account, find password, profile — against the platform stand-in. */
public class AccountTest extends PlatformTest {

    /**
     * Counts recorded requests exactly equal to a method-and-path string such as "POST
     * /api/user/login".
     */
    private long requests(String req) {
        return server.requests().stream().filter(req::equals).count();
    }


    @Test
    public void studentLogsInToHome() {
        LoginActivity a = logIn(STUDENT, PASSWORD);
        next(a, SkyMainActivity.class);
        assertTrue(a.isFinishing());
        assertEquals(STUDENT, SPUser.getSpUserAccount(a));
        assertEquals(PASSWORD, SPUser.getSpUserPwd(a));
        // The user id reaches both the saved preferences and the static Constant.userID.
        assertEquals("10001", SPUser.getUserId(a));
        assertEquals("10001", Constant.userID);
        assertEquals(STUDENT, UserInfo.getUserInfo().getUsername());
        assertFalse(Constant.TOKEN.isEmpty());
    }

    @Test
    public void savedAccountLogsInAtNextStart() {
        logIn(STUDENT, PASSWORD);
        // Clears the in-memory user and token but keeps the saved account and password, so the
        // next start can log in only from what was saved.
        UserInfo.setUserInfo(new UserInfo());
        Constant.TOKEN = "";
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        next(again, SkyMainActivity.class);
        assertEquals(STUDENT, UserInfo.getUserInfo().getUsername());
        // Two login posts: the explicit login and the automatic one at the second start.
        assertEquals(2, requests("POST /api/user/login"));
    }

    @Test
    public void localAccountLogsInFromSettingFile() throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "MobileStudyClient/.System/setting.xml");
        f.getParentFile().mkdirs();
        Base64.Encoder b64 = Base64.getEncoder();
        // Writes the local setting file. ip is the server's host and port without the scheme;
        // usercode and pwd are Base64 of the UTF-8 text.
        Files.write(f.toPath(), ("<setting><ip>" + server.baseUrl().substring("http://".length()) + "</ip><usercode>"
                + b64.encodeToString("S1001".getBytes(StandardCharsets.UTF_8)) + "</usercode><pwd>"
                + b64.encodeToString(PASSWORD.getBytes(StandardCharsets.UTF_8)) + "</pwd></setting>").getBytes(StandardCharsets.UTF_8));
        Constant.LoinWithLocalAccount = true;
        // Set to a different platform URL first, so the assertion below shows the app replaced it
        // with the file's ip.
        Constant.platformUrl = "http://www.course-site.example:15980/";
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        next(a, SkyMainActivity.class);
        // The file's ip comes back with the server's scheme and a trailing slash.
        assertEquals(server.baseUrl() + "/", Constant.platformUrl);
        // The saved account is the file's usercode, while the username returned by the server is
        // STUDENT.
        assertEquals("S1001", SPUser.getSpUserAccount(a));
        assertEquals(STUDENT, UserInfo.getUserInfo().getUsername());
    }

    /** Sends a code to the student's phone and checks it, which opens the new-password step. */
    private void passCodeStep(FindPwdActivity f) {
        type(f, R.id.login_phone_edt, STUDENT_TEL);
        click(f.findViewById(R.id.findpwd_sendcode_tv));
        // Sending is asynchronous, so the code is read only after the server has recorded one for
        // the phone.
        waitFor(() -> server.smsCode(STUDENT_TEL) != null);
        type(f, R.id.login_code_edt, server.smsCode(STUDENT_TEL));
        click(f.findViewById(R.id.findpwd_findok_tv));
        waitFor(() -> f.findViewById(R.id.findpwd_pwd_cly).getVisibility() == View.VISIBLE);
    }

    @Test
    public void findPasswordSetsNewPasswordOnPlatform() {
        ActivityController<FindPwdActivity> c = Robolectric.buildActivity(FindPwdActivity.class).setup();
        FindPwdActivity f = c.get();
        TextView send = f.findViewById(R.id.findpwd_sendcode_tv);
        type(f, R.id.login_phone_edt, STUDENT_TEL);
        assertTrue(send.isEnabled());
        ClickGap.resetClickTime();
        send.performClick();
        // Right after sending, the button shows the wait text formatted with 60 and is disabled.
        assertEquals(String.format(f.getString(R.string.edu_codewait), "60"), send.getText().toString());
        assertFalse(send.isEnabled());
        waitFor(() -> f.getString(R.string.edu_codetips).equals(text(f, R.id.findpwd_codetip_tv)));
        type(f, R.id.login_code_edt, server.smsCode(STUDENT_TEL));
        click(f.findViewById(R.id.findpwd_findok_tv));
        waitFor(() -> f.findViewById(R.id.findpwd_pwd_cly).getVisibility() == View.VISIBLE);
        type(f, R.id.login_newpwd_edt, "new456");
        type(f, R.id.login_againpwd_edt, "new456");
        click(f.findViewById(R.id.findpwd_changeok_tv));
        next(f, LoginActivity.class);
        assertTrue(f.isFinishing());
        // Ends the find-password activity's lifecycle before logging in again.
        c.pause().stop().destroy();
        // The old password is now rejected, shown by the error text, and the new one reaches home.
        assertEquals(View.VISIBLE, logIn(STUDENT, PASSWORD).findViewById(R.id.login_errortv).getVisibility());
        next(logIn(STUDENT, "new456"), SkyMainActivity.class);
    }

    @Test
    public void profileKeepsPreloadAndLogsOut() {
        SkyMainActivity home = home();
        click(home.findViewById(R.id.skymain_role_ll));
        SelfInfoActivity p = next(home, SelfInfoActivity.class);
        assertEquals(STUDENT, text(p, R.id.self_rolename_tv));
        // Preload starts closed and one tap opens it. A second SelfInfoActivity also showing it
        // open proves the choice is stored, not held in the first instance.
        assertEquals(p.getString(R.string.edu_preloadclose), text(p, R.id.self_preload_tv));
        click(p.findViewById(R.id.self_preload_ll));
        assertEquals(p.getString(R.string.edu_preloadopen), text(p, R.id.self_preload_tv));
        SelfInfoActivity p2 = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();
        assertEquals(p.getString(R.string.edu_preloadopen), text(p2, R.id.self_preload_tv));

        click(p2.findViewById(R.id.self_exit_ll));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_tv));
        // Logging out clears the saved password and the token. The LoginActivity it starts carries
        // exit=true, has its start overlay gone and its login button enabled.
        assertEquals("", SPUser.getSpUserPwd(p2));
        assertEquals("", Constant.TOKEN);
        LoginActivity login = next(p2, LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("exit", false));
        assertEquals(View.GONE, login.findViewById(R.id.login_start_ll).getVisibility());
        assertTrue(login.findViewById(R.id.login_login_tv).isEnabled());
    }

    @Test
    public void loginAnswers() {
        // Empty fields show the error text without sending any login request.
        LoginActivity a = logIn("", "");
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_errortv).getVisibility());
        assertEquals(0, requests("POST /api/user/login"));

        // This account gets a toast and no next screen.
        a = logIn("wanglaoshi", PASSWORD);
        assertEquals("请用学生帐号登录！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // A wrong password and an unknown account both show the error text and stay on the login
        // screen.
        for (String[] wrong : new String[][]{{STUDENT, "abc124"}, {"nobody", PASSWORD}}) {
            a = logIn(wrong[0], wrong[1]);
            assertEquals(View.VISIBLE, a.findViewById(R.id.login_errortv).getVisibility());
            assertNull(shadowOf(a).getNextStartedActivity());
        }

        // This account gets the removed-account notice dialog.
        a = logIn("zhaolei", PASSWORD);
        Dialog removed = ShadowDialog.getLatestDialog();
        assertTrue(removed.isShowing());
        assertEquals(a.getString(R.string.edu_removednotice), ((TextView) removed.findViewById(R.id.dialog_noticeontent_tv)).getText().toString());

        a = logIn("qianfeng", PASSWORD);
        assertEquals(a.getString(R.string.edu_errorcenter), ShadowToast.getTextOfLatestToast());

        logIn("sunli", PASSWORD);
        assertEquals("帐号已停用，请联系管理员", ShadowToast.getTextOfLatestToast());

        // Points the platform URL away from the server, so this login fails with the network
        // toast, saves no account and is not recorded.
        Constant.platformUrl = "http://127.0.0.1:1/";
        a = logIn(STUDENT, PASSWORD);
        assertEquals(a.getString(R.string.errornetwork), ShadowToast.getTextOfLatestToast());
        assertEquals("", SPUser.getSpUserAccount(a));
        // Six recorded posts: the refused account, the two wrong pairs and the three accounts
        // after them. The empty login sent none, and the last login never reached the server.
        assertEquals(6, requests("POST /api/user/login"));
    }

    @Test
    public void codeCheckAnswers() {
        ActivityController<FindPwdActivity> c = Robolectric.buildActivity(FindPwdActivity.class).setup();
        FindPwdActivity f = c.get();
        // A five-digit number leaves the send button disabled. Checking before any code was sent
        // shows the no-send tip.
        type(f, R.id.login_phone_edt, "12345");
        assertFalse(f.findViewById(R.id.findpwd_sendcode_tv).isEnabled());
        click(f.findViewById(R.id.findpwd_findok_tv));
        assertEquals(f.getString(R.string.edu_nosendphone), text(f, R.id.findpwd_codetip_tv));

        // An unknown phone number gets the error toast, and the send button comes back enabled.
        type(f, R.id.login_phone_edt, "13800000000");
        click(f.findViewById(R.id.findpwd_sendcode_tv));
        waitFor(() -> f.getString(R.string.edu_errorphone).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(f.findViewById(R.id.findpwd_sendcode_tv).isEnabled());

        type(f, R.id.login_phone_edt, STUDENT_TEL);
        click(f.findViewById(R.id.findpwd_sendcode_tv));
        waitFor(() -> f.getString(R.string.edu_codetips).equals(text(f, R.id.findpwd_codetip_tv)));
        // Checking with the code field empty gives the empty-code tip.
        click(f.findViewById(R.id.findpwd_findok_tv));
        assertEquals(f.getString(R.string.edu_codenull), text(f, R.id.findpwd_codetip_tv));

        String code = server.smsCode(STUDENT_TEL);
        // Keeps the first five characters and raises the sixth digit by one modulo 10, so the
        // typed code is always wrong: a last digit of 9 becomes 0.
        type(f, R.id.login_code_edt, code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
        click(f.findViewById(R.id.findpwd_findok_tv));
        waitFor(() -> f.getString(R.string.edu_codeerror).equals(text(f, R.id.findpwd_codetip_tv)));

        // A negative code life makes the right code count as expired.
        server.codeLifeMs = -1;
        type(f, R.id.login_code_edt, code);
        click(f.findViewById(R.id.findpwd_findok_tv));
        waitFor(() -> f.getString(R.string.edu_codeexpired).equals(text(f, R.id.findpwd_codetip_tv)));

        // With a normal life, the same code, still in the field, passes.
        server.codeLifeMs = 60000;
        click(f.findViewById(R.id.findpwd_findok_tv));
        waitFor(() -> f.findViewById(R.id.findpwd_pwd_cly).getVisibility() == View.VISIBLE);
        c.pause().stop().destroy();
    }

    @Test
    public void newPasswordRules() {
        ActivityController<FindPwdActivity> c = Robolectric.buildActivity(FindPwdActivity.class).setup();
        FindPwdActivity f = c.get();
        passCodeStep(f);
        String format = f.getString(R.string.edu_pwdtip), again = f.getString(R.string.edu_againerror);
        // Four characters, letters only, digits only, thirteen characters and an underscore all
        // get the format tip. An empty or different repeat gets the repeat tip.
        String[][] cases = {{"ab12", "ab12", format}, {"abcdefgh", "abcdefgh", format}, {"12345678", "12345678", format},
                {"abc1234567890", "abc1234567890", format}, {"abc_123", "abc_123", format}, {"abc123", "", again}, {"abc123", "abc124", again}};
        for (String[] k : cases) {
            type(f, R.id.login_newpwd_edt, k[0]);
            type(f, R.id.login_againpwd_edt, k[1]);
            click(f.findViewById(R.id.findpwd_changeok_tv));
            // The assertion message names the failing pair.
            assertEquals(k[0] + "/" + k[1], k[2], text(f, R.id.findpwd_againpwdtip_tv));
            assertEquals(View.VISIBLE, f.findViewById(R.id.findpwd_againpwdtip_tv).getVisibility());
        }
        // No case reaches the server and no screen starts.
        assertEquals(0, requests("POST /api/user/resetpwd"));
        assertNull(shadowOf(f).getNextStartedActivity());
        c.pause().stop().destroy();
    }
}
