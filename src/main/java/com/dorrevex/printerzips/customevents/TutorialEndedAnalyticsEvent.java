/*
 * Describes a user-origin analytics event with no parameters; its constructor hands the base class
 * the name tutorial_ended and the second value quicktips_ended.
 */
package com.dorrevex.printerzips.customevents;

import com.copilot.analytics.AnalyticsEvent;
import com.copilot.analytics.EventOrigin;

public class TutorialEndedAnalyticsEvent extends AnalyticsEvent {

    public TutorialEndedAnalyticsEvent() {
        super("tutorial_ended", "quicktips_ended");
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
