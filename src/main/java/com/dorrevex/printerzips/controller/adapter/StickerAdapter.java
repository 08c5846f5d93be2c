/*
 * Shows one section of stickers from a list of StickerSelector. It draws each image from the app's
 * assets by its path and, when enabled, shows a checkbox with the sticker's selected flag. A tap
 * flips the row's checkbox and passes the section index, row, StickerSelector and checkbox to
 * stickerListener. The model isn't changed on a tap; setSelected writes the flag and rebinds that
 * row.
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

/**
 * One section of sync stickers, loaded from the app assets, each with an optional checkbox.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
    private ArrayList<StickerSelector> stickerList;
    /**
     * Passed back with every tap, so one listener can serve several section adapters and tell them
     * apart.
     */
    private int sectionPosition;
    private stickerListener listener;
    private boolean isCheckboxVisible;
    private Context context;

    public StickerAdapter(Context context, ArrayList<StickerSelector> stickerList, int sectionPosition, stickerListener listener, boolean isCheckboxVisible) {
        this.context = context;
        this.stickerList = stickerList;
        this.sectionPosition = sectionPosition;
        this.listener = listener;
        this.isCheckboxVisible = isCheckboxVisible;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewSticker;
        CheckBox checkBoxSelectSticker;
        FrameLayout layoutStickerSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewSticker = itemView.findViewById(R.id.imageViewSticker);
            checkBoxSelectSticker = itemView.findViewById(R.id.checkboxSelectSticker);
            layoutStickerSelect = itemView.findViewById(R.id.layoutStickerSelect);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sync_sticker, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.checkBoxSelectSticker.setVisibility(isCheckboxVisible ? View.VISIBLE : View.GONE);
        StickerSelector stickerSelector = stickerList.get(position);
        holder.checkBoxSelectSticker.setChecked(stickerSelector.isSelected());
        // The row index travels in the tag so the click listener can find its sticker; it is set
        // on every bind because holders are reused.
        holder.layoutStickerSelect.setTag(position);
        holder.layoutStickerSelect.setOnClickListener(new ClickListener());
        // Opens the asset on each bind and closes it through try-with-resources; a missing path
        // only prints the stack trace, and a stream that can't be decoded gives a null drawable.
        try (InputStream stream = context.getAssets().open(stickerSelector.getPath())) {
            holder.imageViewSticker.setImageDrawable(Drawable.createFromStream(stream, null));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The checkbox is toggled before the listener runs, so the listener sees the new state and may
     * undo it.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            // Looked up inside the tapped layout, so it is this row's checkbox even when it is
            // hidden.
            CheckBox checkBox = view.findViewById(R.id.checkboxSelectSticker);
            checkBox.setChecked(!checkBox.isChecked());
            // The listener is not null-checked; to keep the choice it must call setSelected,
            // otherwise the next bind restores the model's flag.
            listener.handleImageClick(sectionPosition, position, stickerList.get(position), checkBox);
        }
    }

    @Override
    public int getItemCount() {
        return stickerList.size();
    }

    /**
     * E.g. setSelected(2, false) clears row 2's flag and rebinds that row alone, so its checkbox
     * shows unchecked.
     */
    public void setSelected(int row, boolean isChecked) {
        stickerList.get(row).setSelected(isChecked);
        notifyItemChanged(row);
    }

    public interface stickerListener {
        void handleImageClick(int sectionPosition, int position, StickerSelector stickerSelector, CheckBox checkBox);
    }
}
