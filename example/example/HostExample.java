package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: boots Robolectric, lays out the device through {@link Host}, then reads standard
 * input, one call a line ("method {json}" or "result ok|canceled [data uri] [ringtone=uri]"), and
 * prints each reply and each started activity.
 */
public final class HostExample {
    private HostExample() {}

    public static void main(String[] args) {
        // Runs Session through JUnit so that Robolectric's runner builds the sandbox around it.
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Exits with 1 when the session failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs inside Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    public static final class Session {
        @Test
        public void run() throws Exception {
            Host host = new Host();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // Reads until the end of input.
            for (String line; (line = in.readLine()) != null; ) {
                try {
                    host.handle(line).forEach(System.out::println);
                } catch (Exception e) {
                    // A bad line is reported and reading goes on.
                    System.out.println("bad line: " + e.getMessage());
                }
            }
            // Flushed so no line is lost to System.exit.
            System.out.flush();
            // Ends here, before the sandbox's teardown logs the device's open databases.
            System.exit(0);
        }
    }
}
