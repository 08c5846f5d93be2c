/*
 * Takes the app from a first boot through the agreement, the tour skip and storage permission into
 * a gallery holding one 300x200 red photo. It then opens DemoEditPhotoActivity and checks each
 * tool by what it leaves behind. Filters, frames and the photo are read from ImageView bitmaps,
 * and stickers and text are found among the children of photoFrameLayout. Paint strokes are
 * checked by redrawing paintDrawingView onto a canvas whose Robolectric shadow records each path.
 * Catalogue downloads go through the host, whose server commands copy and remove catalogue files.
 * Saving and printing are judged by the files under DCIM/ZIPImages and by the path handed to
 * SelectPrintAreaActivity.
 */
package com.dorrevex.printerzips.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.database.Database;
import com.dorrevex.printerzips.controller.manager.Assetmanager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowTypeface;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.host.Phone;

/**
 * The photo editor's jobs, from the gallery's edit of a photo (a red 300x200 picture) with the
 * stand-in server's sticker and frame catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoEditPhotoActivityTest {

    /**
     * The photo's colour as stored. Pixel checks use (150, 100), the centre of the 300x200 photo.
     */
    private static final int RED = 0xFFE53935;
    private Phone phone;

    /** From the app's start to the gallery, with the photo in it. */
    private static Phone bootToGallery() {
        // a new process: the catalogue database of an earlier test is not this phone's
        try {
            // databaseInstance is static, so it survives from one test to the next in the same JVM
            // and is cleared before booting. If the field cannot be found or set, the test fails
            // with an AssertionError.
            Field database = Database.class.getDeclaredField("databaseInstance");
            database.setAccessible(true);
            database.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Phone phone = Phone.boot();
        // The photo line puts the test image in place before the splash wait. The agreement, tour
        // skip, storage allow and a btn_ok tap then lead to the gallery.
        for (String line : new String[]{"photo " + new File("src/test/resources/editor/photo.png").getAbsolutePath(),
                "wait 5100", "tap radioButton", "tap btnAgree", "tap overlay_Linearlayout", "tap btn_skip", "tap button1",
                "allow", "wait 3000", "tap btn_ok"}) {
            phone.exec(line);
        }
        return phone;
    }

    /** To the editor through the photo's detail screen, which also fetches the sticker and frame catalogue. */
    public static Phone bootToEditor() {
        Phone phone = bootToGallery();
        // Index 1 is the photo, after the gallery's first tile.
        phone.exec("item recyclerViewMainGalley 1");
        phone.exec("tap linearlayout_edit_photo");
        assertTrue(phone.current() instanceof DemoEditPhotoActivity);
        return phone;
    }

    private DemoEditPhotoActivity openEditor() {
        phone = bootToEditor();
        return (DemoEditPhotoActivity) phone.current();
    }

    private <T extends View> T view(int id) {
        return phone.current().findViewById(id);
    }

    private Bitmap photo() {
        return ((BitmapDrawable) ((ImageView) view(R.id.editPhotoImageView)).getDrawable()).getBitmap();
    }

    /** The layers put on the photo: what lies above the photo and its frame, below the paint layer. */
    private List<View> layers() {
        ViewGroup photoFrame = view(R.id.photoFrameLayout);
        List<View> layers = new ArrayList<>();
        // Starts at child 2 and stops before the last child, so the photo, its frame and the paint
        // layer are left out. With nothing added the list is empty.
        for (int i = 2; i < photoFrame.getChildCount() - 1; i++) {
            layers.add(photoFrame.getChildAt(i));
        }
        return layers;
    }

    /** What the paint layer draws. */
    private ShadowLegacyCanvas paintDrawn() {
        View paint = view(R.id.paintDrawingView);
        // The bitmap takes the paint view's size, so the view must already be laid out; a zero
        // width or height would make createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(paint.getWidth(), paint.getHeight(), Bitmap.Config.ARGB_8888));
        paint.draw(canvas);
        return Shadow.extract(canvas);
    }

    /**
     * A greying filter leaves red, green and blue equal, which the pure red colour is not.
     */
    private static boolean isGray(int pixel) {
        return Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel);
    }

    private static File[] galleryFolder() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/ZIPImages").listFiles(File::isFile);
        // listFiles returns null when the folder does not exist; an empty array keeps the count
        // and contains checks working.
        return files == null ? new File[0] : files;
    }

    @Test
    public void editOpensWithThePhoto() {
        // the gallery tile's three-dot edit (the detail screen's edit opens the other tests)
        phone = bootToGallery();
        phone.run("tap linearLayout_threeDot", "tap imageViewEdit");
        assertTrue(phone.current() instanceof DemoEditPhotoActivity);
        assertEquals(300, photo().getWidth());
        assertEquals(200, photo().getHeight());
        assertEquals(RED, photo().getPixel(150, 100));
    }

    @Test
    public void aFilterChangesThePhoto() {
        openEditor();
        RecyclerView filters = view(R.id.filterRecyclerView);
        // Only filter rows currently laid out are children, so only those previews are checked for
        // a bitmap.
        for (int i = 0; i < filters.getChildCount(); i++) {
            ImageView preview = filters.getChildAt(i).findViewById(R.id.filterEditingOptionsImageView);
            assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
        }
        // Filter 1 turns the centre grey, and filter 0 restores the exact original colour.
        phone.run("item filterRecyclerView 1");
        int pixel = photo().getPixel(150, 100);
        assertTrue(isGray(pixel));
        assertNotEquals(RED, pixel);
        phone.run("item filterRecyclerView 0");
        assertEquals(RED, photo().getPixel(150, 100));
    }

    @Test
    public void aDownloadedFrameFramesThePhoto() {
        openEditor();
        phone.run("tap frameOptionLinearLayout");
        RecyclerView frames = view(R.id.frameRecyclerView);
        // "no frame" and the three frames of the catalogue
        assertEquals(4, frames.getAdapter().getItemCount());
        phone.run("tap rlDownload", "wait 1000");
        View row = frames.findViewHolderForAdapterPosition(1).itemView;
        // Once its frame has been fetched, row 1's download control is gone.
        assertEquals(View.GONE, row.findViewById(R.id.rlDownload).getVisibility());

        phone.run("item frameRecyclerView 1");
        ImageView frame = view(R.id.frameOverlayImageView);
        assertEquals(View.VISIBLE, frame.getVisibility());
        Bitmap frameBitmap = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        // Compared by identity: the overlay shows the very bitmap object of row 1's thumbnail.
        assertSame(((BitmapDrawable) ((ImageView) row.findViewById(R.id.frameEditingOptionsImageView)).getDrawable()).getBitmap(),
                frameBitmap);
        // the frame lies over the photo's place in the view, in the photo's proportions
        assertEquals(1.5f, (float) frame.getWidth() / frame.getHeight(), 0.02f);

        // Row 0, no frame, hides the overlay again.
        phone.run("item frameRecyclerView 0");
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void aStickerIsDownloadedPutOnThePhotoAndMoved() {
        openEditor();
        phone.run("tap stickerOptionLinearLayout");
        // The catalogue gives two sticker folders; item 1 is the one whose sticker is taken away.
        assertEquals(2, ((RecyclerView) view(R.id.stickerFolderRecyclerView)).getAdapter().getItemCount());
        // the server has lost the folder's first sticker: its download fails and is offered again
        phone.run("item stickerFolderRecyclerView 1", "server cp stickers/1_Birthday/11_Cake.png cake.png",
                "server rm stickers/1_Birthday/11_Cake.png", "tap rlDownload", "wait 1000");
        // After the failed download, the first sticker offers its download again with the progress
        // hidden. Restoring the file and retrying lets the tap put it on the photo as the only
        // layer.
        View first = ((RecyclerView) view(R.id.stickerRecyclerView)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, first.findViewById(R.id.rlDownload).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.progress).getVisibility());
        phone.run("server cp cake.png stickers/1_Birthday/11_Cake.png", "tap rlDownload", "wait 1000", "tap stickerImageView");
        assertEquals(1, layers().size());
        View sticker = layers().get(0);
        assertTrue(sticker instanceof ImageView);
        // a finger on the sticker, moved over the photo
        int x = sticker.getLeft() + 10, y = sticker.getTop() + 10;
        phone.run("drag photoFrameLayout " + x + " " + y + " " + (x + 50) + " " + (y + 30));
        // The translation equals the drag distance, 50 across and 30 down, within half a pixel.
        assertEquals(50, sticker.getTranslationX(), 0.5f);
        assertEquals(30, sticker.getTranslationY(), 0.5f);
        // in Paint mode a stroke begun on the sticker paints, and the sticker stays
        phone.run("tap paintOptionLinearLayout", "drag photoFrameLayout " + (x + 60) + " " + (y + 40) + " " + (x + 160) + " " + (y + 90));
        assertEquals(50, sticker.getTranslationX(), 0.5f);
        assertEquals(1, paintDrawn().getPathPaintHistoryCount());
        phone.run("tap stickerOptionLinearLayout");

        // With the network off, a download tap shows the connect toast and starts no service.
        String said = phone.run("network off", "tap rlDownload");
        assertTrue(said, said.contains("toast: " + phone.current().getString(R.string.please_connect_to_internet)));
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void textTakesTheChosenFontAndColour() {
        DemoEditPhotoActivity editor = openEditor();
        // Text Hello with colour 2 and font 1: the layer's colour must be entry 2 of getColors,
        // and its typeface family must be fonts/ followed by entry 1 of the font list.
        phone.run("tap textOptionLinearLayout", "type editText Hello", "item colorRecyclerView 2", "tap fontTextView",
                "item fontRecyclerView 1", "tap saveTextButton");
        assertEquals(1, layers().size());
        TextView text = (TextView) layers().get(0);
        assertEquals("Hello", text.getText().toString());
        assertEquals(Assetmanager.getColors(editor)[2], text.getCurrentTextColor());
        ShadowTypeface typeface = Shadow.extract(text.getTypeface());
        assertEquals("fonts/" + Assetmanager.fontsList(editor).get(1), typeface.getFontDescription().getFamilyName());

        // empty text adds nothing
        phone.run("tap textOptionLinearLayout", "tap saveTextButton");
        assertEquals(1, layers().size());
    }

    @Test
    public void paintDrawsWithTheChosenStrokeAndColour() {
        DemoEditPhotoActivity editor = openEditor();
        // Stroke 2 and colour 3 are chosen before dragging. The stroke width the assertion expects
        // is 20 times the display density, so at density 2 it is 40 pixels.
        phone.run("tap paintOptionLinearLayout", "item paintStrokesRecyclerView 2", "item paintColorsRecyclerView 3");
        phone.run("drag paintDrawingView 20 20 120 80");

        ShadowLegacyCanvas drawn = paintDrawn();
        assertEquals(1, drawn.getPathPaintHistoryCount());
        assertEquals(20 * editor.getResources().getDisplayMetrics().density, drawn.getDrawnPathPaint(0).getStrokeWidth(), 0.01f);
        assertEquals(Assetmanager.getColors(editor)[3], drawn.getDrawnPathPaint(0).getColor());
    }

    @Test
    public void saveAndPrintWritesTheEditedPhotoToTheGalleryAndPrintsIt() {
        openEditor();
        List<File> before = Arrays.asList(galleryFolder());
        // Filter 1, done, then save and print. The printed path must be a file that was absent
        // from the earlier snapshot but is now in DCIM/ZIPImages, still 300 wide and grey at its
        // centre.
        phone.run("item filterRecyclerView 1", "tap doneEditTextView", "tap saveAndPrintEditingButton", "wait 1000");

        assertTrue(phone.current() instanceof SelectPrintAreaActivity);
        ArrayList<String> printed = (ArrayList<String>) phone.current().getIntent().getSerializableExtra("IMAGESLISTTOCROP");
        File saved = new File(printed.get(0));
        assertFalse(before.contains(saved));
        assertTrue(Arrays.asList(galleryFolder()).contains(saved));
        Bitmap edited = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(300, edited.getWidth());
        assertTrue(isGray(edited.getPixel(150, 100)));
    }

    @Test
    public void printOnlyKeepsTheGalleryAndCancelDiscards() {
        openEditor();
        int before = galleryFolder().length;
        // Print only sends a grey copy to the print screen but leaves the gallery folder's file
        // count unchanged.
        phone.run("item filterRecyclerView 1", "back", "tap printOnlyEditingButton", "wait 1000");
        assertTrue(phone.current() instanceof SelectPrintAreaActivity);
        ArrayList<String> printed = (ArrayList<String>) phone.current().getIntent().getSerializableExtra("IMAGESLISTTOCROP");
        assertTrue(isGray(BitmapFactory.decodeFile(printed.get(0)).getPixel(150, 100)));
        assertEquals(before, galleryFolder().length);

        // Back from printing returns to the editor. Its back plus the dialog's cancel leave the
        // editor, still without adding a file.
        phone.run("back");
        assertTrue(phone.current() instanceof DemoEditPhotoActivity);
        phone.run("back", "tap cancelDialogEditingButton");
        assertFalse(phone.current() instanceof DemoEditPhotoActivity);
        assertEquals(before, galleryFolder().length);
    }
}
