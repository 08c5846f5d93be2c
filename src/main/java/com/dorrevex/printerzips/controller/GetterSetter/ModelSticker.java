/*
 * Holds one sticker of the catalogue: the fields read from the server (id, is_active, event_id,
 * name, image, thumbnail) and local state the app sets later (downloaded file path, download
 * status, event name and a decoded bitmap).
 */
package com.dorrevex.printerzips.controller.GetterSetter;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A sticker of the catalogue, shaped like ModelFrame. The event id is a primitive so that
 * adapters can compare it with ==. The bitmap is transient: it never goes through serialization.
 */
public class ModelSticker implements Serializable {
    /**
     * Boxed, so a missing id or is_active stays null instead of 0; unboxing either while it is
     * null throws NullPointerException.
     */
    private Integer id, is_active;
    private int event_id;
    private String name, image;
    private String thumbnail;
    private String downloadedImagePath;
    /**
     * JacksonHandler marks Bitmap as an ignored type, so this field is also left out of any JSON
     * written or read.
     */
    private transient Bitmap mBitmap;
    /**
     * A plain int with no constants defined here, so a new sticker starts at status 0.
     */
    private int downLoadStatus;
    private String mEventName;

    public String getmEventName() {
        return mEventName;
    }

    public void setmEventName(String _eventName) {
        this.mEventName = _eventName;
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

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDownloadedImagePath() {
        return downloadedImagePath;
    }

    public void setDownloadedImagePath(String downloadedImagePath) {
        this.downloadedImagePath = downloadedImagePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public Integer getIs_active() {
        return is_active;
    }

    public void setIs_active(Integer is_active) {
        this.is_active = is_active;
    }
}
