/*
 * Hosts a two-tab screen that swaps a sticker fragment and a frame fragment in R.id.container and
 * keeps a separate array of selected positions for each tab. selectedSyncTab records the active
 * tab and decides where results go and which selection screen opens. setStickersFromDevice stores
 * positions into the active tab's array and shows a count note. The Select button sends that array
 * to the matching selection activity. onCreate sets the tab string before any click, since
 * handleSelectScreen and setStickersFromDevice call methods on it.
 */
package com.dorrevex.printerzips.view.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.view.fragment.FrameFragment;
import com.dorrevex.printerzips.view.fragment.StickerFragment;

public class SyncActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout linearLayoutBack;
    private LinearLayout linearLayoutSelect, linearLayoutStickers, linearLayoutFrames;
    private TextView textViewTitle, textViewSelect, textViewSticker, textViewFrame, textViewNote;
    /**
     * Starts as five entries of -1 and is replaced as a whole by setStickersFromDevice; it is sent
     * as an int array extra.
     */
    private int[] selectedStickerArray = {-1, -1, -1, -1, -1};
    private int[] selectedBorderArray = {-1, -1, -1, -1, -1};
    /**
     * Holds "STICKERS_FROM_DEVICE" or "FRAMES_FROM_DEVICE", and every comparison ignores case.
     */
    private String selectedSyncTab = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        initializeView();
        fontStyle();
        registerEvent();
        // Set before the first fragment is shown, so the tab state matches the sticker fragment.
        selectedSyncTab = "STICKERS_FROM_DEVICE";
        CallFragment(new StickerFragment());
    }

    private void registerEvent() {
        linearLayoutBack.setOnClickListener(this);
        linearLayoutSelect.setOnClickListener(this);
        linearLayoutStickers.setOnClickListener(this);
        linearLayoutFrames.setOnClickListener(this);
    }

    private void fontStyle() {
        // load fonts
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface regularFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");

        //bold fonts
        textViewTitle.setTypeface(boldFont);

        //Regular fonts
        textViewSelect.setTypeface(regularFont);
        textViewSticker.setTypeface(regularFont);
        textViewFrame.setTypeface(regularFont);
        textViewNote.setTypeface(regularFont);
    }

    private void initializeView() {
        // Must run after setContentView and before fontStyle and registerEvent, since both use
        // these views.
        linearLayoutBack = (LinearLayout) findViewById(R.id.linearLayoutBack);
        linearLayoutSelect = (LinearLayout) findViewById(R.id.linearLayoutSelect);
        linearLayoutStickers = (LinearLayout) findViewById(R.id.linearLayoutStickers);
        linearLayoutFrames = (LinearLayout) findViewById(R.id.linearLayoutFrames);

        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewSelect = (TextView) findViewById(R.id.textViewSelect);
        textViewSticker = (TextView) findViewById(R.id.textViewSticker);
        textViewFrame = (TextView) findViewById(R.id.textViewFrame);
        textViewNote = (TextView) findViewById(R.id.textViewNote);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearLayoutBack:
                finish();
                // Called right after finish() to set the exit animation for this activity.
                overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
                break;

            case R.id.linearLayoutSelect:
                handleSelectScreen();
                break;

            case R.id.linearLayoutStickers:
                handleStickersClick();
                break;

            case R.id.linearLayoutFrames:
                handleFramesClick();
                break;
        }
    }

    private void handleSelectScreen() {
        // The sticker tab opens SelectSyncStickersActivity with the sticker array; any other value
        // opens SelectSyncFramesActivity with the border array.
        if (selectedSyncTab.equalsIgnoreCase("STICKERS_FROM_DEVICE")) {
            Intent intent = new Intent(this, SelectSyncStickersActivity.class);
            intent.putExtra("STICKERS_FROM_DEVICE", selectedStickerArray);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SelectSyncFramesActivity.class);
            intent.putExtra("FRAMES_FROM_DEVICE", selectedBorderArray);
            startActivity(intent);
        }
    }

    private void handleStickersClick() {
        // The note is hidden and reset to the unformatted template; it shows again only when
        // setStickersFromDevice fills in a count.
        textViewNote.setVisibility(View.GONE);
        selectedSyncTab = "STICKERS_FROM_DEVICE";
        linearLayoutStickers.setBackgroundColor(getResources().getColor(R.color.color_sync_tab_selected));
        linearLayoutFrames.setBackgroundColor(getResources().getColor(R.color.color_sync_tab_unselected));

        textViewSticker.setTextColor(getResources().getColor(R.color.colorWhite));
        textViewFrame.setTextColor(getResources().getColor(R.color.textcolorLightGray));
        textViewNote.setText(getString(R.string.syncStickerNote));
        // Each tap builds a new fragment and replaces the current one, even when the same tab is
        // tapped again.
        CallFragment(new StickerFragment());
    }

    private void handleFramesClick() {
        textViewNote.setVisibility(View.GONE);
        selectedSyncTab = "FRAMES_FROM_DEVICE";
        linearLayoutStickers.setBackgroundColor(getResources().getColor(R.color.color_sync_tab_unselected));
        linearLayoutFrames.setBackgroundColor(getResources().getColor(R.color.color_sync_tab_selected));

        textViewFrame.setTextColor(getResources().getColor(R.color.colorWhite));
        textViewSticker.setTextColor(getResources().getColor(R.color.textcolorLightGray));
        textViewNote.setText(getString(R.string.syncFramesNote));
        CallFragment(new FrameFragment());
    }

    private void CallFragment(Fragment fragment) {
        FragmentTransaction mFragmentTransaction;
        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is in R.id.container; commit runs the change on a
        // later pass of the main thread, not at once.
        mFragmentTransaction.replace(R.id.container, fragment);
        mFragmentTransaction.commit();

    }

    /**
     * The active tab picks the target array, and the note is formatted with the array length: on
     * the frames tab, positions {0, 3} become selectedBorderArray and the frames note gets 2.
     */
    public void setStickersFromDevice(int[] selectedPositions) {
        String resultNote;
        if (selectedSyncTab.equalsIgnoreCase("FRAMES_FROM_DEVICE")) {
            // Only the reference is kept, so later changes to the caller's array also show up
            // here.
            selectedBorderArray = selectedPositions;
            resultNote = String.format(getString(R.string.syncFramesNote), selectedBorderArray.length);
        } else {
            selectedStickerArray = selectedPositions;
            resultNote = String.format(getString(R.string.syncStickerNote), selectedStickerArray.length);
        }
        textViewNote.setText(resultNote);
        textViewNote.setVisibility(View.VISIBLE);
    }
}
