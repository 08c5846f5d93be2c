package com.dorrevex.printerzips.scratch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.host.HostShadowActivity;
import standin.host.Phone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostShadowActivity.class, qualifiers = "w540dp-h960dp-mdpi")
public class PrintScratchTest {
    @Test
    public void explore() throws Exception {
        if (System.getProperty("print.scratch") == null) return;
        Phone phone = Phone.boot();
        System.out.println("BOOT:\n" + phone.output());
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(System.getProperty("print.scratch")))) {
            if (line.trim().isEmpty()) continue;
            System.out.println("> " + line);
            try {
                System.out.println(phone.exec(line));
            } catch (Throwable e) {
                System.out.println("ERR " + e);
                e.printStackTrace(System.out);
                System.out.println(phone.output());
            }
        }
    }
}
