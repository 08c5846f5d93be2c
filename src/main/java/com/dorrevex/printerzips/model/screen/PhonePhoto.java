package com.dorrevex.printerzips.model.screen;

/**
 * One photo of a phone album, as read from the media store.
 */
public class PhonePhoto {

    private int id;
    private String albumName;
    private String photoUri;

    public PhonePhoto() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }
}
