/*
 * Serializable holder for one sticker group: a name, a count and a list of StickerSelector
 * entries, read and written through plain getters and setters.
 */
package com.dorrevex.printerzips.model.screen.sync;

import java.io.Serializable;
import java.util.ArrayList;

public class Stickers implements Serializable {

    private String stickerName ;

    private int stickerCount ;

    private ArrayList<StickerSelector> arrayListStickerPath ;

    public String getStickerName() {
        return stickerName;
    }

    public void setStickerName(String stickerName) {

        this.stickerName = stickerName;
    }

    public int getStickerCount() {
        return stickerCount;
    }

    public void setStickerCount(int stickerCount) {

        this.stickerCount = stickerCount;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show up here; it stays null
     * until the setter runs.
     */
    public ArrayList<StickerSelector> getArrayListStickerPath() {
        return arrayListStickerPath;
    }

    public void setArrayListStickerPath(ArrayList<StickerSelector> arrayListStickerPath) {
        this.arrayListStickerPath = arrayListStickerPath;
    }
}
