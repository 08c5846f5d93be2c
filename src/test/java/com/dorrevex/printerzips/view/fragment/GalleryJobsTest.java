/*
 * Drives the photo app end to end through the host's `Phone` and checks what the home gallery
 * shows and what it hands to other screens. `home` boots the phone, writes one-colour JPEGs into
 * the temporary folder and adds each to the phone, grants storage, and taps through the opening
 * screens to the gallery. The checks then read the gallery fragment's list, the current activity
 * and its intent extras, the queue of started intents and the grid's span count. The `phone` field
 * holds each test's phone; helpers other than `picture` and `touch` read it and so need a booted
 * phone first.
 */
package com.dorrevex.printerzips.view.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.model.screen.Gallery;
import com.dorrevex.printerzips.view.activity.CollageLayoutActivity;
import com.dorrevex.printerzips.view.activity.DemoEditPhotoActivity;
import com.dorrevex.printerzips.view.activity.ImageDetailActivity;
import com.dorrevex.printerzips.view.activity.MainActivity;
import com.dorrevex.printerzips.view.activity.MainSelectActivity;
import com.dorrevex.printerzips.view.activity.OpenSettingActivity;
import com.dorrevex.printerzips.view.activity.PhotoboothGallaryActivity;
import com.dorrevex.printerzips.view.activity.SelectPrintAreaActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.host.Phone;

