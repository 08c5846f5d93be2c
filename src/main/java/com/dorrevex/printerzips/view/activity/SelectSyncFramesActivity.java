/*
 * Fills the shared sync picker with frames. It supplies ids 1 to FrameFragment.FRAME_COUNT, reads
 * the printer's current frames from the FRAMES_FROM_DEVICE extra, and takes each image from
 * FrameFragment's asset path. A tap on a checkbox passes through the base class's five-item limit.
 */
package com.dorrevex.printerzips.view.activity;

import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.adapter.SyncFrameAdapter;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.model.screen.sync.StickerSelector;
import com.dorrevex.printerzips.view.fragment.FrameFragment;

import java.util.ArrayList;

/**
 * The frame picker of the sync screen: every frame in a grid.
 */
public class SelectSyncFramesActivity extends SelectSyncItemsActivity implements SyncFrameAdapter.FrameItemClickListener {

    public SelectSyncFramesActivity() {
        // Queues the add-border operation on send, and the add-border response closes the screen.
        super(R.layout.activity_select_sync_frames, "FRAMES_FROM_DEVICE", FrameFragment.FRAME_COUNT, R.string.sync_frame_limit,
                Constants.OPERATION_ADD_BORDER, Constants.RESPONSE_ADD_BORDER);
    }

    @Override
    protected String getItemPath(int frameId) {
        // Uses the same path rule as the frames tab, e.g. id 7 gives frame/f7_160.jpg.
        return FrameFragment.getFramePath(frameId);
    }

    @Override
    protected void setItemAdapter(ArrayList<StickerSelector> framesList) {
        RecyclerView recyclerViewFrames = findViewById(R.id.recyclerViewFrames);
        recyclerViewFrames.setAdapter(new SyncFrameAdapter(this, framesList, this, true));
    }

    @Override
    public void handleImgCheck(int position, StickerSelector stickerSelector, CheckBox checkBox) {
        // The list position plays no part, and the base class may uncheck the box again when five
        // frames are already chosen.
        handleCheck(stickerSelector, checkBox);
    }
}
