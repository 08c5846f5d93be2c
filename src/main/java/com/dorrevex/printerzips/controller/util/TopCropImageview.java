/*
 * Scales the drawable through its own matrix so it covers the padded view area, centred across and
 * pinned to the top. The matrix is rebuilt whenever the frame or the drawable changes, since
 * either one alters the scale.
 */
package com.dorrevex.printerzips.controller.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that fills its width and height like centerCrop, but keeps the top of the picture
 * and crops what overflows at the bottom (or both sides).
 */
public class TopCropImageview extends AppCompatImageView {

    public TopCropImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With any other scale type the view would ignore the matrix set in recomputeMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        recomputeMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        recomputeMatrix();
    }

    private void recomputeMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth <= 0 || viewHeight <= 0) {
            // Until a drawable of known size and a non-empty area both exist, the previous matrix
            // stays.
            return;
        }
        // The larger ratio covers both directions: a 100x200 area and a 400x400 drawable give
        // max(0.25, 0.5) = 0.5, a 200x200 image.
        float scale = Math.max((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Only x shifts: here (100 - 200) / 2 = -50 crops 50 on each side, while y stays 0 so any
        // overflow falls at the bottom.
        matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f, 0);
        setImageMatrix(matrix);
    }
}
