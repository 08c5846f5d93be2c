package com.dorrevex.printerzips.model.screen.edit;

import android.graphics.Bitmap;

/**
 * One filter of the editor's filter strip: its 4x5 colour matrix (null for the original photo),
 * the preview of the photo under it and whether it was chosen.
 */
public class Filters {
    private float[] colorMatrix;
    private Bitmap filterImagePreview;
    private boolean isSelected;

    public float[] getColorMatrix() {
        return colorMatrix;
    }

    public void setColorMatrix(float[] colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    public Bitmap getFilterImagePreview() {
        return filterImagePreview;
    }

    public void setFilterImagePreview(Bitmap filterImagePreview) {
        this.filterImagePreview = filterImagePreview;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
