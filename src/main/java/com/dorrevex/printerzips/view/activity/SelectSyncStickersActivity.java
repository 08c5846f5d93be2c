/*
 * Fills the shared sync picker with stickers. It supplies ids 1 to 181 with images from the
 * sticker_sync assets and takes the printer's ids from the STICKERS_FROM_DEVICE extra. All items
 * are wrapped in one titled section for the sectioned adapter, and checkbox taps pass through the
 * base class's five-item limit.
 */
package com.dorrevex.printerzips.view.activity;

import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.adapter.StickerHeaderAdapter;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.model.screen.sync.StickerSelector;
import com.dorrevex.printerzips.model.screen.sync.Stickers;

import java.util.ArrayList;

/**
 * The sticker picker of the sync screen: every sync sticker in one section.
 */
public class SelectSyncStickersActivity extends SelectSyncItemsActivity implements StickerHeaderAdapter.StickerHeaderListener {
    /**
     * Also sets the length of the list the base onCreate builds, so device ids above 181 are
     * ignored there.
     */
    private static final int STICKER_COUNT = 181;

    public SelectSyncStickersActivity() {
        super(R.layout.activity_select_sync_stickers, "STICKERS_FROM_DEVICE", STICKER_COUNT, R.string.sync_sticker_limit,
                Constants.OPERATION_ADD_STICKER, Constants.RESPONSE_ADD_STICKER);
    }

    @Override
    protected String getItemPath(int stickerId) {
        // The base onCreate calls this for every id while building the list, e.g. id 42 gives
        // sticker_sync/s42_160.jpg.
        return "sticker_sync/s" + stickerId + "_160.jpg";
    }

    @Override
    protected void setItemAdapter(ArrayList<StickerSelector> stickerList) {
        // The adapter takes a list of sections, so one section titled from the string resource
        // holds the whole list, with its count set to match.
        Stickers stickers = new Stickers();
        stickers.setStickerName(getString(R.string.str_stickers));
        stickers.setStickerCount(stickerList.size());
        stickers.setArrayListStickerPath(stickerList);
        ArrayList<Stickers> sections = new ArrayList<>();
        sections.add(stickers);
        RecyclerView recyclerViewStickerHeader = findViewById(R.id.recyclerViewStickerHeader);
        recyclerViewStickerHeader.setAdapter(new StickerHeaderAdapter(this, sections, this, true));
    }

    @Override
    public void handleImgCheckboxClick(int sectionPosition, int position, StickerSelector stickerSelector, CheckBox checkBox) {
        // Section and position play no part, and only the tapped item and its box go to the limit
        // check.
        handleCheck(stickerSelector, checkBox);
    }
}
