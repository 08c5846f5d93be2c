/* Stand-in for the Copilot analytics SDK (see AnalyticsEvent): provider groups. */
package com.copilot.analytics.providers;

public enum ProviderGroup {
    All, Engagement, Main
}
