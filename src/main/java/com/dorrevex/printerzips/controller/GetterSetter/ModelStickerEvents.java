/*
 * Holds one sticker folder as an id, a name and its ModelSticker list. Java serialization of a
 * folder writes each sticker with it, leaving out their transient bitmaps.
 */
package com.dorrevex.printerzips.controller.GetterSetter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One sticker folder (event) with its stickers.
 */
public class ModelStickerEvents implements Serializable {
    private int id;
    private String name;
    /**
     * Starts as an empty list, so a folder with no stickers key gives an empty list rather than
     * null.
     */
    private List<ModelSticker> stickers = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ModelSticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<ModelSticker> stickers) {
        this.stickers = stickers;
    }
}
