package com.dorrevex.printerzips.controller.helper;

import android.view.View;

/**
 * Keeps a quick second tap from starting the same action twice.
 */
public class MultiClickPreventer {

    private static final long DELAY_MILLIS = 1000;

    /**
     * Disables the view and enables it again after a second.
     */
    public static void preventMultiClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, DELAY_MILLIS);
    }
}
