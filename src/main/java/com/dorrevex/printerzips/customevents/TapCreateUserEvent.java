/*
 * Describes a user-origin analytics event with no parameters; its constructor hands the base class
 * the fixed name tap_create_account and the second value sign_up.
 */
package com.dorrevex.printerzips.customevents;

import com.copilot.analytics.AnalyticsEvent;
import com.copilot.analytics.EventOrigin;
import com.copilot.analytics.Grouping;
import com.copilot.analytics.providers.ProviderGroup;

@Grouping(groups = {ProviderGroup.All})
public class TapCreateUserEvent extends AnalyticsEvent {

    public TapCreateUserEvent() {
        super("tap_create_account", "sign_up");
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
