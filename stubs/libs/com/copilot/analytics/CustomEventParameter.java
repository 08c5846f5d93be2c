/* Stand-in for the Copilot analytics SDK (see AnalyticsEvent): names a field sent as an event parameter. */
package com.copilot.analytics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CustomEventParameter {
    String value();
}
