/*
 * Describes one selectable collage frame: its position, whether it is selected, and an int image
 * id. There is no logic, and a new instance starts at position 0, not selected, with image id 0.
 */
package com.dorrevex.printerzips.model.screen.collage;

public class CollageFrame {
    private int position;
    private boolean selectStatus;
    private int imageResId;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(boolean selectStatus) {
        this.selectStatus = selectStatus;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }
}
