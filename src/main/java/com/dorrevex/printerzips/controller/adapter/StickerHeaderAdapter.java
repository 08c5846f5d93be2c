/*
 * Builds a vertical list of sticker sections in which each row shows the section name, a sticker
 * count and a nested horizontal RecyclerView driven by a new StickerAdapter. This adapter passes
 * itself to each StickerAdapter as its stickerListener, so a sticker tap arrives in
 * handleImageClick with its section index and is forwarded to the StickerHeaderListener given at
 * construction. Selection changes come back through setSelected, which updates the model and
 * rebinds that section, so its nested adapter is rebuilt from the updated list.
 * setStickerArrayList replaces the whole content in place.
 */
package com.dorrevex.printerzips.controller.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.model.screen.sync.StickerSelector;
import com.dorrevex.printerzips.model.screen.sync.Stickers;

import java.util.ArrayList;

/**
 * Customize the view for sticker sync.
 */
public class StickerHeaderAdapter extends RecyclerView.Adapter<StickerHeaderAdapter.MyViewHolder> implements StickerAdapter.stickerListener {

    /**
     * This is the same list object the constructor received; setStickerArrayList empties and
     * refills it rather than replacing it, so the caller's list changes too.
     */
    private final ArrayList<Stickers> stickerArrayList;
    private StickerHeaderListener stickerHeaderClickListener;
    private Context activityContext;
    /**
     * Passed unchanged to every nested StickerAdapter.
     */
    private boolean isCheckboxVisible;

    public StickerHeaderAdapter(Context context, ArrayList<Stickers> stickersTagArrayList, StickerHeaderListener stickerHeaderClickListener, boolean isCheckboxVisible) {
        this.activityContext = context;
        this.stickerHeaderClickListener = stickerHeaderClickListener;
        this.stickerArrayList = stickersTagArrayList;
        this.isCheckboxVisible = isCheckboxVisible;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textViewHeaderName, textViewStickerCount;
        RecyclerView recyclerViewSticker;

        public MyViewHolder(View view) {
            super(view);
            recyclerViewSticker = view.findViewById(R.id.recyclerViewSticker);
            textViewHeaderName = view.findViewById(R.id.textViewHeaderName);
            textViewStickerCount = view.findViewById(R.id.textViewStickerCount);
            // Loads both fonts from assets each time a holder is created: bold for the section
            // name and regular for the count.
            fontStyle();
        }

        private void fontStyle() {

            Typeface tf = Typeface.createFromAsset(activityContext.getAssets(), "fonts/NotoSans-Bold.ttf");
            Typeface tf1 = Typeface.createFromAsset(activityContext.getAssets(), "fonts/NotoSans-Regular.ttf");
            textViewHeaderName.setTypeface(tf);
            textViewStickerCount.setTypeface(tf1);
        }
    }

    @Override
    public void handleImageClick(int sectionPosition, int position, StickerSelector stickerSelector, CheckBox checkBox) {
        //Forward the click to the header listener
        stickerHeaderClickListener.handleImgCheckboxClick(sectionPosition, position, stickerSelector, checkBox);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker_header, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A null section, or a section whose sticker list is null, leaves the row's views as they
        // were.
        final Stickers stickersTagArrayList = stickerArrayList.get(position);
        if (stickersTagArrayList != null) {
            ArrayList<StickerSelector> stickerTagList = stickersTagArrayList.getArrayListStickerPath();
            if (stickerTagList != null) {
                holder.textViewHeaderName.setText(stickersTagArrayList.getStickerName());
                String stickerCountSubHeading = "";
                int stickerCount = stickersTagArrayList.getStickerCount();
                // One or more stickers give, for example, "3 " followed by the str_stickers text;
                // a count of zero or less leaves the subheading empty.
                if (stickerCount > 1) {
                    stickerCountSubHeading = String.valueOf(stickerCount) + " " + activityContext.getString(R.string.str_stickers);
                } else if (stickerCount == 1) {
                    stickerCountSubHeading = String.valueOf(stickerCount) + " " + activityContext.getString(R.string.str_stickers);
                }
                holder.textViewStickerCount.setText(stickerCountSubHeading);
                // Each bind creates a fresh nested adapter with the section index, which
                // StickerAdapter passes back to handleImageClick as sectionPosition.
                StickerAdapter itemListDataAdapter = new StickerAdapter(activityContext, stickerTagList, position, this, isCheckboxVisible);
                holder.recyclerViewSticker.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activityContext, LinearLayoutManager.HORIZONTAL, false);
                holder.recyclerViewSticker.setLayoutManager(layoutManager);
                holder.recyclerViewSticker.setAdapter(itemListDataAdapter);
                // The horizontal list does not take part in nested scrolling with its parent.
                holder.recyclerViewSticker.setNestedScrollingEnabled(false);
            }
        }
    }


    @Override
    public int getItemCount() {
        return stickerArrayList.size();
    }

    public void setStickerArrayList(ArrayList<Stickers> stickerArrayList) {
        // A null list from the constructor makes this a no-op.
        if (this.stickerArrayList != null) {
            this.stickerArrayList.clear();
            this.stickerArrayList.addAll(stickerArrayList);
            notifyDataSetChanged();
        }
    }

    private class AdapterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            view.getId();
        }
    }

    public interface StickerHeaderListener {
        /**
         * Handles a sticker select click.
         *
         * @param sectionPosition
         * @param position
         * @param stickerSelector
         * @param checkBox
         */
        void handleImgCheckboxClick(int sectionPosition, int position, StickerSelector stickerSelector, CheckBox checkBox);
    }

    /**
     * Marks a sticker of the given section; that section's row is bound again to show it.
     */
    public void setSelected(int section, int row, boolean isChecked) {
        // The section index doubles as the adapter position for notifyItemChanged, which holds
        // because rows map one to one onto stickerArrayList.
        stickerArrayList.get(section).getArrayListStickerPath().get(row).setSelected(isChecked);
        notifyItemChanged(section);
    }
}
