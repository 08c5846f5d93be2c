// Stand-in for the app-rating library's listener (com.stepstone.apprating, not served by Maven
// Central): the callbacks the app implements.
package com.stepstone.apprating.listener;

public interface RatingDialogListener {
    void onPositiveButtonClicked(int rate, String comment);

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}
