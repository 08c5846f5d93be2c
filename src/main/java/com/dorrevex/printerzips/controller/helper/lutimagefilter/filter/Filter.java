package com.dorrevex.printerzips.controller.helper.lutimagefilter.filter;

import android.graphics.Bitmap;

/**
 * A colour filter that makes a new bitmap from a source bitmap.
 */
public interface Filter {
    Bitmap apply(Bitmap src);
}
