/*
 * Describes one sticker within a folder: a string, an int image id, an optional bitmap and a
 * folder name. The two-argument constructor fills only the id and string, so the bitmap and folder
 * must be set separately when needed.
 */
package com.dorrevex.printerzips.model.screen.edit;

import android.graphics.Bitmap;

public class StickersByFolder {

    private String stickerString;
    private int stickerImage;
    /**
     * Null unless setStickerBitmap is called; neither constructor sets it.
     */
    private Bitmap stickerBitmap;
    private String stickerFolder;

    public StickersByFolder() {

    }

    /**
     * Leaves stickerBitmap and stickerFolder null.
     */
    public StickersByFolder(int stickerImage, String stickerString) {
        this.stickerImage = stickerImage;
        this.stickerString = stickerString;
    }

    public String getStickerString() {
        return stickerString;
    }

    public void setStickerString(String stickerString) {
        this.stickerString = stickerString;
    }

    public int getStickerImage() {
        return stickerImage;
    }

    public void setStickerImage(int stickerImage) {
        this.stickerImage = stickerImage;
    }

    public Bitmap getStickerBitmap() {
        return stickerBitmap;
    }

    public void setStickerBitmap(Bitmap stickerBitmap) {
        this.stickerBitmap = stickerBitmap;
    }

    public String getStickerFolder() {
        return stickerFolder;
    }

    public void setStickerFolder(String stickerFolder) {
        this.stickerFolder = stickerFolder;
    }
}