/**
 * The home screen's jobs, driven through the host from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {

    /**
     * Each test gets a new folder; the pictures are written here, and the share test compares the
     * provider's bytes against the file in it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by `home`, or directly in the storage-denied test.
     */
    private Phone phone;

    /**
     * FileProvider keeps the storage roots it first saw in a static cache, but each test gets its own
     * storage folder in the same class loader.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The private static field is reached by reflection; if it is missing, `getDeclaredField`
        // throws and every test fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** A small picture file of one colour. */
    private String picture(String name, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 16, 12);
        File file = new File(tmp.getRoot(), name);
        ImageIO.write(image, "jpg", file);
        // The path is handed to the phone's `photo` command, so the photo's name on the phone is
        // this file's name.
        return file.getPath();
    }

    /** Boots the phone with these photos ("name" or "name folder"), storage allowed, up to the gallery. */
    private void home(String... photos) throws Exception {
        phone = Phone.boot();
        // The colour grows before each use, so every photo has its own colour and its own bytes.
        // For three photos that is 0x305070, 0x4070A0 and 0x5090D0; eleven photos stay below
        // 0xFFFFFF, at 0xD19250 for the last.
        int rgb = 0x203040;
        for (String photo : photos) {
            // "b.jpg DCIM/Camera" splits into the file name and a folder that goes as the
            // command's second argument; a plain name sends no folder, and such photos count in
            // the "Pictures" album in the album test.
            String[] p = photo.split(" ");
            phone.exec("photo " + picture(p[0], rgb += 0x102030) + (p.length > 1 ? " " + p[1] : ""));
        }
        // Storage is granted before reaching the gallery, so it loads the photos at once; the
        // denied test skips this line and gets the Grant dialog instead.
        phone.exec("allow READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE");
        toGallery();
    }

    private void toGallery() {
        // Each tap names a view id that must be on screen at that step, so the order of these
        // lines follows the order of the opening screens.
        phone.exec("wait 5500");
        phone.exec("tap radioButton");
        phone.exec("tap btnAgree");
        phone.exec("tap overlay_Linearlayout");
        phone.exec("tap btn_skip");
        dismissEvent();
    }

    /** The sticker event news the app may show when it reaches the gallery. */
    private void dismissEvent() {
        phone.exec("wait 500");
        // `screen()` is text listing the shown views' ids, so `contains` checks whether a view is
        // up; each tap is conditional, so this works whether or not the news shows.
        if (phone.screen().contains("btn_ok")) {
            phone.exec("tap btn_ok");
        }
        if (phone.screen().contains("relative_overlay")) {
            phone.exec("tap relative_overlay");
        }
    }

    private MainGalleryFragment gallery() {
        // The cast holds because `fragment` returns only an instance of the class asked for, or
        // throws `AssertionError`.
        return (MainGalleryFragment) fragment(MainGalleryFragment.class);
    }

    private Fragment fragment(Class<?> type) {
        // The current activity must be a `FragmentActivity`; the first fragment of the type wins.
        for (Fragment f : ((FragmentActivity) phone.current()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The grid's file names; the camera tile shows as "camera". */
    private List<String> grid() {
        List<String> names = new ArrayList<>();
        for (Gallery g : gallery().galleryImagesArrayList) {
            // An image id of "0" marks the camera tile; other entries keep only the file name, so
            // folders never appear in the compared lists.
            names.add("0".equals(g.getImg_id()) ? "camera" : new File(g.getFilePath()).getName());
        }
        return names;
    }

    private List<String> list(String... names) {
        return java.util.Arrays.asList(names);
    }

    private <T extends Activity> T on(Class<T> screen) {
        // Exact class equality: a subclass of the expected screen fails.
        assertEquals(screen, phone.current().getClass());
        return screen.cast(phone.current());
    }

    /** The latest intent the app started with this action. */
    private Intent started(String action) {
        // Walks Robolectric's queue of started activities oldest first; each intent passed over is
        // taken off the queue, and the first match is returned, so a later call cannot see them
        // again.
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("nothing started with " + action);
    }

    private void idle(long ms) {
        // Advances the paused main looper by `ms`, running whatever was posted and due by then,
        // such as the camera's picture callbacks.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger pulls the grid down from its top, as to refresh it. */
    private void pullToRefresh() {
        // Drags 400 pixels down on the refresh layout, from (100, 50) to (100, 450), then waits
        // half a second for the reload.
        phone.run("drag swipeRefreshLayout 100 50 100 450", "wait 500");
    }

    /**
     * Two fingers on the grid: the first stays, the second moves away (zoom in) or closer (zoom out)
     * and a little up, so that the grid takes the gesture from its tiles.
     */
    private void pinch(boolean zoomIn) {
        // Sending the events to the decor view lets normal dispatch route them to the view under
        // the fingers.
        View window = phone.current().getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Zooming in, the second finger goes 190→230→270→310 in x and 300→270→240→210 in y, so its
        // distance from the first finger at (10, 300) grows from 180 to about 313. Zooming out, it
        // goes 310→190, and the distance shrinks from 300 to about 201.
        float x = zoomIn ? 190 : 310;
        float y = 300;
        window.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 1, x, y));
        // Pointer index 1 is shifted into the action's index bits and the count is 2, so the event
        // reports the second finger going down.
        window.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y));
        for (int i = 1; i <= 3; i++) { // the grid takes the gesture, it starts, it scales
            x += zoomIn ? 40 : -40;
            y -= 30;
            window.dispatchTouchEvent(touch(t, t + 200L * i, MotionEvent.ACTION_MOVE, 2, x, y));
        }
        // The second finger lifts first, then `ACTION_UP` ends the gesture with only the first
        // finger, both at t+800.
        window.dispatchTouchEvent(touch(t, t + 800, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y));
        window.dispatchTouchEvent(touch(t, t + 800, MotionEvent.ACTION_UP, 1, x, y));
        // Lets posted layout work run before `columns()` reads the span count.
        idle(100);
    }

    /** The first finger at (10, 300), the second at (x, y). */
    private static MotionEvent touch(long down, long time, int action, int count, float x, float y) {
        // `props[0].id` stays 0, so the fingers have ids 0 and 1. `count` tells `obtain` how many
        // of the two entries to use; with 1 only the first finger is sent.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 10;
        coords[0].y = 300;
        coords[1].x = x;
        coords[1].y = y;
        return MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Taps row n of a list whose rows take the tap themselves (the host's "item" clicks the list). */
    private void tapRow(int list, int n) {
        ListView rows = phone.current().findViewById(list);
        // `getChildAt` counts only the rows on screen, so the first visible position is
        // subtracted. Row n must be visible, or `getChildAt` returns null and the click throws.
        rows.getChildAt(n - rows.getFirstVisiblePosition()).performClick();
        phone.exec("wait 100");
    }

    /** Taps the three dots of the tile at that position. */
    private void tileMenu(int position) {
        RecyclerView grid = phone.current().findViewById(R.id.recyclerViewMainGalley);
        // The tile's holder exists only once it is laid out; scrolling to it and idling 20 ms lets
        // layout run, otherwise `findViewHolderForAdapterPosition` returns null.
        grid.scrollToPosition(position);
        idle(20);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.linearLayout_threeDot).performClick();
        idle(100);
    }

    private int columns() {
        RecyclerView.LayoutManager lm = ((RecyclerView) phone.current().findViewById(R.id.recyclerViewMainGalley)).getLayoutManager();
        // The grid may use either layout manager; any other type throws `ClassCastException`.
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount()
                : ((StaggeredGridLayoutManager) lm).getSpanCount();
    }

    private String text(int id) {
        return ((TextView) phone.current().findViewById(id)).getText().toString();
    }

    // ---- the jobs ----

    @Test
    public void homeShowsCameraTileThenNewestPhotosAndRefreshFindsNewOnes() throws Exception {
        // Photos added a, b, c make c the newest; the camera tile always leads.
        home("a.jpg", "b.jpg", "c.jpg");
        on(MainActivity.class);
        assertEquals(list("camera", "c.jpg", "b.jpg", "a.jpg"), grid());

        // d.jpg is added after the gallery loaded, so it shows only once the refresh reloads.
        phone.exec("photo " + picture("d.jpg", 0xffffff));
        pullToRefresh();
        assertEquals(list("camera", "d.jpg", "c.jpg", "b.jpg", "a.jpg"), grid());
    }

    @Test
    public void choosingAnAlbumShowsOnlyItsPhotosAlsoAfterRefresh() throws Exception {
        // Camera holds b and d; a and c go without a folder and fall under "Pictures".
        home("a.jpg", "b.jpg DCIM/Camera", "c.jpg", "d.jpg DCIM/Camera");
        phone.exec("tap linearLayoutMyGallery");
        String popup = phone.screen();
        // `(?s)` lets `.*` span lines, so each album name must be followed directly by its count
        // view's text.
        assertTrue(popup, popup.matches("(?s).*\"All Photos\"\\s+textViewAlbumImageCount TextView \"4\".*"));
        assertTrue(popup, popup.matches("(?s).*\"Camera\"\\s+textViewAlbumImageCount TextView \"2\".*"));
        assertTrue(popup, popup.matches("(?s).*\"Pictures\"\\s+textViewAlbumImageCount TextView \"2\".*"));

        // Row 0 is "All Photos"; Camera comes before Pictures because d.jpg is the newest photo.
        tapRow(R.id.listViewPhoneImageWithAlbum, 1); // newest first: Camera, then Pictures
        assertEquals("Camera", text(R.id.textViewAllPhotos));
        assertFalse(phone.screen().contains("listViewPhoneImageWithAlbum"));
        assertEquals(list("camera", "d.jpg", "b.jpg"), grid());

        // e.jpg goes into Camera and f.jpg into the default folder, so only e.jpg may join the
        // chosen album after the refresh.
        phone.exec("photo " + picture("e.jpg", 0xffffff) + " DCIM/Camera");
        phone.exec("photo " + picture("f.jpg", 0x000000));
        pullToRefresh();
        assertEquals(list("camera", "e.jpg", "d.jpg", "b.jpg"), grid());
    }

    @Test
    public void anAlbumsSelectAndCollageGridOfferOnlyThePhotosOfItsFolder() throws Exception {
        home("a.jpg", "s.jpg Pictures/Screenshots");
        phone.exec("tap linearLayoutMyGallery");
        ListView rows = phone.current().findViewById(R.id.listViewPhoneImageWithAlbum);
        int pictures = 0;
        // The Pictures row is found by its name rather than by index; the search relies on that
        // row being visible.
        while (!((TextView) rows.getChildAt(pictures).findViewById(R.id.textViewAlbumName)).getText().toString().equals("Pictures")) {
            pictures++;
        }
        tapRow(R.id.listViewPhoneImageWithAlbum, pictures);
        assertEquals(list("camera", "a.jpg"), grid());

        phone.exec("tap linearLayoutSelect");
        RecyclerView select = on(MainSelectActivity.class).findViewById(R.id.recyclerViewSelectGalley);
        // One item for a one-photo album: the select grid has no camera tile.
        assertEquals(1, select.getAdapter().getItemCount());
        phone.run("item recyclerViewSelectGalley 0", "tap linearLayoutCreateCollage", "item recyclerViewCollageFrame 0",
                "wait 1000");
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < on(PhotoboothGallaryActivity.class).imageList.size(); i++) {
            String url = ((PhotoboothGallaryActivity) phone.current()).imageList.get(i).getImage_url();
            // Slots with an empty URL are the layout's unfilled places and are skipped.
            if (!url.isEmpty()) { // the layout's empty slots
                offered.add(new File(url).getName());
            }
        }
        assertEquals(list("a.jpg"), offered);
    }

    @Test
    public void photoDetailSharesThroughTheFileProviderAndOpensEditCollageAndPrint() throws Exception {
        home("a.jpg", "b.jpg", "c.jpg");
        // Position 0 is the camera tile, so item 1 is c.jpg, the newest.
        phone.exec("item recyclerViewMainGalley 1");
        on(ImageDetailActivity.class);

        phone.exec("tap layout_share");
        Intent chooser = started(Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.dorrevex.printerzips.provider", uri.getAuthority());
        // Reading through the content resolver proves the URI resolves to the file itself; the
        // bytes match because each picture has its own colour.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(new File(tmp.getRoot(), "c.jpg").toPath()), in.readAllBytes());
        }
        phone.exec("back");

        phone.exec("tap linearlayout_edit_photo");
        // Each screen takes the photo under a different extra: a string path, a path list, or a
        // `File`.
        assertTrue(on(DemoEditPhotoActivity.class).getIntent().getStringExtra("image").endsWith("c.jpg"));
        phone.exec("back");
        phone.exec("tap linearlayout_create_collage");
        assertTrue(on(CollageLayoutActivity.class).getIntent().getStringArrayListExtra("SELECT_IMAGE_FILE_PATH_LIST").get(0).endsWith("c.jpg"));
        phone.exec("back");
        phone.exec("tap linearlayout_print_preview");
        assertTrue(((File) on(SelectPrintAreaActivity.class).getIntent().getSerializableExtra("PRINTIMAGE")).getPath().endsWith("c.jpg"));
    }

    @Test
    public void tileMenuEditsOrPrintsThatPhoto() throws Exception {
        home("a.jpg", "b.jpg", "c.jpg");
        // The first three-dot view on screen belongs to c.jpg's tile, as the check on the print
        // list shows.
        phone.exec("tap linearLayout_threeDot");
        phone.exec("tap imagePrintPreview");
        assertTrue(on(SelectPrintAreaActivity.class).getIntent().getStringArrayListExtra("IMAGESLISTTOCROP").get(0).endsWith("c.jpg"));
        phone.exec("back");
        phone.exec("tap linearLayout_threeDot");
        phone.exec("tap imageViewEdit");
        assertTrue(on(DemoEditPhotoActivity.class).getIntent().getStringExtra("image").endsWith("c.jpg"));
    }

    @Test
    public void selectedPhotosArePrintedCollagedAndShared() throws Exception {
        home("a.jpg", "b.jpg", "c.jpg");
        phone.exec("tap linearLayoutSelect");
        on(MainSelectActivity.class);
        // With no camera tile here, items 0 and 2 are c.jpg and a.jpg, and the print list keeps
        // that grid order.
        phone.exec("item recyclerViewSelectGalley 0");
        phone.exec("item recyclerViewSelectGalley 2");
        assertEquals("2 photos selected", text(R.id.selectPhotoTextView));

        phone.exec("tap linearLayoutPrintPreview");
        List<String> toPrint = on(SelectPrintAreaActivity.class).getIntent().getStringArrayListExtra("IMAGESLISTTOCROP");
        assertEquals(list("c.jpg", "a.jpg"), list(new File(toPrint.get(0)).getName(), new File(toPrint.get(1)).getName()));
        phone.exec("back");
        phone.exec("tap linearLayoutCreateCollage");
        assertEquals(2, on(CollageLayoutActivity.class).getIntent().getStringArrayListExtra("SELECT_IMAGE_FILE_PATH_LIST").size());
        phone.exec("back");
        phone.exec("tap linearLayoutSharePhotos");
        Intent share = started(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertEquals("com.dorrevex.printerzips.provider", streams.get(1).getAuthority());
    }

    @Test
    public void cameraPhotoIsSavedOpensItsDetailAndLeadsTheGallery() throws Exception {
        home("a.jpg", "b.jpg", "c.jpg");
        String scene = picture("scene.jpg", 0xff00ff);
        // The file must exist, or the command fails. A file starting with the JPEG marker FF D8 is
        // returned unchanged by the camera, which the byte comparison below relies on.
        phone.exec("camera " + scene);
        phone.exec("item pager 1");
        // Opening a camera throws unless CAMERA is granted, so the grant must come before capture.
        phone.exec("tap button1"); // "Grant"
        phone.exec("allow");
        phone.exec("tap img_flash");
        phone.exec("tap text_hdr");
        assertEquals("HDR ON", text(R.id.text_hdr));
        phone.exec("tap img_capture_camera");
        // The picture callbacks are posted to the main looper and run during this wait.
        phone.exec("wait 500");

        // The grid's size before the capture, so the new tile can be counted.
        List<String> shown = grid();
        phone.exec("tap img_camera_menu");
        File taken = (File) on(ImageDetailActivity.class).getIntent().getSerializableExtra("image");
        assertTrue(taken.getPath(), taken.getPath().contains("DCIM/ZIPImages/"));
        assertArrayEquals(Files.readAllBytes(new File(scene).toPath()), Files.readAllBytes(taken.toPath()));
        phone.exec("back");
        phone.exec("tap linearLayoutBackPress");
        // Exactly one tile is added, and it sits right after the camera tile as the newest photo.
        assertEquals(shown.size() + 1, grid().size());
        assertEquals(taken.getName(), grid().get(1));
    }

    @Test
    public void deniedStorageLeadsToTheSettingsScreenAndBackToTheGallery() throws Exception {
        // Storage is never allowed here, so the gallery asks for it.
        phone = Phone.boot();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            phone.exec("photo " + picture(name, 0x808080));
        }
        toGallery();
        phone.exec("tap button1"); // "Grant"
        phone.exec("deny");
        on(OpenSettingActivity.class);
        phone.exec("tap btnGotoSetting");
        // Granting in settings and going back must bring the gallery back with all three photos.
        phone.exec("allow READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE"); // in the phone's settings
        phone.exec("back");
        dismissEvent();
        on(MainActivity.class);
        assertEquals(list("camera", "c.jpg", "b.jpg", "a.jpg"), grid());
    }

    // ---- the rules they rest on ----

    @Test
    public void sortOrderReversesTheGridAndHoldsForTheNextLoad() throws Exception {
        home("a.jpg", "b.jpg", "c.jpg");
        phone.exec("tap linearLayoutMyGallery");
        // Choosing the order already in use leaves the grid unchanged.
        phone.exec("tap layoutNewestFirst"); // already newest first
        assertEquals(list("camera", "c.jpg", "b.jpg", "a.jpg"), grid());
        phone.exec("tap linearLayoutMyGallery");
        phone.exec("tap layoutOldestFirst");
        assertEquals(list("camera", "a.jpg", "b.jpg", "c.jpg"), grid());
        // The oldest-first order survives the reload.
        pullToRefresh();
        assertEquals(list("camera", "a.jpg", "b.jpg", "c.jpg"), grid());
        phone.exec("tap linearLayoutMyGallery");
        phone.exec("tap layoutNewestFirst");
        assertEquals(list("camera", "c.jpg", "b.jpg", "a.jpg"), grid());
    }

    @Test
    public void pinchAndGridIconsChangeTheColumns() throws Exception {
        home("a.jpg", "b.jpg", "c.jpg");
        // The grid starts at 2 columns; each zoom-out pinch adds one and a zoom-in removes one.
        assertEquals(2, columns());
        pinch(false);
        assertEquals(3, columns());
        pinch(false);
        assertEquals(4, columns());
        assertFalse("no tile menu in the 4-column grid", phone.screen().contains("linearLayout_threeDot"));
        pinch(true);
        assertEquals(3, columns());
        phone.exec("tap linearLayoutMyGallery");
        // The grid icon in the gallery menu resets the grid to 2 columns.
        phone.exec("tap imageViewFirstLevelGridView");
        assertEquals(2, columns());
    }

    @Test
    public void onlyOneTileMenuIsOpenEvenAfterTheLastTile() throws Exception {
        home("a.jpg", "b.jpg", "c.jpg");
        // Position 3 is the last tile, a.jpg. Opening c.jpg's menu next must close it, since an
        // open menu is kept as the tile's selected flag.
        tileMenu(3);
        tileMenu(1);
        int selected = 0;
        for (Gallery g : gallery().galleryImagesArrayList) {
            selected += g.isSelected() ? 1 : 0;
        }
        assertEquals(1, selected);
        assertTrue(gallery().galleryImagesArrayList.get(1).isSelected());
    }

    @Test
    public void selectionLimitsShowTheAppsAlert() throws Exception {
        // Eleven photos, p0.jpg to p10.jpg, one more than the print limit.
        String[] eleven = new String[11];
        for (int i = 0; i < 11; i++) {
            eleven[i] = "p" + i + ".jpg";
        }
        home(eleven);
        phone.exec("tap linearLayoutSelect");
        phone.exec("tap linearLayoutPrintPreview");
        // Printing with nothing selected shows the alert.
        assertTrue(phone.screen().contains("Please select at least one photo."));
        phone.exec("back");
        for (int i = 0; i < 5; i++) {
            phone.exec("item recyclerViewSelectGalley " + i);
        }
        // `exec` returns the text the step printed, toast lines included; five photos are one over
        // the collage limit.
        assertTrue(phone.exec("tap linearLayoutCreateCollage").contains("toast: A collage holds up to 4 photos."));
        // After the toast, the app stays on the select screen.
        on(MainSelectActivity.class);
        for (int i = 5; i < 11; i++) {
            phone.exec("item recyclerViewSelectGalley " + i);
        }
        assertEquals("11 photos selected", text(R.id.selectPhotoTextView));
        phone.exec("tap linearLayoutPrintPreview");
        assertTrue(phone.screen().contains("You can print up to 10 photos at a time."));
        phone.exec("back");
        // Tapping item 0 again unselects it, leaving 10, which is within the limit.
        phone.exec("item recyclerViewSelectGalley 0");
        phone.exec("tap linearLayoutPrintPreview");
        assertEquals(10, on(SelectPrintAreaActivity.class).getIntent().getStringArrayListExtra("IMAGESLISTTOCROP").size());
    }
}
