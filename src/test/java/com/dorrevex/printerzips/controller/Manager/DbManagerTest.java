/*
 * Runs StickerDbManager and FrameDbManager against the Robolectric application's Database, with
 * empty sticker and frame tables before each test. Each test adds a catalogue and records a
 * downloaded file for one or both items. It then adds a second catalogue that renames one item and
 * deletes by the list of ids still listed. Finally it checks the names, the row counts and which
 * files remain. Reads with true return every event. As the assertions show, reads with false
 * return only events holding an item with a recorded path.
 */
package com.dorrevex.printerzips.controller.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrevex.printerzips.controller.GetterSetter.ModelFrame;
import com.dorrevex.printerzips.controller.GetterSetter.ModelFrameEvents;
import com.dorrevex.printerzips.controller.GetterSetter.ModelSticker;
import com.dorrevex.printerzips.controller.GetterSetter.ModelStickerEvents;
import com.dorrevex.printerzips.controller.database.Database;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The catalogue rules: upsert by id, delete what the server no longer lists (with its file). */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    @Before
    public void emptyTables() {
        // Called before every test so that getInstance has a database bound to the test
        // application.
        Database.initializeInstance(RuntimeEnvironment.getApplication());
        Database database = Database.getInstance();
        database.openDatabase().delete(Database.TABLE_NAME_DYNAMIC_STICKER, null, null);
        database.openDatabase().delete(Database.TABLE_NAME_DYNAMIC_FRAME, null, null);
        // One closeDatabase per openDatabase above, keeping opens and closes paired.
        database.closeDatabase();
        database.closeDatabase();
    }

    @Test
    public void stickersAreUpdatedByIdAndUnlistedOnesDeletedWithTheirFiles() throws Exception {
        StickerDbManager manager = new StickerDbManager();
        // Event Birthday holds stickers 11 and 12, and only 12 gets a file path. So the read with
        // false finds one event.
        manager.addStickerItems(List.of(stickerEvent("Birthday", sticker(11, "Cake"), sticker(12, "Balloon"))));
        File balloon = downloaded("12.png");
        manager.updateStickerItem(balloon.getPath(), 12);
        assertEquals(1, manager.getStickersData(false).size());

        // The new catalogue lists only 11, renamed and under event Party. Deleting with the list
        // holding "11" keeps 11 and must remove 12 together with its file on disk.
        manager.addStickerItems(List.of(stickerEvent("Party", sticker(11, "Big cake"))));
        manager.deleteStickersData(new ArrayList<>(List.of("11")));

        ArrayList<ModelStickerEvents> events = manager.getStickersData(true);
        assertEquals(1, events.size());
        assertEquals("Party", events.get(0).getName());
        assertEquals(1, events.get(0).getStickers().size());
        assertEquals("Big cake", events.get(0).getStickers().get(0).getName());
        assertFalse(balloon.exists());
        // With its row gone, 12's path reads back as an empty string rather than null.
        assertEquals("", manager.getImageFilePathByStickerId(12));
        // No sticker has a path left, so the read with false is empty.
        assertTrue(manager.getStickersData(false).isEmpty());
    }

    @Test
    public void framesAreUpdatedByIdAndUnlistedOnesDeletedWithTheirFiles() throws Exception {
        FrameDbManager manager = new FrameDbManager();
        manager.addFrameItems(List.of(frameEvent("Classic", frame(101, "White"), frame(102, "Black"))));
        File black = downloaded("102.png");
        manager.updateFrameItem(black.getPath(), 102);
        // Unlike the sticker test, both frames get files, so the kept frame's file can be checked
        // after the delete.
        manager.updateFrameItem(downloaded("101.png").getPath(), 101);

        manager.addFrameItems(List.of(frameEvent("Classic", frame(101, "Snow"))));
        manager.deleteFramesData(new ArrayList<>(List.of("101")));

        ArrayList<ModelFrameEvents> events = manager.getAllFrames(true);
        assertEquals(1, events.get(0).getFrames().size());
        assertEquals("Snow", events.get(0).getFrames().get(0).getName());
        assertFalse(black.exists());
        // Frame 101 keeps its file through the rename and the delete; only the unlisted 102 loses
        // its file.
        assertTrue(new File(manager.getImageFilePathByStickerId(101)).exists());
        // Clearing the path leaves the row. The read with false then drops the only event, because
        // no frame has a path.
        manager.setImagePathEmpty(101);
        assertEquals("", manager.getImageFilePathByStickerId(101));
        // a cleared path is no download
        assertTrue(manager.getAllFrames(false).isEmpty());
    }

    private static File downloaded(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // createNewFile returns false when the file is left over from an earlier test, and exists
        // covers that case.
        assertTrue(file.createNewFile() || file.exists());
        return file;
    }

    private static ModelSticker sticker(int id, String name) {
        ModelSticker sticker = new ModelSticker();
        sticker.setId(id);
        sticker.setEvent_id(1);
        sticker.setName(name);
        sticker.setImage("http://127.0.0.1/" + id + ".png");
        sticker.setIs_active(1);
        return sticker;
    }

    private static ModelStickerEvents stickerEvent(String name, ModelSticker... stickers) {
        ModelStickerEvents event = new ModelStickerEvents();
        event.setName(name);
        event.setStickers(new ArrayList<>(Arrays.asList(stickers)));
        return event;
    }

    private static ModelFrame frame(int id, String name) {
        ModelFrame frame = new ModelFrame();
        frame.setId(id);
        frame.setEvent_id(1);
        frame.setName(name);
        frame.setImage("http://127.0.0.1/" + id + ".png");
        frame.setIs_active(1);
        return frame;
    }

    private static ModelFrameEvents frameEvent(String name, ModelFrame... frames) {
        ModelFrameEvents event = new ModelFrameEvents();
        event.setName(name);
        event.setFrames(new ArrayList<>(Arrays.asList(frames)));
        return event;
    }
}
