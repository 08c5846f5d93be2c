/*
 * Builds a user-origin tap_frame analytics event, with second value frames_screen, carrying a
 * category and a frame name as two tagged parameters.
 */
package com.dorrevex.printerzips.customevents;

import android.util.Log;

import com.copilot.analytics.AnalyticsEvent;
import com.copilot.analytics.CustomEventParameter;
import com.copilot.analytics.EventOrigin;
import com.copilot.analytics.Grouping;
import com.copilot.analytics.providers.ProviderGroup;

@Grouping(groups = {ProviderGroup.All})
public class TapFrameAnalyticsEvent extends AnalyticsEvent {

    @CustomEventParameter(value = "category")
    private String mCategory;

    @CustomEventParameter(value = "frame")
    private String mFrame;

    public TapFrameAnalyticsEvent(String category, String name) {
        super("tap_frame", "frames_screen");
        mCategory = category;
        mFrame = name;
        // Also writes both values to the debug log under the tag CopilotStickerFrame, which the
        // sticker event uses too, so one logcat filter shows both; a null argument prints as the
        // text null.
        Log.d("CopilotStickerFrame", "TapFrameAnalyticsEvent: Category - " + category + " , Name - " + name);
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
