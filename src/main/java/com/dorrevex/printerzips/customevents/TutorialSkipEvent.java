/*
 * Builds a user-origin tutorial_skip analytics event, with second value onboarding_skipped, that
 * carries a screen number passed as a string.
 */
package com.dorrevex.printerzips.customevents;

import com.copilot.analytics.AnalyticsEvent;
import com.copilot.analytics.CustomEventParameter;
import com.copilot.analytics.EventOrigin;
import com.copilot.analytics.Grouping;
import com.copilot.analytics.providers.ProviderGroup;

@Grouping(groups = {ProviderGroup.All})
public class TutorialSkipEvent extends AnalyticsEvent {

    public TutorialSkipEvent(String screenNumber) {
        super("tutorial_skip", "onboarding_skipped");
        this.screenNumber = screenNumber;
    }

    // Although it is declared below the constructor, the constructor still assigns it; the value
    // is kept as text, so a caller passes "3" rather than 3.
    @CustomEventParameter(value = "screen_number")
    private String screenNumber;

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
