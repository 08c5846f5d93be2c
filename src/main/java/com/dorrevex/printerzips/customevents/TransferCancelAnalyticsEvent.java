/*
 * Builds a user-origin Transfer_Cancel analytics event; the constructor string is stored in
 * mError, tagged with the parameter key transfer_cancel, and only the event name reaches the base
 * class.
 */
package com.dorrevex.printerzips.customevents;

import com.copilot.analytics.AnalyticsEvent;
import com.copilot.analytics.CustomEventParameter;
import com.copilot.analytics.EventOrigin;
import com.copilot.analytics.Grouping;
import com.copilot.analytics.providers.ProviderGroup;

@Grouping(groups = {ProviderGroup.All})
public class TransferCancelAnalyticsEvent extends AnalyticsEvent {

    @CustomEventParameter(value = "transfer_cancel")
    private String mError;

    public TransferCancelAnalyticsEvent(String error) {
        super("Transfer_Cancel");
        mError = error;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
