/*
 * Shows a full-screen dialog for typing or editing a text layer, where the user picks a text color
 * and a font from two horizontal lists and the result goes back to the host activity. The host
 * activity must implement OnTextLayerCallback, and onAttach checks this. getInstance stores the
 * starting text in the arguments. onCreateView inflates the layout, looks up the views and builds
 * both lists; onViewCreated then fills the editor, restores any preset color or font name by
 * scrolling to the matching entry, and adds a text watcher that switches the button between done
 * and cancel. Adapter click callbacks update the color and font fields, and saving passes those
 * fields to textChanged.
 */
package com.dorrevex.printerzips.controller.editor;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.adapter.ColorsHorizontalRecyclerAdapter;
import com.dorrevex.printerzips.controller.adapter.FontsHorizontalRecyclerAdapter;
import com.dorrevex.printerzips.controller.manager.Assetmanager;
import com.dorrevex.printerzips.model.screen.edit.Colors;
import com.dorrevex.printerzips.model.screen.edit.Fonts;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for its own view clicks and for item clicks from both adapters, which receive this
 * fragment as their listener.
 */
public class TextEditorDialogFragment extends DialogFragment
        implements View.OnClickListener, ColorsHorizontalRecyclerAdapter.OnColorClickListener, FontsHorizontalRecyclerAdapter.OnFontClickListener {

    /**
     * Argument key for the text the editor starts with.
     */
    public static final String ARG_TEXT = "editor_text_arg";
    LinearLayout mainTextLayout;
    public ColorsHorizontalRecyclerAdapter colorsHorizontalRecyclerAdapter;
    public FontsHorizontalRecyclerAdapter fontsHorizontalRecyclerAdapter;
    private EditText editText;
    private ImageView selectedColorImageView;
    private FrameLayout colorFrameLayout;
    private FrameLayout fontFrameLayout;
    private OnTextLayerCallback callback;
    private ImageView cancelTextImageView;
    private Button saveTextButton;
    /**
     * A value of -1 means no preset color, and onViewCreated then skips the color search. Set it
     * through setSelectedTextColor before the view is created, or the search never sees it.
     */
    private int selectedTextColor = -1;
    private RecyclerView fontRecyclerView;
    private RecyclerView colorRecyclerView;
    private TextView fontTextView;
    private Typeface selectedFont;
    private String fontStringName;
    private ArrayList<Colors> colorsEditingOptionsList;
    private ArrayList<Fonts> fontsEditingOptionsList;
    /**
     * The font loop increments this before comparing, so starting at -1 makes the first font index
     * 0.
     */
    int fontCounter = -1;
    /**
     * The color code handed to textChanged. It stays -1 until a preset color matches or the user
     * picks one.
     */
    private int colorcode = -1;
    /**
     * Every color entry uses this same placeholder drawable.
     */
    private int[] colorsOptionsImageArray = {
            R.drawable.ic_colors_circle_placeholder
    };
    /**
     * The typeface handed to textChanged. It is null until a font name is matched in onViewCreated
     * or picked from the list.
     */
    Typeface typeface;
    /**
     * This and fontPosition are the list indices reported to the callback. Both default to the
     * first entry.
     */
    int colorPosition = 0;
    int fontPosition = 0;

    @Deprecated
    public TextEditorDialogFragment() {
    }

    /**
     * Returns null until initializeViews has run.
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * The text travels in the arguments under ARG_TEXT. The keyboard calls in onResume and onClick
     * use the activity the dialog is attached to.
     */
    public static TextEditorDialogFragment getInstance(String text) {
        TextEditorDialogFragment textEditorDialogFragment = new TextEditorDialogFragment();


        // The framework keeps the arguments when it recreates the fragment, so the text is not
        // lost.
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        textEditorDialogFragment.setArguments(args);
        return textEditorDialogFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws if the host does not implement the callback, so the cast below cannot fail.
        if (!(activity instanceof OnTextLayerCallback)) {
            throw new IllegalStateException(activity.getClass().getName()
                    + " must implement " + OnTextLayerCallback.class.getName());
        }
        callback = (OnTextLayerCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the dialog adds the view to its own window.
        View rootView = inflater.inflate(R.layout.dialog_text, container, false);
        // A failure while finding views or adding listeners is only logged, and the list setup
        // below runs anyway.
        try {
            initializeViews(rootView);
            registerEvents();
        } catch (Exception e) {
            Log.e("TextEditorDialogFrag", "" + e);
        }
        // Both lists are built here, so colorsEditingOptionsList and fontsEditingOptionsList are
        // already filled when onViewCreated reads them.
        setColorsHorizontalScrollView();
        setFontsHorizontalScrollView();
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle args = getArguments();
        String inputText = "";
        if (args != null) {
            // getString returns null when the key is missing, so inputText can be null from here
            // on.
            inputText = args.getString(ARG_TEXT);

        }
        // With no preset font name, the first asset font is the default. An empty font list throws
        // IndexOutOfBoundsException here.
        if (fontStringName == null) {
            fontStringName = fontsEditingOptionsList.get(0).getFontString();
        }


        editText = view.findViewById(R.id.editText);
        // Runs before the watcher is added, so this initial setText does not fire onTextChanged.
        initWithTextEntity(inputText);
        // Runs only for non-empty starting text. It sets the button label and hides the cancel
        // icon.
        if (!editText.getText().toString().equals("") && editText.getText().toString().length() != 0) {
            saveTextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_empty_text_editing));
            if (inputText != null && inputText != "") {
                saveTextButton.setText(getResources().getString(R.string.lbl_done));
            } else {
                saveTextButton.setText(getResources().getString(R.string.cancel));
            }
            cancelTextImageView.setImageResource(R.drawable.ic_image_cross);
            cancelTextImageView.setVisibility(View.GONE);
        }

        // Any text shows "done" and a visible back-arrow icon. Empty text shows "cancel" and hides
        // the icon. For example, typing "a" and then deleting it moves between the two states.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    saveTextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_empty_text_editing));
                    saveTextButton.setText(getResources().getString(R.string.lbl_done));
                    cancelTextImageView.setImageResource(R.drawable.ic_back_arrow);
                    cancelTextImageView.setVisibility(View.VISIBLE);
                } else {
                    saveTextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_empty_text_editing));
                    saveTextButton.setText(getResources().getString(R.string.cancel));
                    cancelTextImageView.setImageResource(R.drawable.ic_image_cross);
                    cancelTextImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.isAcceptingText();
        // Scans the whole color list, so if several entries share the code, the last match wins. A
        // match moves the adapter highlight, the stored position and code, and the editor's color
        // together.
        if (selectedTextColor != -1 && colorsEditingOptionsList != null) {
            for (int i = 0; i < colorsEditingOptionsList.size(); i++) {
                if (colorsEditingOptionsList.get(i).getColorCode() == selectedTextColor) {
                    colorRecyclerView.getLayoutManager().scrollToPosition(i);
                    colorsHorizontalRecyclerAdapter.globalPosition = i;
                    colorsHorizontalRecyclerAdapter.notifyDataSetChanged();
                    colorPosition = i;
                    colorcode = colorsEditingOptionsList.get(i).getColorCode();
                    editText.setTextColor(colorsEditingOptionsList.get(i).getColorCode());

                }
            }
        }
        // Stops at the first font whose name equals fontStringName. For example, with [a.ttf,
        // b.ttf] and name b.ttf, fontCounter goes from -1 to 0 to 1, so fontPosition is 1 and the
        // typeface loads from "fonts/b.ttf".
        for (Fonts fonts : fontsEditingOptionsList) {
            fontCounter++;
            if (fonts.getFontString().equals(fontStringName)) {
                fontRecyclerView.getLayoutManager().scrollToPosition(fontCounter);
                fontsHorizontalRecyclerAdapter.globalPosition = fontCounter;
                fontsHorizontalRecyclerAdapter.notifyDataSetChanged();
                fontPosition = fontCounter;
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + fonts.getFontString());
                editText.setTypeface(typeface);
                break;
            }
        }
    }

    /**
     * Sets the text, then posts the cursor move to the end so it runs after the view has processed
     * the new text.
     */
    private void initWithTextEntity(String inputText) {
        editText.setText(inputText);
        editText.post(new Runnable() {
            @Override
            public void run() {
                // The null check covers the case where the field is cleared before the posted task
                // runs.
                if (editText != null) {
                    Selection.setSelection(editText.getText(), editText.length());
                }
            }
        });
    }


    @Override
    public void dismiss() {
        super.dismiss();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDetach() {
        this.callback = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the dialog's content is set, which is why this
        // happens here and not in onStart.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_RIGHT_ICON);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Gives the dialog a semi-transparent black background that fills the whole
                // screen, with no default dialog frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                WindowManager.LayoutParams params = window.getAttributes();
                // The dim amount is set on the window, and the attributes read above are written
                // back afterward.
                window.setDimAmount(0.5f);

                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so focus and the keyboard request run once the view is attached. Once the dialog
        // has left its activity no keyboard is requested.
        editText.post(new Runnable() {
            @Override
            public void run() {
                // Makes the field focusable again so that the requestFocus call below can succeed.
                setEditText(true);
                editText.requestFocus();
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(editText.getRootView(), InputMethodManager.SHOW_FORCED);

                    }
                }
            }
        });
    }

    /**
     * A false flag clears focus and any composing text before focus is disabled. This file only
     * calls it with true.
     */
    private void setEditText(boolean flag) {
        if (!flag) {
            editText.clearFocus();
            editText.clearComposingText();
        }
        editText.setFocusableInTouchMode(flag);
        editText.setFocusable(flag);
    }

    /**
     * Must run before registerEvents and the list setup, because both use the fields filled here.
     */
    private void initializeViews(View rootView) {
        colorFrameLayout = rootView.findViewById(R.id.colorFrameLayout);
        fontFrameLayout = rootView.findViewById(R.id.fontFrameLayout);
        mainTextLayout = rootView.findViewById(R.id.mainTextLayout);
        fontTextView = rootView.findViewById(R.id.fontTextView);
        editText = rootView.findViewById(R.id.editText);
        cancelTextImageView = rootView.findViewById(R.id.cancelTextImageView);
        saveTextButton = rootView.findViewById(R.id.saveTextButton);
        colorRecyclerView = rootView.findViewById(R.id.colorRecyclerView);
        fontRecyclerView = rootView.findViewById(R.id.fontRecyclerView);
        selectedColorImageView = rootView.findViewById(R.id.selectedColorImageView);
    }

    private void registerEvents() {
        selectedColorImageView.setOnClickListener(this);
        fontTextView.setOnClickListener(this);
        cancelTextImageView.setOnClickListener(this);
        saveTextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows the color list and hides the font list. The adapter is reused if it already
            // exists.
            case R.id.selectedColorImageView:
                setColorsHorizontalScrollView();
                colorFrameLayout.setVisibility(View.VISIBLE);
                fontFrameLayout.setVisibility(View.GONE);
                break;
            // Hides the keyboard, clears the text and closes the dialog without calling the
            // callback.
            case R.id.cancelTextImageView: {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getRootView().getWindowToken(), 0);
                editText.setText(null);
                dismiss();
                break;
            }
            case R.id.saveTextButton:
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getRootView().getWindowToken(), 0);
                // Only non-empty text reaches the callback. The text is trimmed after this check,
                // so input of "  " passes the check and arrives as "".
                if (editText.getText().length() > 0) {
                    callback.textChanged(colorPosition, editText.getText().toString().trim(), colorcode, typeface, fontPosition, fontStringName);
                    // The adapter already exists at this point, so this call reattaches it and
                    // replays the slide animation.
                    setFontsHorizontalScrollView();
                    dismiss();
                } else {
                    dismiss();
                }

                break;
            // Switches to the font list and tints the color button with the editor's current text
            // color.
            case R.id.fontTextView:
                setFontsHorizontalScrollView();
                setSelectedImageViewColor(editText.getCurrentTextColor());
                colorFrameLayout.setVisibility(View.GONE);
                fontFrameLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setSelectedImageViewColor(int color) {
        // SRC_ATOP tints only the image's opaque pixels and keeps its transparency.
        selectedColorImageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Stores the picked code and position and recolors the text and cursor. It then sets the text
     * twice, ending with the original text, and puts the cursor back at the end.
     */
    @Override
    public void onColorItemClick(int position, int colorCode) {
        this.colorcode = colorCode;
        editText.setTextColor(this.colorcode);
        this.colorPosition = position;
        setCursorColor(editText,colorcode);
        String text = editText.getText().toString();
        editText.setText(text+" ");
        editText.setText(text);
        editText.setSelection(text.length());
    }



    /**
     * Updates the values later passed to textChanged and applies the typeface at once. The
     * selectedFont field is not changed.
     */
    @Override
    public void onFontItemClick(int fontPosition, Typeface selectedFont, String fontStringName) {
        this.fontPosition = fontPosition;
        this.typeface = selectedFont;
        editText.setTypeface(selectedFont);
        this.fontStringName = fontStringName;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    /**
     * Read only in onViewCreated, so calling this after the view exists does not move the color
     * highlight.
     */
    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public Typeface getSelectedFont() {
        return selectedFont;
    }

    public void setSelectedFont(Typeface selectedFont) {
        this.selectedFont = selectedFont;
    }

    public String getFontStringName() {
        return fontStringName;
    }

    /**
     * Compared against asset font names in onViewCreated. A value that matches nothing leaves
     * fontPosition at 0 and typeface null.
     */
    public void setFontStringName(String fontStringName) {
        this.fontStringName = fontStringName;
    }

    /**
     * Builds the adapter once. Later calls only reattach it, so the list and its highlight
     * persist.
     */
    private void setColorsHorizontalScrollView() {
        if (colorsHorizontalRecyclerAdapter == null) {
            colorsEditingOptionsList = colorsEditingOptionsImagesIntoList();
            colorsHorizontalRecyclerAdapter = new ColorsHorizontalRecyclerAdapter(colorsEditingOptionsList, getActivity(), this);
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            colorRecyclerView.setLayoutManager(horizontalLayoutManager);
            colorRecyclerView.setAdapter(colorsHorizontalRecyclerAdapter);
        } else {
            colorRecyclerView.setAdapter(colorsHorizontalRecyclerAdapter);

        }
    }

    /**
     * Creates one entry per color from Assetmanager.getColors in the same order, so the index of
     * an entry equals its list position.
     */
    public ArrayList<Colors> colorsEditingOptionsImagesIntoList() {
        ArrayList<Colors> colorsEditingOptionsList = new ArrayList<>();
        int[] arrayColors = Assetmanager.getColors(getActivity());
        for (int i = 0; i < arrayColors.length; i++) {

            Colors colorsEditingOptions = new Colors();
            colorsEditingOptions.setColorCode(arrayColors[i]);
            colorsEditingOptions.setColorselectedImageId(colorsOptionsImageArray[0]);
            colorsEditingOptionsList.add(colorsEditingOptions);
        }
        return colorsEditingOptionsList;
    }

    /**
     * The first call sets up the list without animation. Each later call reattaches the adapter
     * and plays the slide-in animation.
     */
    private void setFontsHorizontalScrollView() {
        if (fontsHorizontalRecyclerAdapter == null) {
            fontsEditingOptionsList = fontsEditingOptionsImagesIntoList();
            fontsHorizontalRecyclerAdapter = new FontsHorizontalRecyclerAdapter(fontsEditingOptionsList, getActivity(), this);
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            fontRecyclerView.setLayoutManager(horizontalLayoutManager);
            fontRecyclerView.setAdapter(fontsHorizontalRecyclerAdapter);
        } else {
            fontRecyclerView.setAdapter(fontsHorizontalRecyclerAdapter);
            Animation slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_anim);
            fontRecyclerView.startAnimation(slideAnimation);
        }

    }

    //font names listed in assets
    public ArrayList<Fonts> fontsEditingOptionsImagesIntoList() {
        // Each name becomes one Fonts entry. onViewCreated later loads it from "fonts/" plus that
        // name.
        List<String> arrayListFonts = Assetmanager.fontsList(getActivity());
        ArrayList<Fonts> fontsOptionsList = new ArrayList<>();

        for (int i = 0; i < arrayListFonts.size(); i++) {

            Fonts fontsEditingOptions = new Fonts();
            fontsEditingOptions.setFontString(arrayListFonts.get(i));
            fontsOptionsList.add(fontsEditingOptions);
        }
        return fontsOptionsList;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Reads TextView's internal cursor fields by reflection and replaces both cursor drawables
     * with one tinted drawable. Any exception is swallowed, which leaves the cursor as it was.
     */
    public void setCursorColor(EditText editText, int color) {
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            // Reads the resource id of the cursor drawable currently in use.
            int drawableResId = field.getInt(editText);

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(editText);

            // Get the drawable and set a color filter
            Drawable drawable = ContextCompat.getDrawable(editText.getContext(), drawableResId);
            // SRC_IN replaces the drawable's color with the given color and keeps its alpha.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Drawable[] drawables = {drawable, drawable};

            // Set the drawables
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawables);
            // Calls both invalidate and postInvalidate so the view redraws with the new cursor.
            editText.invalidate();
            editText.postInvalidate();
        } catch (Exception ignored) {
        }
    }

    /**
     * Implemented by the host activity. It is called once per save, and only when the text is not
     * empty.
     */
    public interface OnTextLayerCallback {

        /**
         * Receives the color index and code, the trimmed text, the typeface, which may be null,
         * and the font index and asset name.
         */
        void textChanged(int position, String inputText, int colorCode, Typeface typeface, int fontPosition, String fontStringName);
    }

}
