/*
 * Holds the sticker catalogue as a list of sticker events, a response model that
 * JacksonHandler.createResponse can fill.
 */
package com.dorrevex.printerzips.controller.GetterSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker catalogue: {"events":[{"id","name","stickers":[...]}]}.
 */
public class StickerResponse extends MasterResponse {
    /**
     * Starts empty, so a reply without an events key still gives a list to iterate.
     */
    private List<ModelStickerEvents> events = new ArrayList<>();

    public List<ModelStickerEvents> getEvents() {
        return events;
    }

    public void setEvents(List<ModelStickerEvents> events) {
        this.events = events;
    }
}
