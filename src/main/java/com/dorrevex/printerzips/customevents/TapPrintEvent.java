/*
 * Builds a user-origin tap_print analytics event, with second value print_preview, tagged with the
 * All, Engagement and Main provider groups. The public constructor turns its two flags into fixed
 * strings from the nested Format and Timestamp holders and stores the copy count unchanged.
 */
package com.dorrevex.printerzips.customevents;

import com.copilot.analytics.AnalyticsEvent;
import com.copilot.analytics.CustomEventParameter;
import com.copilot.analytics.EventOrigin;
import com.copilot.analytics.Grouping;
import com.copilot.analytics.providers.ProviderGroup;

@Grouping(groups = {ProviderGroup.All, ProviderGroup.Engagement, ProviderGroup.Main})
public class TapPrintEvent extends AnalyticsEvent {
    public TapPrintEvent(boolean isPortrait, int numOfCopies, boolean isTimestampOn){
        super("tap_print", "print_preview");
        // For example, isPortrait false gives format landscape, and isTimestampOn true gives
        // timestamp on.
        this.format = isPortrait ? Format.PORTRAIT : Format.LANDSCAPE;
        this.num_of_copies = numOfCopies;
        this.timestamp = isTimestampOn ? Timestamp.ON : Timestamp.OFF;
    }

    @Override
    public EventOrigin getEventOrigin() { return EventOrigin.User; }

    public static class Format {
        public static final String PORTRAIT = "portrait";
        public static final String LANDSCAPE = "landscape";
    }

    @CustomEventParameter(value = "format")
    private String format;

    @CustomEventParameter(value = "num_of_copies")
    private int num_of_copies;

    public static class Timestamp {
        public static final String ON = "on";
        public static final String OFF = "off";
    }

    @CustomEventParameter(value = "timestamp")
    private String timestamp;

    // This subclass-only constructor takes any event name and sets no parameters, so format and
    // timestamp stay null and num_of_copies stays 0.
    protected TapPrintEvent(String eventName){
        super(eventName);
    }
}
