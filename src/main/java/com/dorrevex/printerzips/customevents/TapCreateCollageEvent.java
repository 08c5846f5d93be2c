/*
 * Describes a user-origin analytics event with no parameters; its constructor hands the base class
 * the fixed name tap_create_collage and the second value photo.
 */
package com.dorrevex.printerzips.customevents;

import com.copilot.analytics.AnalyticsEvent;
import com.copilot.analytics.EventOrigin;
import com.copilot.analytics.Grouping;
import com.copilot.analytics.providers.ProviderGroup;

@Grouping(groups = {ProviderGroup.All})
public class TapCreateCollageEvent extends AnalyticsEvent {

    public TapCreateCollageEvent() {
        super("tap_create_collage", "photo");
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
