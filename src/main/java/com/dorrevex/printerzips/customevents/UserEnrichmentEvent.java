/*
 * Builds a user-origin user_enrichment analytics event carrying three caller-supplied strings: a
 * social type, a user id and a user name. Only the event name goes to the base class.
 */
package com.dorrevex.printerzips.customevents;

import com.copilot.analytics.AnalyticsEvent;
import com.copilot.analytics.CustomEventParameter;
import com.copilot.analytics.EventOrigin;
import com.copilot.analytics.Grouping;
import com.copilot.analytics.providers.ProviderGroup;

@Grouping(groups = {ProviderGroup.All})
public class UserEnrichmentEvent extends AnalyticsEvent {

    // The arguments are stored unchanged, in order, into the fields tagged social_type,
    // social_user_id and social_user_name, which are declared below.
    public UserEnrichmentEvent(String socialType, String socialUserId, String socialUserName) {
        super("user_enrichment");
        this.socialType = socialType;
        this.socialUserId = socialUserId;
        this.socialUserName = socialUserName;
    }

    @CustomEventParameter(value = "social_type")
    private String socialType;

    @CustomEventParameter(value = "social_user_id")
    private String socialUserId;

    @CustomEventParameter(value = "social_user_name")
    private String socialUserName;

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
