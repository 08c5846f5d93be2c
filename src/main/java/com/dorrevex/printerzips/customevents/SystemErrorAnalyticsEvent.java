/*
 * Builds a user-origin analytics event named System_Error_Please_reboot; its constructor passes
 * only that name to the base class and stores the caller's error text in the one field tagged with
 * the parameter key system_error.
 */
package com.dorrevex.printerzips.customevents;

import com.copilot.analytics.AnalyticsEvent;
import com.copilot.analytics.CustomEventParameter;
import com.copilot.analytics.EventOrigin;
import com.copilot.analytics.Grouping;
import com.copilot.analytics.providers.ProviderGroup;

@Grouping(groups = {ProviderGroup.All})
public class SystemErrorAnalyticsEvent extends AnalyticsEvent {

    @CustomEventParameter(value = "system_error")
    private String mError;

    public SystemErrorAnalyticsEvent(String error) {
        super("System_Error_Please_reboot");
        mError = error;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
