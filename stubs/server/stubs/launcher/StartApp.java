// Stands in for a device's host: the start's launcher runs the app under Robolectric (a JUnit run of
// the nested class) outside the test suite. Placeholder until the app's first screen is wired in.
package stubs.launcher;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

public class StartApp {
    public static void main(String[] args) {
        // Robolectric leaves threads running: end the JVM here
        System.exit(JUnitCore.runClasses(Host.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void start() {
            System.out.println("started");
        }
    }
}
