// Stand-in for the app-rating library's dialog (com.stepstone.apprating, not served by Maven
// Central): the builder members the app calls and a plain dialog with a star bar that reports to
// the activity, which must implement RatingDialogListener.
package com.stepstone.apprating;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.List;

/**
 * Collects the title, description, button texts, note list, default rating and cancel flag in the
 * Builder, and show() builds a plain AlertDialog with a whole-step star bar: one star per note, or
 * five when no notes are set. The activity passed to create must implement RatingDialogListener,
 * or show() fails on the cast. The positive button reports the rating cut to an int, with an empty
 * comment. The color, text-color and window-animation setters store nothing.
 */
public class AppRatingDialog {

    private final FragmentActivity activity;
    private final Builder builder;

    private AppRatingDialog(FragmentActivity activity, Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    public void show() {
        final RatingDialogListener listener = (RatingDialogListener) activity;
        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(builder.noteDescriptions == null ? 5 : builder.noteDescriptions.size());
        ratingBar.setStepSize(1);
        ratingBar.setRating(builder.defaultRating);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(builder.title)
                .setMessage(builder.description)
                .setView(layout)
                .setPositiveButton(builder.positiveButtonText,
                        (d, w) -> listener.onPositiveButtonClicked((int) ratingBar.getRating(), ""))
                .setNegativeButton(builder.negativeButtonText, (d, w) -> listener.onNegativeButtonClicked())
                .create();
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        dialog.show();
    }

    public static class Builder {
        private String positiveButtonText;
        private String negativeButtonText;
        private List<String> noteDescriptions;
        private int defaultRating;
        private String title;
        private String description;
        private boolean canceledOnTouchOutside = true;

        public Builder setHintTextColor(int color) {
            return this;
        }

        public Builder setCommentTextColor(int color) {
            return this;
        }

        public Builder setCommentBackgroundColor(int color) {
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            positiveButtonText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            negativeButtonText = text;
            return this;
        }

        public Builder setNoteDescriptions(List<String> notes) {
            noteDescriptions = notes;
            return this;
        }

        public Builder setDefaultRating(int rating) {
            defaultRating = rating;
            return this;
        }

        public Builder setTitle(String text) {
            title = text;
            return this;
        }

        public Builder setDescription(String text) {
            description = text;
            return this;
        }

        public Builder setStarColor(int color) {
            return this;
        }

        public Builder setNoteDescriptionTextColor(int color) {
            return this;
        }

        public Builder setTitleTextColor(int color) {
            return this;
        }

        public Builder setDescriptionTextColor(int color) {
            return this;
        }

        public Builder setWindowAnimation(int style) {
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        public AppRatingDialog create(FragmentActivity activity) {
            return new AppRatingDialog(activity, this);
        }
    }
}
