/*
 * Holds one frame folder as an id, a name and its ModelFrame list. Java serialization of a folder
 * also writes every frame, so it needs ModelFrame to be serializable too.
 */
package com.dorrevex.printerzips.controller.GetterSetter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One frame folder (event) with its frames.
 */
public class ModelFrameEvents implements Serializable {
    private int id;
    private String name;
    /**
     * Starts as an empty list, so a folder with no frames key gives an empty list rather than
     * null.
     */
    private List<ModelFrame> frames = new ArrayList<>();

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

    public List<ModelFrame> getFrames() {
        return frames;
    }

    public void setFrames(List<ModelFrame> frames) {
        this.frames = frames;
    }
}
