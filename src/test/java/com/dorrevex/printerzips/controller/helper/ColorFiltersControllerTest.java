package com.dorrevex.printerzips.controller.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The adjust-colours screen's dark/light bar: 128 leaves the page as it is, less darkens and more
 * lightens it, within 0-255; the colour factors take their own channel (in the order red, blue,
 * green).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ColorFiltersControllerTest {

    private static int adjusted(float red, float blue, float green, float light) {
        Bitmap page = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.rgb(200, 100, 50));
        return ColorFiltersController.changeColors(page, red, blue, green, light).getPixel(1, 1);
    }

    @Test
    public void darkAndLightScaleTheColoursAroundTheBarsMiddle() {
        assertEquals(Color.rgb(200, 100, 50), adjusted(1, 1, 1, 128));
        assertEquals(Color.rgb(100, 50, 25), adjusted(1, 1, 1, 64));
        assertEquals(Color.rgb(255, 150, 75), adjusted(1, 1, 1, 192));
        assertEquals(Color.rgb(100, 100, 100), adjusted(0.5f, 2, 1, 128));
        assertNull(ColorFiltersController.changeColors(null, 1, 1, 1, 128));
    }
}
