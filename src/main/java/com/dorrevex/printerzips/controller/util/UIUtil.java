package com.dorrevex.printerzips.controller.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorrevex.printerzips.R;

/**
 * Progress dialogs and the permission dialog shared by the screens. controller.common.UIUtil
 * serves the same dialogs under its own name.
 */
public class UIUtil {

    private static final String TAG = "UIUtil";

    /**
     * Shows a spinner that can't be cancelled.
     */
    public static Dialog showProgressDialog(Context context) {
        return showProgressDialog(context, false);
    }

    public static Dialog showProgressDialog(Context context, boolean cancelable) {
        return show(context, cancelable, false);
    }

    /**
     * Shows a spinner with the "Loading" text.
     */
    public static Dialog showProgressDialogWithText(Context context) {
        return show(context, false, true);
    }

    private static Dialog show(Context context, boolean cancelable, boolean withText) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView text = dialog.findViewById(R.id.textViewProgress);
        text.setVisibility(withText ? View.VISIBLE : View.GONE);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * Closes the dialog if it is showing; null and an already closed dialog are ignored.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window it belonged to is already gone.
                Log.e(TAG, "dismissDialog: " + e.getMessage());
            }
        }
    }

    /**
     * Asks the user to allow a permission in the app's settings. The positive button reports true
     * (open the settings), the negative button false. cancelable lets Back close it with no answer.
     */
    public static void showCustomConfirmDialog(Context context, String message, String title, String negativeLabel,
                                               boolean cancelable, final AlertDialogPermissionBoxClickInterface listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(context.getString(R.string.open_settings), (dialog, which) -> {
                    dialog.dismiss();
                    listener.onButtonClicked(true);
                })
                .setNegativeButton(negativeLabel, (dialog, which) -> {
                    dialog.dismiss();
                    listener.onButtonClicked(false);
                })
                .show();
    }

    public interface AlertDialogPermissionBoxClickInterface {
        void onButtonClicked(boolean positive);
    }
}
