/*
 * Describes a user-origin analytics event with no parameters; its constructor hands the base class
 * the fixed name take_photo and the second value camera.
 */
package com.dorrevex.printerzips.customevents;

import com.copilot.analytics.AnalyticsEvent;
import com.copilot.analytics.EventOrigin;
import com.copilot.analytics.Grouping;
import com.copilot.analytics.providers.ProviderGroup;

@Grouping(groups = {ProviderGroup.All})
public class TakePhotoAnalyticsEvent extends AnalyticsEvent {

    public TakePhotoAnalyticsEvent() {
        super("take_photo", "camera");
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
