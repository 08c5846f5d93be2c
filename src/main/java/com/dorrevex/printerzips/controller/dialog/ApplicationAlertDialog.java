/*
 * A DialogFragment alert with an optional title, an optional description and OK and cancel
 * buttons. The static getInstance factory stores the texts, listener and an int type directly in
 * fields, not in an arguments bundle, and onCreateView fills the views from those fields. OK
 * dismisses the dialog and passes the type to the listener. Cancel and a released back key only
 * dismiss it.
 */
package com.dorrevex.printerzips.controller.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dorrevex.printerzips.R;

public class ApplicationAlertDialog extends DialogFragment implements View.OnClickListener {
    private TextView textViewOk;
    private TextView textViewCancel;
    private TextView textViewTitle;
    private TextView tv_description;
    private AlertDialogActionListener alertDialogActionListener;
    private String title;
    private String description;
    private String okButtonTitle;
    private String cancelButtonTitle;
    /**
     * Caller-chosen code passed back unchanged through onOkButtonClick, so one listener can tell
     * several dialogs apart.
     */
    private int type;
    /**
     * When true, the cancel button is hidden and OK is the only button.
     */
    private boolean neutralButton;

    /**
     * A null title hides the title view, and null button titles leave the layout's default button
     * texts.
     */
    public static ApplicationAlertDialog getInstance(AlertDialogActionListener alertDialogActionListener, boolean neutralButton, String title, String description, String okButtonTitle, String cancelButtonTitle, int type) {
        ApplicationAlertDialog applicationalertDialog = new ApplicationAlertDialog();
        applicationalertDialog.alertDialogActionListener = alertDialogActionListener;
        applicationalertDialog.neutralButton = neutralButton;
        applicationalertDialog.title = title;
        applicationalertDialog.description = description;

        applicationalertDialog.okButtonTitle = okButtonTitle;
        applicationalertDialog.cancelButtonTitle = cancelButtonTitle;
        applicationalertDialog.type = type;
        return applicationalertDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key listener is attached on every resume because the dialog exists only once the
        // fragment has created it.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {

                // Reacts only to ACTION_UP, so one press of back dismisses once instead of on both
                // the down and up events.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    handleCancel();
                }

                // Returning false leaves the key unconsumed, so the dialog's own back handling
                // still runs as well.
                return false;
            }
        });
    }


    public void show(FragmentManager fragmentManager, String simpleName) {

    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Widens the window to full width; it is set here because the dialog window exists by
            // onStart, and any failure is logged instead of breaking startup.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            Log.e("ApplicationalertDialog", "" + e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // requestFeature must run before the content is inflated and attached, so it comes first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.alter_dialog_layout, container, false);
        textViewOk = (TextView) view.findViewById(R.id.textViewOk);
        textViewCancel = (TextView) view.findViewById(R.id.textViewCancel);
        textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        tv_description = (TextView) view.findViewById(R.id.tv_description);
        // Only null hides the title; an empty string leaves an empty but visible title view.
        if (title != null) {
            textViewTitle.setText(title);
        } else {
            textViewTitle.setVisibility(View.GONE);
        }
        // Unlike the title, the description is hidden for both null and empty text.
        if (description != null && !description.equals("")) {
            tv_description.setText(description);
            tv_description.setVisibility(View.VISIBLE);
        } else {
            tv_description.setVisibility(View.GONE);
        }
        if (okButtonTitle != null) {
            textViewOk.setText(okButtonTitle);
        }
        if (cancelButtonTitle != null) {
            textViewCancel.setText(cancelButtonTitle);
        }
        textViewOk.setOnClickListener(this);
        textViewCancel.setOnClickListener(this);
        if (neutralButton) {
            textViewCancel.setVisibility(View.GONE);
        }
        fontStyle();
        return view;
    }

    private void fontStyle() {
        // Both fonts are loaded from the app's assets each time the view is created, so these
        // files must exist there.
        Typeface boldTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface regularTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NotoSans-Regular.ttf");
        // The title gets the regular face and both buttons the bold face; the description keeps
        // the layout's font.
        textViewTitle.setTypeface(regularTypeFace);
        textViewOk.setTypeface(boldTypeFace);
        textViewCancel.setTypeface(boldTypeFace);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewOk:
                // Any exception from handleOk, including one thrown by the listener, is caught and
                // ignored.
                try {
                    handleOk();
                } catch (Exception e) {
                }
                break;

            case R.id.textViewCancel:
                handleCancel();
                break;
        }
    }

    private void handleOk() {
        // Dismisses before notifying, so the listener runs with this dialog already closing and
        // may open another.
        dismiss();
        if (alertDialogActionListener != null) {
            alertDialogActionListener.onOkButtonClick(type);
        }
    }

    /**
     * Cancel never reaches the listener; only OK does.
     */
    private void handleCancel() {
        dismiss();
    }


    public interface AlertDialogActionListener {
        void onOkButtonClick(int Type);
    }

}
