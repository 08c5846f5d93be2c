/*
 * Describes a user-origin analytics event with no parameters; its constructor hands the base class
 * the fixed name tap_print_preview and the second value photo.
 */
package com.dorrevex.printerzips.customevents;

import com.copilot.analytics.AnalyticsEvent;
import com.copilot.analytics.EventOrigin;
import com.copilot.analytics.Grouping;
import com.copilot.analytics.providers.ProviderGroup;

@Grouping(groups = {ProviderGroup.All})
public class TapEditPhotoEvent extends AnalyticsEvent {
    public TapEditPhotoEvent() {
        super("tap_print_preview", "photo");
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
