/*
 * Passes the calls file path to the test as a system property, because JUnit builds Run itself and
 * gives it no arguments. Start.main prints each failure trace and exits 0 on success and 1
 * otherwise.
 */
package cn.com.seldara.customer2;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: boots the app under Robolectric with the host's activity and runs the JS calls of the
 * file named on the command line, one a line: feature, action, JSON array of arguments.
 */
public class Start {

    public static void main(String[] args) {
        // args[0] must be present; it is read again inside run().
        System.setProperty("calls", args[0]);
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            Host host = new Host(System.out);
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // At most three parts, so a JSON array with spaces stays whole; a line needs at
                // least feature and action, and a missing array becomes [].
                String[] call = line.split("\\s+", 3);
                System.out.println("call " + line);
                host.call(call[0], call[1], call.length > 2 ? call[2] : "[]");
            }
            // Callbacks that background threads post reach the main thread a little later.
            Thread.sleep(1000);
            host.pump();
        }
    }
}
