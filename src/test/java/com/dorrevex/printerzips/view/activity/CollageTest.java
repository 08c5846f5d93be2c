/*
 * Drives collage creation from a gallery seeded with four single-colour photos. Tests enter either
 * from the red photo's detail screen or from multi-select, and they check state held on the
 * activities themselves. PhotoboothGallaryActivity's imageList holds the grid's photos, and
 * positionList holds the grid index chosen for each slot. The helpers turn paths into colour names
 * by dropping the folder and .png, so a slot list reads as colour names in slot order. The tests
 * then go on to PhotoboothEditActivity for the composed bitmap, to SelectPrintAreaActivity for
 * printing, and to the media store for saving.
 */
package com.dorrevex.printerzips.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.view.fragment.PhotoboothFragment;
import com.dorrevex.printerzips.view.fragment.PhotoboothFragment3;
import com.dorrevex.printerzips.view.fragment.PhotoboothFragment6;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.host.Phone;

/**
 * The collage from the app's start, with four one-colour photos in the gallery: the
 * layout grid, the photo slots, the composed collage, saving, printing and replacing a photo.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {

    private static final String[] PHOTOS = {"red", "green", "blue", "yellow"};
    private Phone phone;

    private void bootToGallery() {
        // The shared first start from PrintJobsTest, given this test's four photo names.
        phone = PrintJobsTest.firstStartToGallery("collage", PHOTOS);
    }

    /** From the red photo's detail screen to the photo slots of layout (red in the first slot). */
    private PhotoboothGallaryActivity collageOfRed(int layout) {
        // Item PHOTOS.length is index 4, which with the camera tile at 0 is the red photo's tile.
        bootToGallery();
        // the camera's tile, then the photos from the newest: red is the last
        phone.run("item recyclerViewMainGalley " + PHOTOS.length, "tap linearlayout_create_collage");
        assertTrue(phone.current() instanceof CollageLayoutActivity);
        layout(layout);
        return gallery();
    }

    /** Chooses a layout (in the grid or the strip) and waits until the slot screen has loaded its photos. */
    private void layout(int layout) {
        phone.run("item recyclerViewCollageFrame " + layout);
        // Polls in 10 ms steps while the latest dialog is still showing, at most 300 times. A
        // dialog that never closes therefore still ends the loop, and the test's next check then
        // fails instead of hanging.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            phone.run("wait 10");
        }
    }

    private PhotoboothGallaryActivity gallery() {
        assertTrue(phone.current() instanceof PhotoboothGallaryActivity);
        return (PhotoboothGallaryActivity) phone.current();
    }

    /** Taps a photo of the slot screen's grid. */
    private String tap(String photo) {
        // Lists the colour name of every grid photo, so a name's index is the grid position to
        // tap. A name that is not in the grid gives -1.
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < gallery().imageList.size(); i++) {
            // The pattern removes everything up to the last slash and any .png, so a path ending
            // in /red.png becomes red.
            tiles.add(gallery().imageList.get(i).getImage_url().replaceAll(".*/|\\.png", ""));
        }
        return phone.run("item grid_gallary_photobooth " + tiles.indexOf(photo));
    }

    /** The photo in each slot, as Next takes them ("" for an empty slot). */
    private List<String> slots() {
        List<String> slots = new ArrayList<>();
        // positionList holds grid indexes as strings, one per slot. Each one is parsed and mapped
        // back to its photo's colour name.
        for (String tile : gallery().positionList) {
            slots.add(gallery().imageList.get(Integer.parseInt(tile)).getImage_url().replaceAll(".*/|\\.png", ""));
        }
        return slots;
    }

    private Bitmap collage() {
        assertTrue(phone.current() instanceof PhotoboothEditActivity);
        ImageView view = phone.current().findViewById(R.id.imageViewCollage);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void multiSelectOpensTheLayoutsThatFitFourPhotos() {
        bootToGallery();
        phone.run("tap linearLayoutSelect");
        for (int i = 0; i < PHOTOS.length; i++) {
            phone.run("item recyclerViewSelectGalley " + i);
        }
        phone.run("tap linearLayoutCreateCollage");
        assertTrue(phone.current() instanceof CollageLayoutActivity);
        RecyclerView layouts = phone.current().findViewById(R.id.recyclerViewCollageFrame);
        List<Integer> highlighted = new ArrayList<>();
        for (int i = 0; i < layouts.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives null for rows that are not laid out, so every
            // layout row must be on screen for this loop.
            if (layouts.findViewHolderForAdapterPosition(i).itemView.isSelected()) {
                highlighted.add(i);
            }
        }
        // With four photos chosen, only layouts 2 and 5 are highlighted; both take four photos, as
        // the slot tests show.
        assertEquals(Arrays.asList(2, 5), highlighted);
    }

    @Test
    public void photosFillTheSlotsInOrderAndTappingAgainTakesOneOut() {
        // Layout 2 has four slots, with red in the first. Tapping a chosen photo again takes it
        // out, and Next with a slot empty shows fill_all_frame_image and stays on the slot screen.
        collageOfRed(2);
        assertEquals(Arrays.asList("red", "", "", ""), slots());
        tap("blue");
        tap("green");
        assertEquals(Arrays.asList("red", "blue", "green", ""), slots());
        tap("blue");
        assertFalse(slots().contains("blue"));
        String said = phone.run("tap btn_next_photobooth");
        assertTrue(said, said.contains("toast: " + phone.current().getString(R.string.fill_all_frame_image)));
        assertTrue(phone.current() instanceof PhotoboothGallaryActivity);
    }

    @Test
    public void aPhotoAfterOneTakenOutFillsItsSlotAndKeepsTheOrder() {
        // In three-slot layout 1, taking out blue frees slot 2. Yellow then fills that gap rather
        // than the end, so green stays third and Next can go on.
        collageOfRed(1);
        tap("blue");
        tap("green");
        tap("blue");
        tap("yellow");
        assertEquals(Arrays.asList("red", "yellow", "green"), slots());
        phone.run("tap btn_next_photobooth");
        assertTrue(phone.current() instanceof PhotoboothEditActivity);
    }

    @Test
    public void filledSlotsGiveTheCollageToSaveAndToPrint() {
        collageOfRed(1);
        tap("blue");
        tap("green");
        phone.run("tap btn_next_photobooth");
        // The composed collage is 1200 by 1800. The print copy is decoded with inJustDecodeBounds,
        // so only its size is read, and its height must also be 1800.
        assertEquals(1200, collage().getWidth());
        assertEquals(1800, collage().getHeight());

        phone.run("tap buttonPrint");
        assertTrue(phone.current() instanceof SelectPrintAreaActivity);
        ArrayList<String> printed = (ArrayList<String>) phone.current().getIntent().getSerializableExtra("IMAGESLISTTOCROP");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(printed.get(0), bounds);
        assertEquals(1800, bounds.outHeight);

        phone.run("back");
        // Saving shows collage_saved and lands on ImageDetailActivity. The media store query finds
        // a file under DCIM/ZIPImages, and the same bounds options then read its width as 1200.
        String said = phone.run("tap buttonSave");
        assertTrue(said, said.contains("toast: " + phone.current().getString(R.string.collage_saved)));
        assertTrue(phone.current() instanceof ImageDetailActivity);
        try (Cursor saved = phone.current().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.DATA + " LIKE ?",
                new String[]{"%/DCIM/ZIPImages/%"}, null)) {
            assertTrue(saved.moveToFirst());
            BitmapFactory.decodeFile(saved.getString(0), bounds);
            assertEquals(1200, bounds.outWidth);
        }
        // back from the saved collage closes the collage screens, down to the red photo's detail
        phone.run("back");
        assertTrue(phone.current() instanceof ImageDetailActivity);
        // Both detail screens are ImageDetailActivity, so the key extra imageString is what shows
        // this is the red photo's screen.
        assertEquals("imageString", phone.current().getIntent().getStringExtra("key"));
    }

    @Test
    public void aReplacedPhotoGivesANewCollage() {
        // Layout 3 takes two photos. Replace returns to the slot screen in replacement mode, where
        // tapping slot 2 and then green swaps out blue. Next then passes the edit screen imgList
        // in slot order.
        collageOfRed(3);
        tap("blue");
        phone.run("tap btn_next_photobooth", "tap buttonReplace");
        assertTrue(gallery().isReplacementEnable);
        phone.run("tap imageViewSlot2");
        tap("green");
        assertEquals(Arrays.asList("red", "green"), slots());
        phone.run("tap btn_next_photobooth");
        assertEquals(Arrays.asList("red", "green"),
                stripped(phone.current().getIntent().getStringArrayListExtra("imgList")));
    }

    /**
     * Strips paths to colour names with the same pattern that tap and slots use.
     */
    private static List<String> stripped(List<String> paths) {
        List<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(path.replaceAll(".*/|\\.png", ""));
        }
        return names;
    }

    @Test
    public void anotherLayoutInTheStripResetsTheSlots() {
        // Layout 0 takes two photos. Choosing layout 5 swaps in PhotoboothFragment6 and resets the
        // slots to red plus three empty ones, so blue does not carry over. Layout 2 then gives
        // PhotoboothFragment3.
        collageOfRed(0);
        tap("blue");
        assertEquals(Arrays.asList("red", "blue"), slots());
        layout(5);
        assertTrue(gallery().getSupportFragmentManager().findFragmentById(R.id.fl_container_photobooth_gallary)
                instanceof PhotoboothFragment6);
        assertEquals(Arrays.asList("red", "", "", ""), slots());
        layout(2);
        assertTrue(gallery().getSupportFragmentManager().findFragmentById(R.id.fl_container_photobooth_gallary)
                instanceof PhotoboothFragment3);
    }

    @Test
    public void eachLayoutShowsAsManySlotsAsItTakesPhotos() {
        collageOfRed(0);
        // collage_layout_num gives each layout's photo count. For every layout, the slot views
        // found, the slots list and PhotoboothFragment.SLOTS must all match that count. Only four
        // slot ids are looked up, so a count above four would fail here.
        int[] photos = phone.current().getResources().getIntArray(R.array.collage_layout_num);
        int[] slotIds = {R.id.imageViewSlot1, R.id.imageViewSlot2, R.id.imageViewSlot3, R.id.imageViewSlot4};
        for (int layout = 0; layout < photos.length; layout++) {
            layout(layout);
            View slotsView = gallery().getSupportFragmentManager().findFragmentById(R.id.fl_container_photobooth_gallary).getView();
            int shown = 0;
            for (int id : slotIds) {
                shown += slotsView.findViewById(id) == null ? 0 : 1;
            }
            assertEquals(photos[layout], shown);
            assertEquals(photos[layout], slots().size());
            assertEquals(photos[layout], PhotoboothFragment.SLOTS[layout].length);
        }
    }
}
