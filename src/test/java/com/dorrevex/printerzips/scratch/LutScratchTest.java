package com.dorrevex.printerzips.scratch;

import android.graphics.Bitmap;
import android.graphics.Color;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.lutimagefilter.EasyLUT;
import com.dorrevex.printerzips.controller.helper.lutimagefilter.filter.Filter;
import com.dorrevex.printerzips.controller.helper.lutimagefilter.lutimage.CoordinateToColor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LutScratchTest {
    @Test
    public void lut() {
        if (System.getProperty("print.lut") == null) return;
        Filter f = EasyLUT.fromResourceId().withColorAxes(CoordinateToColor.Type.RGB_TO_ZYX)
                .withResources(RuntimeEnvironment.getApplication().getResources()).withLutBitmapId(R.drawable.pop_screen_lut).createFilter();
        Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.argb(200, 10, 200, 30));
        Bitmap r = f.apply(b);
        System.out.println("LUT " + Integer.toHexString(r.getPixel(1, 1)));
        // identity lut index check
        int side = 8;
        System.out.println("idx " + CoordinateToColor.Type.RGB_TO_ZYX.lutIndex(7, 0, 0, 64, side) + " " + CoordinateToColor.Type.RGB_TO_ZYX.lutIndex(0, 7, 0, 64, side) + " " + CoordinateToColor.Type.RGB_TO_ZYX.lutIndex(0, 0, 7, 64, side));
    }
}
