// Stands in for a device's host: the start's launcher runs the app under Robolectric (a JUnit run of
// the nested class) outside the test suite. It starts the course platform stand-in on this machine,
// points the app's platform address at it, opens the launcher activity and prints the texts it shows.
package stubs.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdatec.yjonlinecourse.activity.LoginActivity;
import com.evdatec.yjonlinecourse.utils.Constant;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.platform.PlatformServer;

public class StartApp {
    public static void main(String[] args) {
        // Robolectric leaves threads running: end the JVM here
        System.exit(JUnitCore.runClasses(Host.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void start() throws Exception {
            PlatformServer server = PlatformServer.start(0);
            Constant.platformUrl = server.baseUrl() + "/";
            System.out.println("platform: " + Constant.platformUrl);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + login.getClass().getSimpleName());
            print(login.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
            server.stop();
        }

        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
                if (text != null && text.length() > 0) {
                    System.out.println(text);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
