// Host (phone driver): the start. Runs the app in Robolectric from its launcher and carries out a script of
// user actions, one per line, from the file named by -Dhost.script (or stdin), printing what each step
// shows. Run by stubs/host/start; its name keeps surefire from taking it for a test.
package standin.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi") // a phone's screen, as the print tests have it
public class HostMain {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(HostMain.class);
        for (Failure f : result.getFailures()) {
            System.out.println("crash: " + f.getTrace());
        }
        // the test ran in Robolectric's class loader: a failed line is told through a system property
        System.exit(result.wasSuccessful() && System.getProperty("host.failed") == null ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String file = System.getProperty("host.script");
        BufferedReader in = file == null || file.isEmpty()
                ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8);
        Phone phone = Phone.boot();
        System.out.print(phone.output());
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                System.out.print(phone.exec(line));
            } catch (Phone.ScriptError e) {
                System.out.print(phone.output());
                System.out.println("error: " + e.getMessage());
                System.setProperty("host.failed", "true");
            }
            System.out.flush();
        }
    }
}
