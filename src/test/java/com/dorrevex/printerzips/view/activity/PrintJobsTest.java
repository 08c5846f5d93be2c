/*
 * Drives printing end to end through the Phone host: test photos are added to the gallery, the app
 * is run through its first start, and the print area, preview, colour adjustment and printer
 * screens are then worked by commands. Assertions read views straight from the current activity.
 * waitFor advances the host clock in 100 ms steps, because image loading and the printer link
 * finish on other threads. The helpers chain in a set order: printArea or previewOfBoth reach the
 * print area before next(), and connectFromPrint expects the preview on top with no printer
 * connected. The printer's state is read back by parsing its "printer status" text.
 */
package com.dorrevex.printerzips.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.printer.BluetoothConn;
import com.dorrevex.printerzips.printer.PrinterSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.host.Phone;

/**
 * Printing from the app's start, with photos in the gallery: the print area, the
 * preview with copies and timestamp, colour adjustment, and the print itself on the stand-in
 * printer. A screen of 1080 x 1920 px at mdpi (so photos keep their pixel size), where the print
 * area's frames have their full size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class PrintJobsTest {
    /** Width over height of the printer's page, and of the crop the print area makes for it. */
    private static final float PAGE = 980f / 640f;
    private Phone phone;

    /** Lets time pass until done holds: Glide, the screens' AsyncTasks and the printer link run on threads. */
    private void waitFor(String what, BooleanSupplier done) {
        // At most 300 steps of 100 ms, so 30 s of host time, before the final assertion fails with
        // the screen dump in its message.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            phone.run("wait 100");
        }
        assertTrue(what + "\n" + phone.screen(), done.getAsBoolean());
    }

    private void bootToGallery(String... photos) {
        phone = firstStartToGallery("print", photos);
    }

    /** The app's first start, up to the gallery with these photos of src/test/resources/{folder}. */
    static Phone firstStartToGallery(String folder, String... photos) {
        PrinterSteps.newProcess();
        Phone phone = Phone.boot();
        for (String photo : photos) {
            // Each name resolves to a PNG under src/test/resources/{folder}, added to the phone's
            // gallery by absolute path before the first-start steps.
            phone.run("photo " + new File("src/test/resources/" + folder + "/" + photo + ".png").getAbsolutePath());
        }
        // The first-start script: past the splash at 5100 ms, then the agreement and the tour.
        // Next come a dialog's positive button and the permission grant, and finally the gallery's
        // hints. It ends on MainActivity.
        phone.run("wait 5100", "tap radioButton", "tap btnAgree", "tap overlay_Linearlayout", "tap btn_skip", "tap button1",
                "allow", "wait 3000", "tap btn_ok", "tap relative_overlay");
        assertTrue(phone.current() instanceof MainActivity);
        return phone;
    }

    /** The print area, once it shows its photo; its first-run hint put away. */
    private void printAreaShown() {
        assertTrue(phone.current() instanceof SelectPrintAreaActivity);
        // The crop view has a drawable only once the photo has loaded.
        waitFor("the photo to crop", () -> this.<ImageView>view(R.id.cropping_image).getDrawable() != null);
        // The hint overlay shows only on the first visit, so it is tapped away only when visible.
        if (view(R.id.relative_print_overlay).getVisibility() == View.VISIBLE) {
            phone.run("tap relative_print_overlay");
        }
    }

    /** The newest photo's print action, from its tile's menu. */
    private void printArea() {
        phone.run("tap linearLayout_threeDot", "tap imagePrintPreview");
        printAreaShown();
    }

    /** Both photos selected, then Print: one print area after the other, then the preview. */
    private void previewOfBoth() {
        // Enters select mode, picks the first two grid items and asks to print; each selected
        // photo then gets its own print area.
        phone.run("tap linearLayoutSelect", "item recyclerViewSelectGalley 0", "item recyclerViewSelectGalley 1",
                "tap linearLayoutPrintPreview");
        printAreaShown();
        phone.run("tap button_next");
        // After the first Next, either the second photo's crop view fills or the preview is
        // already on top; next() copes with both.
        waitFor("the second photo", () -> phone.current() instanceof PrintPreviewActivity
                || this.<ImageView>view(R.id.cropping_image).getDrawable() != null);
        next();
    }

    /** Next on the print area: the preview, once its pages are there. */
    private void next() {
        // Next is tapped only while the print area is still on top, so the helper also works when
        // the preview is already there.
        if (phone.current() instanceof SelectPrintAreaActivity) {
            phone.run("tap button_next");
        }
        // The pager must hold at least one page, or shownPage() has nothing to find.
        waitFor("the preview", () -> phone.current() instanceof PrintPreviewActivity
                && this.<ViewPager>view(R.id.viewpager_images).getChildCount() > 0);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The cast is unchecked: T must match the view with that id, or a ClassCastException is
        // thrown where the caller uses it.
        return (T) phone.current().findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    /** The page the preview shows now. */
    private View shownPage() {
        ViewPager pager = view(R.id.viewpager_images);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A ViewPager scrolls sideways, so the page whose left edge equals scrollX is in view;
            // e.g. the second page sits one page width from the left when the pager is scrolled
            // that far.
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        throw new AssertionError("no page in view");
    }

    private Bitmap shownBitmap() {
        // Expects imageViewCrop to hold a BitmapDrawable; the returned bitmap's identity is
        // compared later with assertSame.
        return ((BitmapDrawable) ((ImageView) shownPage().findViewById(R.id.imageViewCrop)).getDrawable()).getBitmap();
    }

    private static void assertPage(float aspect, Bitmap page) {
        // Compares width over height within 0.03; e.g. 980x640 gives about 1.531 (PAGE), and
        // 640x980 about 0.653 (1/PAGE).
        assertEquals(page.getWidth() + "x" + page.getHeight(), aspect, (float) page.getWidth() / page.getHeight(), 0.03f);
    }

    private void doubleTap(View view) {
        // Two down/up pairs at the view's centre, 100 ms apart, each up 50 ms after its down, so
        // the crop view sees a double tap.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        for (int i = 0; i < 2; i++, t += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    private int rgbIcon() {
        // Robolectric's shadow reports which resource the Adjust Colour button's start icon came
        // from, so the gray and coloured icons can be told apart.
        return Shadows.shadowOf(this.<Button>view(R.id.adjustColorButton).getCompoundDrawablesRelative()[0])
                .getCreatedFromResId();
    }

    /** Print with no printer: the app looks for one; the stand-in is found and connected. */
    private void connectFromPrint() {
        phone.run("tap button_next");
        assertTrue(phone.current() instanceof FindDeviceActivity);
        // Puts away the find-device hint, accepts the dialog and grants the permission before the
        // scan.
        phone.run("tap relative_find_device_overlay", "tap button1", "allow");
        // The search label starts with the device count, so "1 " means the printer was found.
        waitFor("the printer in the list", () -> text(R.id.textViewSearch).startsWith("1 "));
        phone.run("item recyclerViewDeviceList 0");
        // Once connected, the app returns to the preview by itself.
        waitFor("the connection", () -> phone.current() instanceof PrintPreviewActivity);
    }

    /** The stand-in printer's count of prints and its last print. */
    private String[] printer() {
        // Group 1 is the print count, and group 2 the last print's text up to the next comma, e.g.
        // "980x640 copy 2 of 2", or "none" before any print.
        Matcher m = Pattern.compile("prints (\\d+),.*last print ([^,]*),").matcher(phone.run("printer status"));
        assertTrue(m.find());
        return new String[]{m.group(1), m.group(2)};
    }

    /** Print; the dialog the preview answers with. */
    private String printRefused() {
        phone.run("tap button_next");
        // A refused print is answered with a dialog, which the screen dump begins with "dialog".
        waitFor("a dialog", () -> phone.screen().startsWith("dialog"));
        return phone.screen();
    }

    @Test
    public void printAreaCropsThePageInTheChosenOrientationFitAndZoom() {
        bootToGallery("land");
        printArea();
        // a landscape photo opens in the landscape frame, filled with the photo
        next();
        Bitmap landscape = shownBitmap();
        assertPage(PAGE, landscape);

        // Back to the print area and into the portrait frame: the landscape photo now fits whole,
        // giving a portrait-shaped crop.
        phone.run("back", "tap image_vertical");
        next();
        Bitmap wholePhoto = shownBitmap();
        assertPage(1 / PAGE, wholePhoto);
        // image_resize switches the portrait frame to filling with the photo, which cuts its
        // sides, so the crop is narrower than the whole-photo one.
        phone.run("back", "tap image_vertical", "tap image_resize");
        next();
        Bitmap filled = shownBitmap();
        assertPage(1 / PAGE, filled);
        assertTrue(filled.getWidth() < wholePhoto.getWidth());

        phone.run("back", "tap image_horizontal");
        // A double tap zooms the crop view, and 1000 ms lets the zoom settle; the crop then covers
        // less of the photo and comes out narrower than the unzoomed landscape crop.
        doubleTap(view(R.id.cropping_image));
        phone.run("wait 1000");
        next();
        Bitmap zoomed = shownBitmap();
        assertPage(PAGE, zoomed);
        assertTrue(zoomed.getWidth() < landscape.getWidth());
    }

    @Test
    public void previewCountsCopiesShowsTheTimestampAndPagesThroughThePhotos() {
        bootToGallery("land", "port");
        previewOfBoth();
        assertEquals("1 of 2", text(R.id.textViewSetPageCount));
        // The page label counts from 1, while the item index counts from 0.
        phone.run("item viewpager_images 1");
        assertEquals("2 of 2", text(R.id.textViewSetPageCount));

        phone.run("tap textViewAddCopy");
        assertEquals("2", text(R.id.text_noOfcopies));
        // More than one copy shows the page's multiple-copy shadow.
        assertEquals(View.VISIBLE, shownPage().findViewById(R.id.linearMultipleCopyShadow).getVisibility());
        // Two removals from 2 stop at 1, so the count never drops below one copy.
        phone.run("tap textViewRemoveCopy", "tap textViewRemoveCopy");
        assertEquals("1", text(R.id.text_noOfcopies));

        phone.run("tap buttonTimeStampOn");
        waitFor("the timestamp on the page", () -> {
            // The stamp view checked depends on the shown page's shape: the portrait view when the
            // bitmap is taller than wide, else the landscape one.
            TextView stamp = shownPage().findViewById(shownBitmap().getHeight() > shownBitmap().getWidth()
                    ? R.id.tvTimeStampPortrait : R.id.tvTimeStampLandScape);
            // The stamp must be visible and read as digits in year-month-day hour:minute:second
            // form.
            return stamp.getVisibility() == View.VISIBLE && stamp.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d");
        });
        phone.run("tap buttonTimeStampOff");
        waitFor("no timestamp", () -> shownPage().findViewById(R.id.tvTimeStampPortrait).getVisibility() != View.VISIBLE
                && shownPage().findViewById(R.id.tvTimeStampLandScape).getVisibility() != View.VISIBLE);

        // 1 copy of the first page and 9 of the second make 10, the most the printer takes
        for (int i = 0; i < 8; i++) {
            phone.run("tap textViewAddCopy");
        }
        assertEquals("9", text(R.id.text_noOfcopies));
        // A tenth copy here would make 1 + 10 = 11 prints, so the alert shows and the count stays
        // at 9.
        String said = phone.run("tap textViewAddCopy");
        assertTrue(said, said.contains(phone.current().getString(R.string.alert_not_more_than_ten_image)));
        assertEquals("9", text(R.id.text_noOfcopies));
        // textViewOk closes the alert; the first page still shows its own count of 1, so copies
        // are kept per page.
        phone.run("tap textViewOk", "item viewpager_images 0");
        assertEquals("1", text(R.id.text_noOfcopies));
    }

    @Test
    public void adjustedColoursAreKeptOnSaveAndDroppedOnCancel() {
        bootToGallery("land");
        printArea();
        next();
        Bitmap cropped = shownBitmap();
        assertEquals(R.drawable.ic_rgb_gray, rgbIcon());

        phone.run("tap adjustColorButton");
        assertTrue(phone.current() instanceof AdjustColorsActivity);
        // Moving the seek bar re-renders the filtered image as a new bitmap, which must differ
        // from the cropped one.
        this.<SeekBar>view(R.id.darkAndLightSeekbar).setProgress(64);
        Bitmap darker = ((BitmapDrawable) this.<ImageView>view(R.id.colorFilterImageView).getDrawable()).getBitmap();
        assertNotSame(cropped, darker);
        phone.run("tap saveColorFilterButton");
        // Save hands that very bitmap back to the preview, checked by identity.
        waitFor("the adjusted page", () -> phone.current() instanceof PrintPreviewActivity && shownBitmap() == darker);
        // An adjusted page turns the button icon from ic_rgb_gray to ic_rgb.
        assertEquals(R.drawable.ic_rgb, rgbIcon());

        phone.run("tap adjustColorButton");
        this.<SeekBar>view(R.id.cyanAndRedSeekbar).setProgress(30);
        this.<SeekBar>view(R.id.darkAndLightSeekbar).setProgress(200);
        phone.run("tap cancelColorFilterButton");
        waitFor("the preview", () -> phone.current() instanceof PrintPreviewActivity);
        // The extra 500 ms lets any late update land, so the identity check shows Cancel left the
        // saved bitmap in place.
        phone.run("wait 500");
        assertSame(darker, shownBitmap());
    }

    @Test
    public void printSendsEachPageToThePrinterWithProgressThenTheGalleryReturns() {
        bootToGallery("land", "port");
        Activity gallery = phone.current();
        // what the gallery's print overlay says, each change once
        List<String> progress = new ArrayList<>();
        ((TextView) gallery.findViewById(R.id.textview_print_progress)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Repeated equal texts are skipped, so each progress state is recorded once.
                if (progress.isEmpty() || !progress.get(progress.size() - 1).equals(s.toString())) {
                    progress.add(s.toString());
                }
            }
        });
        previewOfBoth();
        connectFromPrint();
        // Later prints are counted against this baseline, not from zero.
        int printed = Integer.parseInt(printer()[0]);
        // two copies of the last page: its second copy is counted before the end is shown
        phone.run("item viewpager_images 1", "tap textViewAddCopy", "tap button_next");
        String completed = gallery.getString(R.string.printing_completed);
        waitFor("the prints " + progress, () -> progress.contains(completed));

        // One copy of the first page and two of the second make three prints, reported in order
        // and then the completed text.
        assertEquals(Arrays.asList("1 of 3 printed", "2 of 3 printed", "3 of 3 printed", completed), progress);
        // three prints; the portrait page is turned to the printer's landscape page
        assertEquals(printed + 3, Integer.parseInt(printer()[0]));
        // The last print is the second copy of the portrait page, sent at the printer's 980x640
        // landscape size.
        assertEquals("980x640 copy 2 of 2", printer()[1]);
        // Afterwards the same gallery activity is back on top.
        assertSame(gallery, phone.current());
    }

    @Test
    public void printWithoutPrinterFindsOneAndALowBatteryIsRefused() {
        bootToGallery("land");
        printArea();
        next();
        connectFromPrint();
        // At battery 8 Print is refused with the low-battery message and the extra battery line,
        // and nothing is printed.
        phone.run("printer battery 8");
        String dialog = printRefused();
        assertTrue(dialog, dialog.contains(phone.current().getString(R.string.err_battery_low)));
        assertTrue(dialog, dialog.contains(phone.current().getString(R.string.error_battery_at_ten)));
        assertEquals("none", printer()[1]);
        assertTrue(phone.current() instanceof PrintPreviewActivity);
    }

    @Test
    public void printerErrorsShowTheirMessageAndOnlyTheBatteryOneItsTitle() {
        bootToGallery("land");
        printArea();
        next();
        connectFromPrint();
        phone.run("printer battery 3");
        String battery = printRefused();
        // Codes 8 and 3 give the texts compared against; only the battery refusal also carries
        // error_battery_at_ten.
        assertTrue(battery, battery.contains(BluetoothConn.getPrintError(8, phone.current())));
        assertTrue(battery, battery.contains(phone.current().getString(R.string.error_battery_at_ten)));

        // textViewOk closes the battery dialog, and battery 80 leaves only the empty paper as the
        // reason to refuse.
        phone.run("tap textViewOk", "printer battery 80", "printer paper 0");
        String paper = printRefused();
        assertTrue(paper, paper.contains(BluetoothConn.getPrintError(3, phone.current())));
        assertFalse(paper, paper.contains(phone.current().getString(R.string.error_battery_at_ten)));
        assertEquals("none", printer()[1]);
    }

    @Test
    public void applyToAllIsRefusedWhenItWouldPassTenPrints() {
        bootToGallery("land", "port");
        previewOfBoth();
        // Both pages start at 1; five more on the first page make 6, and applying 6 to both pages
        // would make 12, more than 10, so the checkbox is refused.
        for (int i = 0; i < 5; i++) {
            phone.run("tap textViewAddCopy");
        }
        String said = phone.run("tap checkbox");
        assertTrue(said, said.contains(phone.current().getString(R.string.alert_not_more_than_ten_image)));
        assertFalse(this.<CheckBox>view(R.id.checkbox).isChecked());

        // Down to 5, applying to all gives 5 + 5 = 10, which is allowed; the second page then
        // shows 5, and one more copy would make 11.
        phone.run("tap textViewOk", "tap textViewRemoveCopy", "tap checkbox");
        assertTrue(this.<CheckBox>view(R.id.checkbox).isChecked());
        phone.run("item viewpager_images 1");
        assertEquals("5", text(R.id.text_noOfcopies));
        String more = phone.run("tap textViewAddCopy");
        assertTrue(more, more.contains(phone.current().getString(R.string.alert_not_more_than_ten_image)));
    }
}
