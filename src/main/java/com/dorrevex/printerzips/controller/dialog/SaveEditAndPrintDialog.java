/*
 * A plain Dialog offering three choices: cancel, print only, and save then print. Each button
 * click is forwarded with the dialog itself to an onSaveAndPrintDialogClickListener, which decides
 * what to do and whether to dismiss. Only the constructor taking a listener stores the context and
 * listener that onCreate and onClick use.
 */
package com.dorrevex.printerzips.controller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevex.printerzips.R;

public class SaveEditAndPrintDialog extends Dialog implements
        View.OnClickListener {
    private Button printOnlyEditingButton;
    private Button saveAndPrintEditingButton;
    private Button cancelDialogEditingButton;
    private TextView textViewAlertText;
    private onSaveAndPrintDialogClickListener onSaveAndPrintDialogClickListener;
    /**
     * Assigned only by the listener constructor; fontStyle reads it during onCreate.
     */
    private Context context;

    /**
     * Leaves context and listener unset, like the theme and cancel-listener constructors.
     */
    public SaveEditAndPrintDialog(Context context) {
        super(context);
    }

    public SaveEditAndPrintDialog(Context context, onSaveAndPrintDialogClickListener onSaveAndPrintDialogClickListener) {
        super(context);
        this.context = context;
        this.onSaveAndPrintDialogClickListener = onSaveAndPrintDialogClickListener;
    }

    public SaveEditAndPrintDialog(Context context, int theme) {

        super(context, theme);
    }

    protected SaveEditAndPrintDialog(Context context, boolean cancelable,
                                     DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_save_and_print);
        // Views must be looked up first, because registerEvents and fontStyle both use the fields
        // that initializeViews fills.
        initializeViews();
        registerEvents();
        fontStyle();
    }

    private void initializeViews() {
        cancelDialogEditingButton = (Button) findViewById(R.id.cancelDialogEditingButton);
        printOnlyEditingButton = (Button) findViewById(R.id.printOnlyEditingButton);
        saveAndPrintEditingButton = (Button) findViewById(R.id.saveAndPrintEditingButton);
        textViewAlertText = (TextView) findViewById(R.id.textViewAlertText);
    }

    private void registerEvents() {
        cancelDialogEditingButton.setOnClickListener(this);
        printOnlyEditingButton.setOnClickListener(this);
        saveAndPrintEditingButton.setOnClickListener(this);
    }

    private void fontStyle() {
        Typeface boldTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface regularTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Regular.ttf");
        // Only the alert text is restyled; the buttons keep the layout's font.
        textViewAlertText.setTypeface(regularTypeFace);
    }

    @Override
    public void onClick(View view) {
        // The dialog never dismisses itself; it passes itself to the listener so the listener can
        // dismiss it.
        switch (view.getId()) {
            case R.id.cancelDialogEditingButton:
                onSaveAndPrintDialogClickListener.onCancelDialogEditingButtonClick(this);
                break;
            case R.id.printOnlyEditingButton:
                onSaveAndPrintDialogClickListener.onPrintOnlyEditingButtonClick(this);
                break;
            case R.id.saveAndPrintEditingButton:
                onSaveAndPrintDialogClickListener.onSaveAndPrintEditingButtonClick(this);
                break;

        }
    }

    public interface onSaveAndPrintDialogClickListener {
        void onCancelDialogEditingButtonClick(Dialog dialog);
        void onPrintOnlyEditingButtonClick(Dialog dialog);
        void onSaveAndPrintEditingButtonClick(Dialog dialog);
    }
}
