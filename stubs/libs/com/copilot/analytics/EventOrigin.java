/* Stand-in for the Copilot analytics SDK (see AnalyticsEvent): where an event comes from. */
package com.copilot.analytics;

public enum EventOrigin {
    User, Thing
}
