package com.dorrevex.printerzips.controller.helper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

/**
 * Colour adjustment of the adjust-colours screen.
 */
public class ColorFiltersController {
    private static final String TAG = ColorFiltersController.class.getSimpleName();

    /**
     * Returns a new, mutable bitmap with each channel of src scaled: red, green and blue are
     * factors (1 leaves a channel unchanged) and alpha is the dark/light seek bar level, where
     * 128 leaves the picture unchanged, less darkens it and more lightens it. Results are clamped
     * to 0–255 and the pixels' own alpha is kept. Returns null for a null src or on failure.
     */
    public static Bitmap changeColors(Bitmap src, float red, float blue, float green, float alpha) {
        if (src == null) return null;
        try {
            int width = src.getWidth();
            int height = src.getHeight();
            int[] pixels = new int[width * height];
            src.getPixels(pixels, 0, width, 0, 0, width, height);
            float light = alpha / 128f;
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                pixels[i] = Color.argb(Color.alpha(p), scale(Color.red(p), red * light),
                        scale(Color.green(p), green * light), scale(Color.blue(p), blue * light));
            }
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
            return result;
        } catch (Exception e) {
            Log.e(TAG, "changeColors: " + e);
            return null;
        }
    }

    private static int scale(int value, float factor) {
        return Math.max(0, Math.min(255, Math.round(value * factor)));
    }
}
