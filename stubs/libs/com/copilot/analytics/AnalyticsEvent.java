/*
 * Stand-in for the Copilot analytics SDK (com.copilot.analytics), which no registry serves.
 * Only the members the app's event classes use: nothing in the app sends an event.
 */
package com.copilot.analytics;

public abstract class AnalyticsEvent {

    protected AnalyticsEvent(String eventName) {
    }

    protected AnalyticsEvent(String eventName, String screenName) {
    }

    public abstract EventOrigin getEventOrigin();
}
