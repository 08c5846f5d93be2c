package com.dorrevex.printerzips.model.screen;

import android.graphics.drawable.Drawable;

import java.util.Vector;

/**
 * An album of the "My Gallery" popup: "All Photos" (id 0), one per media store bucket, or a social
 * source. The cover is a photo path, or a drawable for the social sources.
 */
public class PhoneAlbum {

    private long id;
    private String name;
    private String coverUri;
    private Drawable drawableCoverUri;
    private int count;
    private final Vector<PhonePhoto> albumPhotos = new Vector<>();

    public PhoneAlbum() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public void setCoverUri(Drawable drawableCoverUri) {
        this.drawableCoverUri = drawableCoverUri;
    }

    public Drawable getDrawableCoverUri() {
        return drawableCoverUri;
    }

    public Vector<PhonePhoto> getAlbumPhotos() {
        return albumPhotos;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
