/*
 * Stand-in for the Copilot analytics SDK (com.copilot.analytics), which no registry serves.
 * Only the members the app's event classes use: nothing in the app sends an event.
 */
package com.copilot.analytics;

public abstract class AnalyticsEvent {
    private final String eventName;
    private final String screenName;

    protected AnalyticsEvent(String eventName) {
        this(eventName, null);
    }

    protected AnalyticsEvent(String eventName, String screenName) {
        this.eventName = eventName;
        this.screenName = screenName;
    }

    public String getEventName() {
        return eventName;
    }

    public String getScreenName() {
        return screenName;
    }

    public abstract EventOrigin getEventOrigin();
}
