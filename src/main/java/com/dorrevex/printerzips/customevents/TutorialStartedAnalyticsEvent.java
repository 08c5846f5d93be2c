/*
 * Describes a user-origin analytics event with no parameters; its constructor hands the base class
 * the fixed name tutorial_started and the second value quicktips_started.
 */
package com.dorrevex.printerzips.customevents;

import com.copilot.analytics.AnalyticsEvent;
import com.copilot.analytics.EventOrigin;
import com.copilot.analytics.Grouping;
import com.copilot.analytics.providers.ProviderGroup;

@Grouping(groups = {ProviderGroup.All})
public class TutorialStartedAnalyticsEvent extends AnalyticsEvent {

    public TutorialStartedAnalyticsEvent() {
        super("tutorial_started", "quicktips_started");
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
