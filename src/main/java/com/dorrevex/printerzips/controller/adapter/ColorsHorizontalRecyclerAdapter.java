/*
 * Shows colour swatches in a RecyclerView and tracks one selected index in globalPosition. Binding
 * shows the marker only on the row whose position equals globalPosition. A tap stores that row's
 * adapter position, redraws every row so the old marker goes and the new one shows, then reports
 * the index and the colour code to OnColorClickListener. The list is the caller's own and is read
 * at bind time.
 */
package com.dorrevex.printerzips.controller.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.model.screen.edit.Colors;

import java.util.ArrayList;

/**
 * Horizontal strip of colour swatches. Each swatch is the colour's image tinted with its colour;
 * only the item at globalPosition shows the selection marker.
 */
public class ColorsHorizontalRecyclerAdapter extends RecyclerView.Adapter<ColorsHorizontalRecyclerAdapter.ColorsViewHolder> {

    private Context context;
    /**
     * The constructor always replaces this empty list with its argument, so the caller's list must
     * not be null.
     */
    private ArrayList<Colors> horizontalList = new ArrayList<>();
    private OnColorClickListener onColorClickListener;
    /**
     * Defaults to 0, so the first colour is marked until another is tapped. The text dialog also
     * sets it to the preset colour.
     */
    public int globalPosition;

    public ColorsHorizontalRecyclerAdapter(ArrayList<Colors> horizontalList, Context context, OnColorClickListener onColorClickListener) {
        this.horizontalList = horizontalList;
        this.context = context;
        this.onColorClickListener = onColorClickListener;
    }

    @Override
    public ColorsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_colors, parent, false);
        return new ColorsViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final ColorsViewHolder holder, int position) {
        // Set on every bind, because a recycled holder may still show the marker from the row it
        // held before.
        if (position == globalPosition) {
            holder.selectedColorImageView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedColorImageView.setVisibility(View.GONE);
        }

        final Colors colors = horizontalList.get(position);
        holder.colorImageView.setImageResource(colors.getColorselectedImageId());
        // SRC_ATOP paints the colour only over the image's opaque pixels, so the swatch keeps the
        // image's shape; e.g. colour code 0xFFFF0000 makes the image solid red.
        holder.colorImageView.setColorFilter(colors.getColorCode(), PorterDuff.Mode.SRC_ATOP);

        holder.colorsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the holder at click time rather than the bound position, since rows
                // can move after binding; while a row is being removed it gives NO_POSITION (-1),
                // which marks no row.
                globalPosition = holder.getAdapterPosition();
                // Redraws all rows because the index of the previously marked row isn't kept
                // anywhere else.
                notifyDataSetChanged();
                // The listener is called after globalPosition is updated and is not null-checked,
                // so one must be passed to the constructor.
                onColorClickListener.onColorItemClick(globalPosition, colors.getColorCode());
            }
        });
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    public class ColorsViewHolder extends RecyclerView.ViewHolder {

        ImageView colorImageView, selectedColorImageView;
        LinearLayout colorsLinearLayout;

        public ColorsViewHolder(View view) {
            super(view);
            colorImageView = (ImageView) view.findViewById(R.id.colorImageView);
            selectedColorImageView = (ImageView) view.findViewById(R.id.selectedColorImageView);
            colorsLinearLayout = (LinearLayout) view.findViewById(R.id.colorsLinearLayout);
        }
    }

    public interface OnColorClickListener {
        void onColorItemClick(int position, int colorCode);
    }
}
