/*
 * Serializable value holding a thumbnail URL and a full URL. Two photos are equal when both URLs
 * match, and the hash mixes both URLs so equal photos hash alike.
 */
package com.dorrevex.printerzips.controller.common;

import java.io.Serializable;

public class Photo implements Serializable {
    private static final String LOG_TAG = "Photo";

    private final String thumbURL;
    private final String fullURL;


    public Photo(String thumbURL, String fullURL) {
        this.thumbURL = thumbURL;
        this.fullURL = fullURL;
    }

    public String getThumbnailURL() {
        return thumbURL;
    }

    public String getFullURL() {
        return fullURL;
    }


    /**
     * Throws NullPointerException when either URL is null.
     */
    public int hashCode() {
        int result = 17;
        result = 31 * result + thumbURL.hashCode();
        result = 31 * result + fullURL.hashCode();
        return result;
    }


    public boolean equals(Object other) {
        // A null argument fails instanceof, so equals returns false.
        if ((other instanceof Photo) == false) {
            return false;
        }
        Photo castOther = (Photo) other;
        return castOther.thumbURL.equals(thumbURL) && castOther.fullURL
                .equals(fullURL);
    }
}
