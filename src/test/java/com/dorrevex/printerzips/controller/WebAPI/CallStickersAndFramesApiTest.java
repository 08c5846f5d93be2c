/*
 * Drives the whole app through a scripted Phone, then reads the catalogue back from
 * StickerDbManager and FrameDbManager. Phone's run commands tap views, pick list items, wait,
 * grant permission and copy or remove files on the server. One test opens the photo editor twice,
 * changing the server's sticker and frame files in between. It checks that the tables follow the
 * server and that a removed frame loses its downloaded file. The other test checks that the home
 * screen's event message shows once per event id across restarts.
 */
package com.dorrevex.printerzips.controller.WebAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrevex.printerzips.controller.GetterSetter.ModelFrame;
import com.dorrevex.printerzips.controller.GetterSetter.ModelFrameEvents;
import com.dorrevex.printerzips.controller.GetterSetter.ModelSticker;
import com.dorrevex.printerzips.controller.GetterSetter.ModelStickerEvents;
import com.dorrevex.printerzips.controller.Manager.FrameDbManager;
import com.dorrevex.printerzips.controller.Manager.StickerDbManager;
import com.dorrevex.printerzips.view.activity.DemoEditPhotoActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.host.Phone;

/** The server's catalogues and event message, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CallStickersAndFramesApiTest {
    private static final String EVENT = "New holiday stickers are here.";
    private Phone phone;

    /** From the app's first start to home, storage allowed. */
    private void bootToHome(String... before) {
        // A fresh Phone per call. The before commands run ahead of the startup taps, so photo and
        // server setup is in place before the app's first requests.
        phone = Phone.boot();
        phone.run(before);
        // The first-run path to home: the taps through the opening screens, then allow for storage
        // and a wait for the home screen to load.
        phone.run("wait 6000", "tap radioButton", "tap btnAgree", "tap overlay_Linearlayout", "tap btn_skip",
                "tap button1", "allow", "wait 3000");
    }

    /** A later start, straight to home. */
    private void restart(String... before) {
        phone = Phone.boot();
        phone.run(before);
        // A later start skips the first-run taps and only waits.
        phone.run("wait 6000", "wait 3000");
    }

    @Test
    public void openingTheEditorFetchesBothCataloguesAndTheNextFetchFollowsTheServer() throws Exception {
        // The event file is removed, so no event message covers the home screen during the taps
        // that follow.
        bootToHome("photo " + new File("src/test/resources/sync/photo.png").getAbsolutePath(), "server rm event/1.txt");
        phone.run("tap relative_overlay", "item recyclerViewMainGalley 1", "tap linearlayout_edit_photo", "wait 3000");
        assertTrue(phone.current() instanceof DemoEditPhotoActivity);
        assertEquals("Holidays[21 Star, 22 Tree] Birthday[11 Cake, 12 Balloon, 13 Gift]", stickers());
        assertEquals("Party[201 Confetti] Classic[101 White, 102 Black]", frames());
        // Downloads frame 201 so that its file can be checked after the server drops it.
        phone.run("tap frameOptionLinearLayout", "tap rlDownload", "wait 2000");
        File confetti = new File(new FrameDbManager().getImageFilePathByStickerId(201));
        assertTrue(confetti.exists());
        long fetchThreads = volleyThreads();

        // Between visits the server drops sticker 12 and adds 14 as a copy of 13. It also drops
        // frame 201, the only frame of Party, and renames 102 by copying then removing. Going back
        // and reopening the editor triggers the second fetch.
        phone.run("server rm stickers/1_Birthday/12_Balloon.png", "server cp stickers/1_Birthday/13_Gift.png stickers/1_Birthday/14_Bow.png",
                "server rm frames/2_Party/201_Confetti.png", "server cp frames/1_Classic/102_Black.png frames/1_Classic/102_Night.png",
                "server rm frames/1_Classic/102_Black.png", "back", "tap linearlayout_edit_photo", "wait 3000");
        assertEquals("Holidays[21 Star, 22 Tree] Birthday[11 Cake, 13 Gift, 14 Bow]", stickers());
        // Party is gone with its last frame, and 102 keeps its id under the new name.
        assertEquals("Classic[101 White, 102 Night]", frames());
        assertFalse(confetti.exists());
        // the second fetch reuses the first one's request threads
        assertEquals(fetchThreads, volleyThreads());
    }

    private static long volleyThreads() {
        // Counts live threads whose class lies in the com.android.volley package. An unchanged
        // count after the second fetch means no new request threads were started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    @Test
    public void theEventMessageShowsOncePerEventId() {
        bootToHome();
        assertTrue(phone.screen().contains(EVENT));
        phone.run("tap btn_ok");
        // btn_ok dismisses the message.
        assertFalse(phone.screen().contains(EVENT));

        // the next start: the same event stays away
        restart();
        // With the server's event files unchanged, the message stays hidden, so the seen event id
        // is remembered across starts.
        assertFalse(phone.screen().contains(EVENT));

        // a start after the server got a new event
        restart("server cp event/1.txt event/2.txt", "server cp event/1.png event/2.png");
        assertTrue(phone.screen().contains(EVENT));
    }

    /**
     * Renders each event as its name followed by the list's own text of id and name, for example
     * Party[201 Confetti]. Events are joined by spaces in the order getStickersData(true) returns
     * them.
     */
    private static String stickers() throws Exception {
        List<String> events = new ArrayList<>();
        for (ModelStickerEvents event : new StickerDbManager().getStickersData(true)) {
            List<String> items = new ArrayList<>();
            for (ModelSticker sticker : event.getStickers()) {
                items.add(sticker.getId() + " " + sticker.getName());
            }
            events.add(event.getName() + items);
        }
        return String.join(" ", events);
    }

    private static String frames() throws Exception {
        List<String> events = new ArrayList<>();
        for (ModelFrameEvents event : new FrameDbManager().getAllFrames(true)) {
            List<String> items = new ArrayList<>();
            for (ModelFrame frame : event.getFrames()) {
                items.add(frame.getId() + " " + frame.getName());
            }
            events.add(event.getName() + items);
        }
        return String.join(" ", events);
    }
}
