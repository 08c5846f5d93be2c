/*
 * Builds a user-origin Wrong_Customer analytics event; the constructor string is stored in mError,
 * tagged with the parameter key wrong_customer, and only the event name reaches the base class.
 */
package com.dorrevex.printerzips.customevents;

import com.copilot.analytics.AnalyticsEvent;
import com.copilot.analytics.CustomEventParameter;
import com.copilot.analytics.EventOrigin;
import com.copilot.analytics.Grouping;
import com.copilot.analytics.providers.ProviderGroup;

@Grouping(groups = {ProviderGroup.All})
public class WrongCustomerAnalyticsEvent extends AnalyticsEvent {

    @CustomEventParameter(value = "wrong_customer")
    private String mError;

    public WrongCustomerAnalyticsEvent(String error) {
        super("Wrong_Customer");
        mError = error;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
