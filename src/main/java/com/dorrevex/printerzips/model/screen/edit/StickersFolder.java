/*
 * Describes one sticker folder entry: an int image id and a string, both set only through setters.
 * A new instance starts with id 0 and a null string.
 */
package com.dorrevex.printerzips.model.screen.edit;

public class StickersFolder {
    private int stickerFolderImage;
    private String stickerFolderString;

    public int getStickerFolderImage() {
        return stickerFolderImage;
    }

    public void setStickerFolderImage(int stickerFolderImage) {
        this.stickerFolderImage = stickerFolderImage;
    }

    public String getStickerFolderString() {
        return stickerFolderString;
    }

    public void setStickerFolderString(String stickerFolderString) {
        this.stickerFolderString = stickerFolderString;
    }
}
