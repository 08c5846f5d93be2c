/*
 * Reads two lists for the text editor: colour ints resolved from a typed-array resource, and the
 * file names found in the fonts asset folder.
 */
package com.dorrevex.printerzips.controller.manager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;

import com.dorrevex.printerzips.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The text editor's choices: the colours of R.array.editor_text_colors and the fonts shipped in
 * assets/fonts.
 */
public class Assetmanager {

    private static final String TAG = "Assetmanager";
    private static final String FONTS_FOLDER = "fonts";

    public static int[] getColors(Context context) {
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.editor_text_colors);
        int[] colors = new int[typedArray.length()];
        for (int i = 0; i < colors.length; i++) {
            // An entry left undefined reads as 0 instead of failing.
            colors[i] = typedArray.getColor(i, 0);
        }
        // Recycled only after every entry is read, since the array must not be used afterwards.
        typedArray.recycle();
        return colors;
    }

    /**
     * File names under assets/fonts, to be opened as "fonts/" + name.
     */
    public static List<String> fontsList(Context context) {
        List<String> fonts = new ArrayList<>();
        try {
            // The names come back relative to the folder, and a null result leaves the list empty.
            String[] names = context.getAssets().list(FONTS_FOLDER);
            if (names != null) {
                fonts.addAll(Arrays.asList(names));
            }
        } catch (IOException e) {
            // A read failure is only logged, so callers get an empty list rather than an
            // exception.
            Log.e(TAG, "fontsList: " + e);
        }
        return fonts;
    }
}
