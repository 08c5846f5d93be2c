/*
 * Shows an alert built from the values that getInstance stores and reports the user's choice to
 * VersionAlertDialogActionListener. The positive button passes requestId back and the negative
 * button passes nothing. Make it through getInstance, since the no-argument constructor leaves
 * every field at its default.
 */
package com.dorrevex.printerzips.controller.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Tells the user a newer app version exists. With okCheck only the positive button shows and the
 * dialog can't be cancelled; otherwise it offers the positive and negative buttons.
 */
public class VersionAlertDialog extends DialogFragment {

    private VersionAlertDialogActionListener listener;
    private boolean okCheck;
    private String message;
    private String positiveLabel;
    private String negativeLabel;
    private int requestId;

    /**
     * requestId lets one listener tell several dialogs apart when the positive button is pressed.
     */
    public static VersionAlertDialog getInstance(VersionAlertDialogActionListener listener, boolean okCheck, String message,
                                                 String positiveLabel, String negativeLabel, int requestId) {
        VersionAlertDialog dialog = new VersionAlertDialog();
        dialog.listener = listener;
        dialog.okCheck = okCheck;
        dialog.message = message;
        dialog.positiveLabel = positiveLabel;
        dialog.negativeLabel = negativeLabel;
        dialog.requestId = requestId;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(positiveLabel, (d, which) -> {
                    // Null-checked, so the dialog still closes when no listener was given.
                    if (listener != null) {
                        listener.onPositiveButtonClick(requestId);
                    }
                });
        if (!okCheck) {
            builder.setNegativeButton(negativeLabel, (d, which) -> {
                if (listener != null) {
                    listener.onNegativeButtonClick();
                }
            });
        }
        // When okCheck is true this also blocks Back and taps outside, so the positive button is
        // the only way to close it.
        setCancelable(!okCheck);
        return builder.create();
    }

    public interface VersionAlertDialogActionListener {
        void onPositiveButtonClick(int requestId);

        void onNegativeButtonClick();
    }
}
