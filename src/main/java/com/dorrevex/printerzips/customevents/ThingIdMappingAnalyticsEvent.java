/*
 * Builds a thing_id_mapping analytics event that pairs an old and a new unique physical thing id,
 * tagged with the All, Engagement and Main provider groups. Its origin is reported as Thing rather
 * than User.
 */
package com.dorrevex.printerzips.customevents;

import com.copilot.analytics.AnalyticsEvent;
import com.copilot.analytics.CustomEventParameter;
import com.copilot.analytics.EventOrigin;
import com.copilot.analytics.Grouping;
import com.copilot.analytics.providers.ProviderGroup;

@Grouping(groups = {ProviderGroup.All, ProviderGroup.Engagement, ProviderGroup.Main})
public class ThingIdMappingAnalyticsEvent extends AnalyticsEvent {

    @CustomEventParameter(value = "old_unique_physical_thing_id")
    private String old_unique_physical_thing_id;
    @CustomEventParameter(value = "new_unique_physical_thing_id")
    private String new_unique_physical_thing_id;

    // Only the event name goes to the base class; the two ids are stored unchanged under parameter
    // keys that match their field names.
    public ThingIdMappingAnalyticsEvent(String old_unique_physical_thing_id, String new_unique_physical_thing_id) {
        super("thing_id_mapping");
        this.old_unique_physical_thing_id = old_unique_physical_thing_id;
        this.new_unique_physical_thing_id = new_unique_physical_thing_id;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.Thing;
    }
}
