/*
 * Models the event pop-up reply as one nested EventMessage holding an id, the message text and a
 * thumbnail string, filled from JSON by matching field names.
 */
package com.dorrevex.printerzips.controller.GetterSetter;

/**
 * The event pop-up: {"event_message":{"id","message","thumbnail"}}.
 */
public class ModelEventMessage extends MasterResponse {
    /**
     * Named with an underscore to match the event_message key; it stays null when the reply lacks
     * that key.
     */
    private EventMessage event_message;

    public EventMessage getEvent_message() {
        return event_message;
    }

    public void setEvent_message(EventMessage event_message) {
        this.event_message = event_message;
    }

    /**
     * Static, so Jackson can build it without an outer instance; a missing id reads as 0.
     */
    public static class EventMessage {
        private int id;
        private String message;
        private String thumbnail;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }
}
