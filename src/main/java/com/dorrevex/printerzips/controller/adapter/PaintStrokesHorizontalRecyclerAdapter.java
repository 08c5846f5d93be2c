/*
 * Shows paint stroke images in a horizontal list and highlights the item at globalPosition. A tap
 * moves the highlight to the tapped item, rebinds every row and passes the position to
 * OnPaintStrokesClickListener.
 */
package com.dorrevex.printerzips.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.model.screen.edit.PaintStrokes;

import java.util.ArrayList;

public class PaintStrokesHorizontalRecyclerAdapter extends RecyclerView.Adapter<PaintStrokesHorizontalRecyclerAdapter.PaintStrokesViewHolder> {

    private Context context;
    private ArrayList<PaintStrokes> horizontalList = new ArrayList<>();
    private OnPaintStrokesClickListener onPaintStrokesClickListener;
    /**
     * Index of the highlighted item. It starts at 0, so the first stroke is highlighted until a
     * tap or an outside assignment changes it.
     */
    public int globalPosition;

    public PaintStrokesHorizontalRecyclerAdapter(ArrayList<PaintStrokes> horizontalList, Context context, OnPaintStrokesClickListener onPaintStrokesClickListener) {
        this.horizontalList = horizontalList;
        this.context = context;
        this.onPaintStrokesClickListener = onPaintStrokesClickListener;
    }

    @Override
    public PaintStrokesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View mView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_paint_srokes, parent, false);
        return new PaintStrokesViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(PaintStrokesViewHolder holder, final int position) {

        //Set Selected Color View
        if(position == globalPosition) {
            holder.selectedColorImageView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedColorImageView.setVisibility(View.GONE);
        }

        // getImage is passed as a drawable resource id.
        holder.paintStrokesImageView.setImageResource(horizontalList.get(position).getImage());

        holder.paintStrokesLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The highlight uses the holder's current position, while the listener gets the
                // position captured when this row was bound.
                globalPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                onPaintStrokesClickListener.onPaintStrokesItemClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }


    /**
     * Holds the stroke image, the selection marker and the clickable row container of one item.
     */
    public class PaintStrokesViewHolder extends RecyclerView.ViewHolder {

        ImageView paintStrokesImageView, selectedColorImageView;
        LinearLayout paintStrokesLinearLayout;

        public PaintStrokesViewHolder(View view) {
            super(view);
            paintStrokesImageView = (ImageView) view.findViewById(R.id.paintStrokesImageView);
            selectedColorImageView = (ImageView) view.findViewById(R.id.selectedColorImageView);
            paintStrokesLinearLayout = (LinearLayout) view.findViewById(R.id.paintSrokesLinearLayout);
        }
    }


    public interface OnPaintStrokesClickListener {
        void onPaintStrokesItemClick(int position);
    }

}
