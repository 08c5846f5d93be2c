package com.dorrevex.printerzips.model.screen.sync;

import java.io.Serializable;

/**
 * A sticker or frame of the sync screens: its asset path, its id on the printer and whether it is
 * chosen.
 */
public class StickerSelector implements Serializable {
    private String path;
    private int stickerId;
    private boolean isSelected;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStickerId() {
        return stickerId;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
