package com.dorrevex.printerzips.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.model.screen.PrintPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.host.HostShadowActivity;
import standin.host.Phone;

/**
 * Printing (issue 7) from the app's start, with photos in the gallery: the print area, the
 * preview with copies and timestamp, colour adjustment, and the print itself on the stand-in
 * printer. A phone of 1080 px width, so the print area's frames have their full size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostShadowActivity.class, qualifiers = "w360dp-h760dp-xxhdpi")
public class PrintJobsTest {
    /** The printer's page, and the crop the print area makes for it. */
    private static final float PAGE = 980f / 640f;
    private Phone phone;

    private String run(String... lines) {
        StringBuilder said = new StringBuilder();
        for (String line : lines) {
            said.append(phone.exec(line));
        }
        return said.toString();
    }

    private void bootToGallery(String... photos) {
        phone = Phone.boot();
        for (String photo : photos) {
            run("photo " + new File("src/test/resources/print/" + photo + ".png").getAbsolutePath());
        }
        run("wait 5100", "tap radioButton", "tap btnAgree", "tap overlay_Linearlayout", "tap btn_skip", "tap button1",
                "allow", "wait 3000");
        assertTrue(phone.current() instanceof MainActivity);
    }

    /** The first photo's print action, then the print area with its first-run hint put away. */
    private void printArea() {
        run("tap linearLayout_threeDot", "tap imagePrintPreview", "wait 1500");
        assertTrue(phone.current() instanceof SelectPrintAreaActivity);
        run("tap relative_print_overlay");
    }

    /** Next on the print area: the preview of what it cropped, shown on the current page. */
    private Bitmap next() {
        run("tap button_next", "wait 1000");
        assertTrue(phone.current() instanceof PrintPreviewActivity);
        return shownPage();
    }

    private Bitmap shownPage() {
        ImageView page = phone.current().findViewById(R.id.imageViewCrop);
        return ((BitmapDrawable) page.getDrawable()).getBitmap();
    }

    private String text(int id) {
        return ((TextView) phone.current().findViewById(id)).getText().toString();
    }

    private void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        for (int i = 0; i < 2; i++, t += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    private static void assertPage(float aspect, Bitmap page) {
        assertEquals(aspect, (float) page.getWidth() / page.getHeight(), 0.03f);
    }

    private int createdFrom(Drawable drawable) {
        return Shadows.shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void printAreaCropsThePageInTheChosenOrientationFitAndZoom() {
        bootToGallery("land");
        printArea();
        // a landscape photo opens in the landscape frame, filled by the photo
        Bitmap landscape = next();
        assertPage(PAGE, landscape);

        run("back", "tap image_vertical");
        Bitmap wholePhoto = next();
        assertPage(1 / PAGE, wholePhoto);
        run("back", "tap image_vertical", "tap image_resize");
        Bitmap filled = next();
        assertPage(1 / PAGE, filled);
        assertTrue(filled.getWidth() < wholePhoto.getWidth());

        run("back", "tap image_horizontal");
        doubleTap(phone.current().findViewById(R.id.cropping_image));
        run("wait 1000");
        Bitmap zoomed = next();
        assertPage(PAGE, zoomed);
        assertTrue(zoomed.getWidth() < landscape.getWidth());
    }
}
