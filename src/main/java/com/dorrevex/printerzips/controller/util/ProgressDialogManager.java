package com.dorrevex.printerzips.controller.util;

import android.app.Dialog;
import android.content.Context;

/**
 * Keeps the one progress dialog that screens show and close without holding it themselves.
 */
public class ProgressDialogManager {

    private static Dialog dialog;

    public static void show(Context context) {
        dismiss();
        dialog = UIUtil.showProgressDialog(context);
    }

    /**
     * Safe to call when nothing is showing.
     */
    public static void dismiss() {
        UIUtil.dismissDialog(dialog);
        dialog = null;
    }
}
