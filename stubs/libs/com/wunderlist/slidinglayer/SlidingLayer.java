/* Stand-in for the sliding-layer library (com.wunderlist:sliding-layer, not served by Maven Central): a layer
 * that holds its child views and opens or closes them from code. Only the members the app calls. */
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A closed layer is hidden with its children; openLayer shows it over the views below. It starts
 * closed. Dragging the layer open or shut is not offered here, so setSlidingEnabled only records
 * the wish (the app turns dragging off).
 */
public class SlidingLayer extends FrameLayout {

    private boolean opened;
    private boolean slidingEnabled = true;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        this.slidingEnabled = slidingEnabled;
    }
}
