/*
 * Describes one image in a collage or gallery list: its URL, checked and loaded flags, a type
 * number, display coordinates, and multi-select and staggered flags. It implements Serializable,
 * so instances can be written with Java serialization and every field is included. The three
 * constructors differ only in how many fields they fill; the rest keep their declared defaults.
 */
package com.dorrevex.printerzips.model.screen.collage;

import java.io.Serializable;

public class Images implements Serializable {

    String image_url;
    boolean is_checked;
    boolean is_Loaded = false;
    /**
     * Starts at 0 unless a constructor or setType changes it.
     */
    int type = 0;
    /**
     * Both coordinates start at -1 and no constructor sets them, so -1 remains until setDisplayX
     * or setDisplayY is called.
     */
    int displayX = -1;
    int displayY = -1;
    boolean isMultiSelectEnable = false;
    boolean staggeredStatus;

    public Images() {

    }

    /**
     * Only the URL is set; both flags start false, type is 0 and the coordinates are -1.
     */
    public Images(String imageUrl) {
        this.image_url = imageUrl;
    }

    /**
     * Sets every field except displayX and displayY, which stay at -1.
     */
    public Images(String image_url, boolean is_checked, boolean is_Loaded, int type, boolean isMultiSelectEnable, boolean staggeredStatus) {
        this.image_url = image_url;
        this.is_checked = is_checked;
        this.is_Loaded = is_Loaded;
        this.type = type;
        this.isMultiSelectEnable = isMultiSelectEnable;
        this.staggeredStatus = staggeredStatus;
    }

    public boolean isStaggeredStatus() {
        return staggeredStatus;
    }

    public void setStaggeredStatus(boolean staggeredStatus) {
        this.staggeredStatus = staggeredStatus;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String imageUrl) {
        this.image_url = imageUrl;
    }

    /**
     * This getter and is_Loaded keep the field names, so they do not follow the usual isX/getX
     * naming.
     */
    public boolean is_checked() {
        return is_checked;
    }

    public void setIs_checked(boolean is_checked) {
        this.is_checked = is_checked;
    }

    public boolean is_Loaded() {
        return is_Loaded;
    }

    public void setIs_Loaded(boolean is_Loaded) {
        this.is_Loaded = is_Loaded;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDisplayX() {
        return displayX;
    }

    public void setDisplayX(int displayX) {
        this.displayX = displayX;
    }

    public int getDisplayY() {
        return displayY;
    }

    public void setDisplayY(int displayY) {
        this.displayY = displayY;
    }

    public boolean isMultiSelectEnable() {
        return isMultiSelectEnable;
    }

    public void setMultiSelectEnable(boolean isMultiSelectEnable) {
        this.isMultiSelectEnable = isMultiSelectEnable;
    }
}
