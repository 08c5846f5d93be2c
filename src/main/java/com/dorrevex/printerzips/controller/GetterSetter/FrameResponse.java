/*
 * Holds the frame catalogue as a list of frame events, a response model that
 * JacksonHandler.createResponse can fill.
 */
package com.dorrevex.printerzips.controller.GetterSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame catalogue: {"events":[{"id","name","frames":[...]}]}.
 */
public class FrameResponse extends MasterResponse {
    /**
     * Starts empty, so a reply without an events key still gives a list to iterate.
     */
    private List<ModelFrameEvents> events = new ArrayList<>();

    public List<ModelFrameEvents> getEvents() {
        return events;
    }

    public void setEvents(List<ModelFrameEvents> events) {
        this.events = events;
    }
}
