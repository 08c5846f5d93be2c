/*
 * Holds the state of one image in a print preview (id, URL, position, page count, timestamp text
 * and flag, zoom scale, filter, staggered and selected flags, plus an in-memory bitmap) and lets
 * it travel between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * must handle the fields in the same order: writeToParcel flattens every field except the bitmap,
 * and CREATOR rebuilds instances through the protected constructor.
 */
package com.dorrevex.printerzips.model.screen;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class PrintPreview implements Parcelable {
    private String imageId;
    private int position;
    private String imageUrl;
    private int pageCount;
    private String timeStamp;
    private boolean timeStampStatus;
    private float zoomScale;
    boolean staggeredStatus;
    boolean selected;
    /**
     * writeToParcel never writes this field, so an instance rebuilt from a Parcel always has a
     * null bitmap and the caller must set it again.
     */
    private transient Bitmap imagebitmap;
    /**
     * Defaults to false on objects made with the no-argument constructor; a parceled copy takes
     * whatever byte was written.
     */
    private boolean isColorFilterApplied = false;


    public PrintPreview() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; swapping any two reads would
     * shift every later value into the wrong field, for example putting the zoom float's bits into
     * an int. Each boolean comes back from one byte, where any nonzero value means true.
     */
    protected PrintPreview(Parcel in) {
        imageId = in.readString();
        position = in.readInt();
        imageUrl = in.readString();
        pageCount = in.readInt();
        timeStamp = in.readString();
        timeStampStatus = in.readByte() != 0;
        zoomScale = in.readFloat();
        isColorFilterApplied = in.readByte() != 0;
        staggeredStatus = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild instances on the receiving side; newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Creator<PrintPreview> CREATOR = new Creator<PrintPreview>() {
        @Override
        public PrintPreview createFromParcel(Parcel in) {
            return new PrintPreview(in);
        }

        @Override
        public PrintPreview[] newArray(int size) {
            return new PrintPreview[size];
        }
    };

    public float getZoomScale() {
        return zoomScale;
    }

    public void setZoomScale(float zoomScale) {
        this.zoomScale = zoomScale;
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

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public Bitmap getImagebitmap() {
        return imagebitmap;
    }

    public void setImagebitmap(Bitmap imagebitmap) {
        this.imagebitmap = imagebitmap;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public boolean isTimeStampStatus() {
        return timeStampStatus;
    }

    public void setTimeStampStatus(boolean timeStampStatus) {
        this.timeStampStatus = timeStampStatus;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isColorFilterApplied() {
        return isColorFilterApplied;
    }

    public void setColorFilterApplied(boolean colorFilterApplied) {
        isColorFilterApplied = colorFilterApplied;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Any new field must be added here and in the Parcel constructor at the same position.
     * Booleans go out as one byte each, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageId);
        dest.writeInt(position);
        dest.writeString(imageUrl);
        dest.writeInt(pageCount);
        dest.writeString(timeStamp);
        dest.writeByte((byte) (timeStampStatus ? 1 : 0));
        dest.writeFloat(zoomScale);
        dest.writeByte((byte) (isColorFilterApplied ? 1 : 0));
        dest.writeByte((byte) (staggeredStatus ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
