package com.dorrevex.printerzips.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.model.screen.collage.CollageFrame;

import java.util.ArrayList;

/**
 * Grid of the collage layouts, one thumbnail per entry of collage_layout_new. Layouts whose
 * selectStatus is set are highlighted; a tap hands the layout index to the item click listener.
 */
public class CollageFrameAdapter extends RecyclerView.Adapter<CollageFrameAdapter.ViewHolder> {

    protected Context context;
    protected ArrayList<CollageFrame> frameList;
    private AdapterView.OnItemClickListener onItemClickListener;

    public CollageFrameAdapter(Context context, ArrayList<CollageFrame> frameList, CollageFrameClickListener clickListener) {
        this.context = context;
        this.frameList = frameList;
    }

    /**
     * Marks the screen that shows the layouts; it needs no callback of its own.
     */
    public interface CollageFrameClickListener {
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Highlights only the layout at position; a negative position (-2) highlights none.
     */
    public void setSelectedPosition(int position) {
        for (CollageFrame frame : frameList) {
            frame.setSelectStatus(frame.getPosition() == position);
        }
        notifyDataSetChanged();
    }

    /**
     * Highlights the four given layouts and no other.
     */
    public void setPosition(int position1, int position2, int position3, int position4) {
        for (CollageFrame frame : frameList) {
            int p = frame.getPosition();
            frame.setSelectStatus(p == position1 || p == position2 || p == position3 || p == position4);
        }
        notifyDataSetChanged();
    }

    /**
     * Highlights (status true) or clears the two given layouts and no other.
     */
    public void setPosition4(int position1, int position2, boolean status) {
        for (CollageFrame frame : frameList) {
            int p = frame.getPosition();
            frame.setSelectStatus((p == position1 || p == position2) && status);
        }
        notifyDataSetChanged();
    }

    protected int getItemLayout() {
        return R.layout.item_collage_frame;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CollageFrame frame = frameList.get(position);
        if (frame.getImageResId() != -1) {
            holder.imageViewCollageFrame.setImageResource(frame.getImageResId());
        }
        holder.itemView.setBackgroundColor(context.getResources().getColor(
                frame.isSelectStatus() ? R.color.colorAccent : R.color.color_transparent));
        holder.itemView.setSelected(frame.isSelectStatus());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, view, frame.getPosition(), frame.getPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return frameList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewCollageFrame;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewCollageFrame = itemView.findViewById(R.id.imageViewCollageFrame);
        }
    }
}
