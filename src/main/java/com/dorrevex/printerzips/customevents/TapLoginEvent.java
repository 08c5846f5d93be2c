/*
 * Describes a user-origin analytics event with no parameters; its constructor hands the base class
 * the fixed name tap_login and the second value login.
 */
package com.dorrevex.printerzips.customevents;

import com.copilot.analytics.AnalyticsEvent;
import com.copilot.analytics.EventOrigin;
import com.copilot.analytics.Grouping;
import com.copilot.analytics.providers.ProviderGroup;

@Grouping(groups = {ProviderGroup.All})
public class TapLoginEvent extends AnalyticsEvent {

    public TapLoginEvent() {
        super("tap_login", "login");
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
