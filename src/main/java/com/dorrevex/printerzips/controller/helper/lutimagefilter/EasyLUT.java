/*
 * Builds colour filters from lookup-table images. FromResourceBuilder collects resources, a
 * drawable id and an axis layout, decodes the image unscaled and passes it to lutFilter. lutFilter
 * checks the size, copies the pixels into a table and returns a Filter. That filter rounds each
 * pixel's channels to cube steps, finds the matching table entry through the layout's lutIndex and
 * writes the results into a new bitmap.
 */
package com.dorrevex.printerzips.controller.helper.lutimagefilter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.dorrevex.printerzips.controller.helper.lutimagefilter.filter.Filter;
import com.dorrevex.printerzips.controller.helper.lutimagefilter.lutimage.CoordinateToColor;

/**
 * Builds colour filters from a lookup-table (LUT) image: each colour of a picture is replaced by
 * the colour the LUT holds for it (nearest entry).
 */
public class EasyLUT {

    public static FromResourceBuilder fromResourceId() {
        return new FromResourceBuilder();
    }

    /**
     * A filter from a LUT image among the app's resources.
     */
    public static class FromResourceBuilder {
        /**
         * Defaults to RGB_TO_ZYX unless withColorAxes changes it. Resources and the bitmap id must
         * be set before createFilter.
         */
        private CoordinateToColor.Type colorAxes = CoordinateToColor.Type.RGB_TO_ZYX;
        private Resources resources;
        private int lutBitmapId;

        public FromResourceBuilder withColorAxes(CoordinateToColor.Type colorAxes) {
            this.colorAxes = colorAxes;
            return this;
        }

        public FromResourceBuilder withResources(Resources resources) {
            this.resources = resources;
            return this;
        }

        public FromResourceBuilder withLutBitmapId(int lutBitmapId) {
            this.lutBitmapId = lutBitmapId;
            return this;
        }

        public Filter createFilter() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inScaled false keeps the image at its own pixel size. Density scaling would change
            // width and height and fail the cube check.
            options.inScaled = false;
            return lutFilter(BitmapFactory.decodeResource(resources, lutBitmapId, options), colorAxes);
        }
    }

    /**
     * The LUT image holds a colour cube of side n in width x height = n³ pixels.
     */
    private static Filter lutFilter(Bitmap lut, final CoordinateToColor.Type colorAxes) {
        final int lutWidth = lut.getWidth();
        // The cube side is the cube root of the pixel count: a 512x512 image has 262144 pixels and
        // a side of 64.
        final int side = (int) Math.round(Math.cbrt((double) lutWidth * lut.getHeight()));
        // Rejects sizes that are not a whole cube or whose width is not a whole number of tiles.
        // For 512 wide with side 64, there are 8 tiles per row.
        if (side * side * side != lutWidth * lut.getHeight() || lutWidth % side != 0) {
            throw new IllegalArgumentException("not a LUT image: " + lutWidth + "x" + lut.getHeight());
        }
        final int[] table = new int[lutWidth * lut.getHeight()];
        lut.getPixels(table, 0, lutWidth, 0, 0, lutWidth, lut.getHeight());
        return new Filter() {
            @Override
            public Bitmap apply(Bitmap src) {
                int width = src.getWidth();
                int height = src.getHeight();
                int[] pixels = new int[width * height];
                src.getPixels(pixels, 0, width, 0, 0, width, height);
                for (int i = 0; i < pixels.length; i++) {
                    int p = pixels[i];
                    // The rounded steps index the table through the chosen layout. With side 64
                    // under RGB_TO_ZYX, a pixel of (255,0,0) reads the first pixel of tile 63.
                    int c = table[colorAxes.lutIndex(step(Color.red(p), side), step(Color.green(p), side),
                            step(Color.blue(p), side), lutWidth, side)];
                    // Keeps the source pixel's alpha and takes only red, green and blue from the
                    // table.
                    pixels[i] = (p & 0xFF000000) | (c & 0x00FFFFFF);
                }
                Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                result.setPixels(pixels, 0, width, 0, 0, width, height);
                return result;
            }
        };
    }

    private static int step(int channel, int side) {
        // Maps 0–255 onto 0 to side-1 by rounding. With side 64, the value 128 becomes
        // round(128*63/255) = round(31.62) = 32.
        return Math.round(channel * (side - 1) / 255f);
    }
}
