/* Stand-in for the sliding-layer library (com.wunderlist:sliding-layer, not served by Maven Central): a layer
 * that holds its child views and opens or closes them from code. Only the members the app calls. */
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A closed layer is hidden with its children; openLayer shows it over the views below. It starts
 * closed. Dragging the layer open or shut is not offered here, so setSlidingEnabled changes nothing
 * (the app turns dragging off).
 */
public class SlidingLayer extends FrameLayout {

    private boolean opened;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void openLayer(boolean smoothAnimation) {
        opened = true;
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void closeLayer(boolean smoothAnimation) {
        opened = false;
        setVisibility(GONE);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
    }
}
