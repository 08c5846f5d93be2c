/*
 * Lists sticker events as folders, each row showing the event name and a preview of the event's
 * first sticker. The preview comes from that sticker's cached Bitmap when there is one, otherwise
 * from its downloaded file decoded at 150 by 150 pixels, otherwise from its remote thumbnail
 * through Glide. A folder tap resets the static DownloadStickerService.isServiceRunning flag and
 * hands the ModelStickerEvents item to OnStickerFolderClickListener.
 */
package com.dorrevex.printerzips.controller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.GetterSetter.ModelSticker;
import com.dorrevex.printerzips.controller.GetterSetter.ModelStickerEvents;
import com.dorrevex.printerzips.controller.service.DownloadStickerService;

import java.io.File;
import java.util.ArrayList;

public class StickersFolderEditingOptionHorizontalRecyclerAdapter extends RecyclerView.Adapter<StickersFolderEditingOptionHorizontalRecyclerAdapter.StickersFolderViewHolder> {

    private ArrayList<ModelStickerEvents> horizontalList = new ArrayList<>();
    private Context context;
    private OnStickerFolderClickListener onStickerFolderClickListener;
    /**
     * Loaded once in the constructor and shared by every row's name label.
     */
    private Typeface notoSans;
    int globalPosition;


    public StickersFolderEditingOptionHorizontalRecyclerAdapter(ArrayList<ModelStickerEvents> horizontalList, Context context, OnStickerFolderClickListener onStickerFolderClickListener) {
        this.horizontalList = horizontalList;
        this.context = context;
        this.onStickerFolderClickListener = onStickerFolderClickListener;
        notoSans = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Regular.ttf");
    }

    //   This view holder is getting folder name and images
    public class StickersFolderViewHolder extends RecyclerView.ViewHolder {
        ImageView StickerFolderEditingOptionsImageView;
        TextView stickerFolderOptionsTextView;
        FrameLayout stickerFolderOptionsFrameLayout;

        public StickersFolderViewHolder(View view) {
            super(view);

            StickerFolderEditingOptionsImageView = (ImageView) view.findViewById(R.id.stickerFolderOptionsImageView);

            stickerFolderOptionsFrameLayout = (FrameLayout) view.findViewById(R.id.stickerFolderOptionsFrameLayout);

            stickerFolderOptionsTextView = (TextView) view.findViewById(R.id.stickerFolderOptionsTextView);

        }
    }

    @Override
    public StickersFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_stickers_folder, parent, false);

        //this view holder is getting the view for stickers folder
        return new StickersFolderViewHolder(itemView);

    }


    // In this method, We set sticker folder name and sticker image here in views
    @Override
    public void onBindViewHolder(final StickersFolderViewHolder holder, final int position) {
        // Every event must contain at least one sticker, because only the first one is read for
        // the preview.
        if (horizontalList.get(position).getStickers().get(0).getBitmap() == null) {
            if (horizontalList.get(position).getStickers().get(0).getDownloadedImagePath() == null) {
                Glide.with(context).load(horizontalList.get(position).getStickers().get(0).getThumbnail()).into(holder.StickerFolderEditingOptionsImageView);
            } else if (new File(horizontalList.get(position).getStickers().get(0).getDownloadedImagePath()).exists()) {
                // Decoding runs on every bind because the result is not stored on the model,
                // unlike the cached bitmap checked above.
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap mBitmap = BitmapFactory.decodeFile(horizontalList.get(position).getStickers().get(0).getDownloadedImagePath(), options);
                if (mBitmap != null) {
                    // Scales to a fixed 150 by 150 preview whatever the file's own dimensions.
                    mBitmap = Bitmap.createScaledBitmap(mBitmap, 150, 150, true);
                    holder.StickerFolderEditingOptionsImageView.setImageBitmap(mBitmap);
                } else {
                    // The file exists but could not be decoded, so the thumbnail is shown instead.
                    Glide.with(context).load(horizontalList.get(position).getStickers().get(0).getThumbnail()).into(holder.StickerFolderEditingOptionsImageView);
                }
            } else {
                // A recorded path whose file no longer exists also falls back to the thumbnail.
                Glide.with(context).load(horizontalList.get(position).getStickers().get(0).getThumbnail()).into(holder.StickerFolderEditingOptionsImageView);

            }
        } else {
            holder.StickerFolderEditingOptionsImageView.setImageBitmap(horizontalList.get(position).getStickers().get(0).getBitmap());
        }

        holder.stickerFolderOptionsTextView.setTypeface(notoSans);
        holder.stickerFolderOptionsTextView.setText(horizontalList.get(position).getName());

        // Performing click of folder
        holder.stickerFolderOptionsFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                // Clears the service's static running flag before the listener handles the chosen
                // folder.
                DownloadStickerService.isServiceRunning=false;
                // Uses the position captured at bind time to pick the event passed to the
                // listener.
                onStickerFolderClickListener.onStickerFolderItemClick(horizontalList.get(position), false);
            }
        });
    }

    public interface OnStickerFolderClickListener {
        void onStickerFolderItemClick(ModelStickerEvents item, boolean isSelected);

    }


    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never shared between positions.
        return position;
    }


}
