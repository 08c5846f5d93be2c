/*
 * Describes a user-origin analytics event with no parameters; its constructor hands the base class
 * the fixed name tap_photo and the second value gallery.
 */
package com.dorrevex.printerzips.customevents;

import com.copilot.analytics.AnalyticsEvent;
import com.copilot.analytics.EventOrigin;
import com.copilot.analytics.Grouping;
import com.copilot.analytics.providers.ProviderGroup;

@Grouping(groups = {ProviderGroup.All})
public class TapPhotoAnalyticsEvent extends AnalyticsEvent {

    public TapPhotoAnalyticsEvent() {
        super("tap_photo", "gallery");
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
