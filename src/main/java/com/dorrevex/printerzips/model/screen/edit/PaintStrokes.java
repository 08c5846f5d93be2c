package com.dorrevex.printerzips.model.screen.edit;

/**
 * One brush of the paint strip: the drawable shown for it and the width it paints with, in pixels
 * of the screen.
 */
public class PaintStrokes {
    private int image;
    private float strokeWidth;

    public PaintStrokes(int image, float strokeWidth) {
        this.image = image;
        this.strokeWidth = strokeWidth;
    }

    public int getImage() {
        return image;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
