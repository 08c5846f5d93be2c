/*
 * Builds a user-origin tap_sticker analytics event, with second value stickers_screen, carrying a
 * category and a sticker name as two tagged parameters.
 */
package com.dorrevex.printerzips.customevents;

import android.util.Log;

import com.copilot.analytics.AnalyticsEvent;
import com.copilot.analytics.CustomEventParameter;
import com.copilot.analytics.EventOrigin;
import com.copilot.analytics.Grouping;
import com.copilot.analytics.providers.ProviderGroup;

@Grouping(groups = {ProviderGroup.All})
public class TapStickerAnalyticsEvent extends AnalyticsEvent {

    @CustomEventParameter(value = "category")
    private String mCategory;

    @CustomEventParameter(value = "sticker")
    private String mSticker;

    public TapStickerAnalyticsEvent(String category, String name) {
        super("tap_sticker", "stickers_screen");
        mCategory = category;
        mSticker = name;
        // Also writes both values to the debug log under the tag CopilotStickerFrame, which the
        // frame event uses too, so one logcat filter shows both; a null argument prints as the
        // text null.
        Log.d("CopilotStickerFrame", "TapStickerAnalyticsEvent: Category - " + category + " , Name - " + name);
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
