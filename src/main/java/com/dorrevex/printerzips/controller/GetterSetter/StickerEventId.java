/*
 * Mutable pair of a sticker id and an event id, both primitive ints that read 0 until set.
 */
package com.dorrevex.printerzips.controller.GetterSetter;

public class StickerEventId {

    private int stickerId, eventId;

    public int getStickerId() {
        return stickerId;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }
}
