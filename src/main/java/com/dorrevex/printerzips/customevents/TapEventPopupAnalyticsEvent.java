/*
 * Builds a user-origin analytics event named tap_event_popup, with second value
 * event_popup_screen, that carries one caller-supplied string.
 */
package com.dorrevex.printerzips.customevents;

import com.copilot.analytics.AnalyticsEvent;
import com.copilot.analytics.CustomEventParameter;
import com.copilot.analytics.EventOrigin;
import com.copilot.analytics.Grouping;
import com.copilot.analytics.providers.ProviderGroup;

@Grouping(groups = {ProviderGroup.All})
public class TapEventPopupAnalyticsEvent extends AnalyticsEvent {

    // Holds the constructor argument under the parameter key event_name; it is set once, and
    // nothing in this class changes it afterwards.
    @CustomEventParameter(value = "event_name")
    private String mEvent;

    public TapEventPopupAnalyticsEvent(String event) {
        super("tap_event_popup", "event_popup_screen");
        mEvent = event;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
