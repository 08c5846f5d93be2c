/*
 * Describes one frame choice in the editor: an int frame image id, a name, a selected flag, and
 * two bitmaps, one for the main edited image and one for the frame image. The setters store the
 * bitmaps by reference without copying them.
 */
package com.dorrevex.printerzips.model.screen.edit;

import android.graphics.Bitmap;

public class Frames {
    private int framesImage;
    private String framesName;
    /**
     * Starts false; the setter assigns it directly because its parameter has a different name.
     */
    private boolean isSelected;
    /**
     * Both bitmaps start null and stay null until their setters are called.
     */
    private Bitmap mainEditedImage,frameImageBitmap;
    public int getFramesImage() {
        return framesImage;
    }
    public void setFramesImage(int framesImage) {
        this.framesImage = framesImage;
    }
    public String getFramesName() {
        return framesName;
    }
    public void setFramesName(String framesName) {
        this.framesName = framesName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public Bitmap getMainEditedImage() {
        return mainEditedImage;
    }

    public void setMainEditedImage(Bitmap mainEditedImage) {
        this.mainEditedImage = mainEditedImage;
    }

    public Bitmap getFrameImageBitmap() {
        return frameImageBitmap;
    }

    public void setFrameImageBitmap(Bitmap frameImageBitmap) {
        this.frameImageBitmap = frameImageBitmap;
    }
}
