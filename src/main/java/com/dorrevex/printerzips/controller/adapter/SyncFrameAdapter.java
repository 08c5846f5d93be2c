/*
 * Shows frames whose images are read from the app's assets using each StickerSelector's path, with
 * an optional checkbox on each row. Each bind stores the row position as the tag of the row's
 * select layout. A tap reads that tag, flips the checkbox and reports the position, the
 * StickerSelector and the checkbox to FrameItemClickListener. The adapter itself never changes a
 * StickerSelector's selected state; it only reads it when binding.
 */
package com.dorrevex.printerzips.controller.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.model.screen.sync.StickerSelector;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SyncFrameAdapter extends RecyclerView.Adapter<SyncFrameAdapter.ViewHolder> {
    private ArrayList<StickerSelector> framesList;
    private FrameItemClickListener clickListener;
    private boolean isCheckBoxVisible;
    private Context context;

    /**
     * Shows selectable frames loaded from the app assets.
     */
    public SyncFrameAdapter(Context context, ArrayList<StickerSelector> framesList, FrameItemClickListener clickListener, boolean isCheckBoxVisible) {
        // framesList is kept by reference; refreshAdapter empties and refills this same object, so
        // the caller's list changes too.
        this.framesList = framesList;
        this.clickListener = clickListener;
        this.context = context;
        this.isCheckBoxVisible = isCheckBoxVisible;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewFrame;
        CheckBox checkBoxSelectFrame;
        FrameLayout layoutFrameSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewFrame = itemView.findViewById(R.id.imageViewFrame);
            checkBoxSelectFrame = itemView.findViewById(R.id.checkboxSelectFrame);
            layoutFrameSelect = itemView.findViewById(R.id.layoutFrameSelect);
        }
    }

    @Override
    public SyncFrameAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sync_frames, parent, false);

        return new SyncFrameAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SyncFrameAdapter.ViewHolder holder, int position) {
        // The checkbox is hidden or shown for the whole adapter, but a tap toggles it either way.
        holder.checkBoxSelectFrame.setVisibility(isCheckBoxVisible ? View.VISIBLE : View.GONE);

        StickerSelector stickerSelectorObj = framesList.get(position);
        String frameFile = stickerSelectorObj.getPath();
        // try-with-resources closes the asset stream once the drawable is built; if opening fails,
        // the row gets no image, no checked state, no click listener and no tag.
        try (InputStream stream = context.getAssets().open(frameFile)) {
            Drawable drawable = Drawable.createFromStream(stream, null);
            holder.imageViewFrame.setImageDrawable(drawable);

            holder.checkBoxSelectFrame.setChecked(stickerSelectorObj.isSelected());
            holder.layoutFrameSelect.setOnClickListener(new ClickListener());
            // The tag is the bind-time position that ClickListener reads back to find the
            // StickerSelector.
            holder.layoutFrameSelect.setTag(position);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles frame image click listener
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // Only taps on layoutFrameSelect are handled, and the checkbox is looked up inside
            // that layout.
            if (viewId == R.id.layoutFrameSelect) {
                int position = (int) view.getTag();
                CheckBox checkBox = view.findViewById(R.id.checkboxSelectFrame);
                // The checkbox is flipped before the listener is called, so the listener sees the
                // new state; for example, tapping an unchecked frame reports it as checked.
                checkBox.setChecked(!checkBox.isChecked());
                StickerSelector stickerSelectorObj = framesList.get(position);
                clickListener.handleImgCheck(position, stickerSelectorObj, checkBox);
            }
        }
    }

    /**
     * Handles a frame select click.
     */
    public interface FrameItemClickListener {
        void handleImgCheck(int position, StickerSelector stickerSelector, CheckBox checkBox);
    }

    @Override
    public int getItemCount() {
        return framesList.size();
    }

    public void refreshAdapter(ArrayList<StickerSelector> framesList) {
        // A null list from the constructor makes this a no-op.
        if (this.framesList != null) {
            this.framesList.clear();
            this.framesList.addAll(framesList);
            notifyDataSetChanged();
        }
    }
}
