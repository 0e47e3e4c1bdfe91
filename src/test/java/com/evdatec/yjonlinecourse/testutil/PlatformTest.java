package com.evdatec.yjonlinecourse.testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.activity.LoginActivity;
import com.evdatec.yjonlinecourse.activity.SkyMainActivity;
import com.evdatec.yjonlinecourse.bean.UserInfo;
import com.evdatec.yjonlinecourse.network.HttpUrls;
import com.evdatec.yjonlinecourse.utils.Constant;
import com.evdatec.yjonlinecourse.view.ClickGap;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.platform.PlatformServer;

/**
 * Base of the tests against the platform stand-in: a fresh PlatformServer (seed platform-seed.json) for each
 * test, the app pointed at it, the app's static login state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTest {
    /** The seed's student (category 3, grade 7, acl without coach_tea and quality_course_tea). */
    public static final String STUDENT = "liming", PASSWORD = "abc123", STUDENT_TEL = "13800138001";

    protected PlatformServer server;

    @Before
    public void startPlatform() throws Exception {
        server = PlatformServer.start(0);
        Constant.platformUrl = server.baseUrl() + "/";
        Constant.TOKEN = Constant.USERNAME = Constant.userID = Constant.WHITE_TOKEN = "";
        Constant.LoinWithLocalAccount = Constant.LoginToLive = Constant.isPad = false;
        UserInfo.setUserInfo(new UserInfo());
        HttpUrls.initUrls(Constant.platformUrl);
        ClickGap.resetClickTime();
    }

    @After
    public void stopPlatform() {
        server.stop();
    }

    /** Runs the main looper, with short sleeps for OkHttp's threads, until cond holds (fails after 5 s). */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting (for the answer or the next activity)");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A tap that ClickGap lets through. */
    public static void click(View v) {
        ClickGap.resetClickTime();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Starts LoginActivity, types the account, taps log-in and waits for the platform's answer. */
    public static LoginActivity logIn(String user, String pwd) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.login_useredt, user);
        type(a, R.id.login_pwdedt, pwd);
        View login = a.findViewById(R.id.login_login_tv);
        click(login);
        waitFor(login::isEnabled);
        return a;
    }

    /** Logs the seed's student in through LoginActivity and opens the home screen it starts. */
    public static SkyMainActivity home() {
        return next(logIn(STUDENT, PASSWORD), SkyMainActivity.class);
    }

    /** Waits until `from` has started an activity of class cls (permission requests skipped), then builds that one. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(from).peekNextStartedActivity()) != null && i.getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
            }
            return i != null && cls.getName().equals(i.getComponent().getClassName());
        });
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
    }
}
