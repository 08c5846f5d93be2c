/*
 * Shows a horizontal strip of filter previews, each row showing a bitmap from the supplied Filters
 * list. One row at a time is marked with a selection overlay, and the public globalPosition index
 * decides which: binding compares each position with it. A tap moves that index, redraws every
 * row, flags the tapped Filters item as selected and reports the position to the
 * OnFilterClickListener given at construction.
 */
package com.dorrevex.printerzips.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.model.screen.edit.Filters;

import java.util.ArrayList;

public class FiltersEditingOptionHorizontalRecyclerAdapter extends RecyclerView.Adapter<FiltersEditingOptionHorizontalRecyclerAdapter.FiltersViewHolder> {

    private ArrayList<Filters> horizontalList = new ArrayList<>();
    private Context context;
    /**
     * Index of the highlighted row; it starts at 0, so the first filter shows the overlay before
     * any tap, and callers may also set it directly before a redraw.
     */
    public int globalPosition;

    private OnFilterClickListener onFilterClickListener;

    /**
     * Receives the tapped position together with the item's selected flag, read right after it is
     * set to true.
     */
    public interface OnFilterClickListener {
        void onFilterItemClick(int position, boolean isFilterIsClicked);
    }

    public class FiltersViewHolder extends RecyclerView.ViewHolder {
        ImageView filterEditingOptionsImageView;
        RelativeLayout selectedFilterRelativeLayout;
        LinearLayout filterEditingOptionsLinearLayout;

        public FiltersViewHolder(View itemView) {
            super(itemView);
            filterEditingOptionsImageView = (ImageView) itemView.findViewById(R.id.filterEditingOptionsImageView);
            selectedFilterRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.selectedFilterRelativeLayout);
            filterEditingOptionsLinearLayout = (LinearLayout) itemView.findViewById(R.id.filterEditingOptionsLinearLayout);
        }
    }

    public FiltersEditingOptionHorizontalRecyclerAdapter(ArrayList<Filters> horizontalList, Context context, OnFilterClickListener onFilterClickListener) {
        this.horizontalList = horizontalList;
        this.context = context;
        this.onFilterClickListener = onFilterClickListener;
    }

    @Override
    public FiltersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_filter_edit_options, parent, false);
        FiltersViewHolder holder = new FiltersViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final FiltersViewHolder holder, final int position) {

        // Only the row equal to globalPosition shows the overlay; every other row uses GONE, so
        // the overlay takes no space.
        if (position == globalPosition) {
            holder.selectedFilterRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            holder.selectedFilterRelativeLayout.setVisibility(View.GONE);
        }

        holder.filterEditingOptionsImageView.setImageBitmap(horizontalList.get(position).getFilterImagePreview());
        holder.filterEditingOptionsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current adapter position is stored here, while the listener below
                // is given the position captured when the row was bound.
                globalPosition = holder.getAdapterPosition();
                // A full redraw is needed so the previously highlighted row also rebinds and hides
                // its overlay.
                notifyDataSetChanged();
                horizontalList.get(position).setSelected(true);
                onFilterClickListener.onFilterItemClick(position,horizontalList.get(position).isSelected());
            }
        });
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView reuses a holder
     * only for the same position and creates a new holder for each position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
