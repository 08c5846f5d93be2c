package com.dorrevex.printerzips.shell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.host.HostShadowActivity;
import standin.host.Phone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostShadowActivity.class)
public class ShellProbeTest {
    @Test
    public void probe() {
        Phone phone = Phone.boot();
        System.out.println(phone.output());
        for (String l : new String[]{"screen", "wait 5100", "screen", "tap btnAgree", "tap radioButton", "tap btnAgree", "screen", "tap overlay_Linearlayout", "screen"}) {
            System.out.println("> " + l);
            System.out.println(phone.exec(l));
        }
    }
}
