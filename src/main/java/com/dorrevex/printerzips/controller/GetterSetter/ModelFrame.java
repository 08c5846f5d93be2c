/*
 * Serializable holder for one frame item: its ids, name, image and thumbnail strings and active
 * flag, plus local state such as a downloaded file path, two bitmaps, a download status and an
 * adapter position. Every member is a plain getter or setter with no checks, so any value,
 * including null, is stored and returned as given.
 */
package com.dorrevex.printerzips.controller.GetterSetter;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ModelFrame implements Serializable  {
    /**
     * Boxed Integers, so each stays null until set; unboxing a getter's result to int before it is
     * set throws NullPointerException.
     */
    private Integer id, event_id, is_active;
    private String name, image, copilotId;
    private String thumbnail;
    private String downloadedImagePath;
    private Bitmap mBitmap;
    /**
     * Primitive, so it reads 0 until a caller sets it; the meaning of each value is left to
     * callers.
     */
    private int downLoadStatus;
    /**
     * Also 0 by default, which is a valid position, so an unset item looks like position 0.
     */
    private int stickerAdapterPosition;
    /**
     * Kept apart from mBitmap, so an edited image can be stored without replacing the plain one.
     */
    private Bitmap mainEditedBitmap;
    private String mEventName;

    public String getmEventName() {
        return mEventName;
    }

    /**
     * The parameter named _eventName is stored in mEventName and read back by getmEventName.
     */
    public void setmEventName(String _eventName) {
        this.mEventName = _eventName;
    }

    public Bitmap getMainEditedBitmap() {
        return mainEditedBitmap;
    }

    public void setMainEditedBitmap(Bitmap mainEditedBitmap) {
        this.mainEditedBitmap = mainEditedBitmap;
    }

    public int getStickerAdapterPosition() {
        return stickerAdapterPosition;
    }

    public void setStickerAdapterPosition(int stickerAdapterPosition) {
        this.stickerAdapterPosition = stickerAdapterPosition;
    }

    public int getDownLoadStatus() {
        return downLoadStatus;
    }

    public void setDownLoadStatus(int downLoadStatus) {
        this.downLoadStatus = downLoadStatus;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    public Integer getId() {
        return id;
    }

    public String getDownloadedImagePath() {
        return downloadedImagePath;
    }

    public void setDownloadedImagePath(String downloadedImagePath) {
        this.downloadedImagePath = downloadedImagePath;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getEvent_id() {
        return event_id;
    }

    public void setEvent_id(Integer event_id) {
        this.event_id = event_id;
    }

    public Integer getIs_active() {
        return is_active;
    }

    public void setIs_active(Integer is_active) {
        this.is_active = is_active;
    }

    public String getCopilotId() {
        return copilotId;
    }

    public void setCopilotId(String copilotId) {
        this.copilotId = copilotId;
    }
}
