package com.dorrevex.printerzips.model.screen;

import java.io.Serializable;

/**
 * One photo of a gallery grid. It travels as an intent extra, alone or inside an ArrayList, so it
 * is Serializable. filePath keeps the "file://" prefix the loaders give it.
 */
public class Gallery implements Serializable {

    private String filePath;
    private String img_id;
    private String fileName;
    private int position;
    private boolean staggeredStatus;
    private boolean selected;
    /**
     * True while the photo is still being fetched; the grid then shows a loader on the tile.
     */
    private boolean showLoader;

    public Gallery() {
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getImg_id() {
        return img_id;
    }

    public void setImg_id(String img_id) {
        this.img_id = img_id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean getStaggeredStatus() {
        return staggeredStatus;
    }

    public void setStaggeredStatus(boolean staggeredStatus) {
        this.staggeredStatus = staggeredStatus;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isShowLoader() {
        return showLoader;
    }
}
