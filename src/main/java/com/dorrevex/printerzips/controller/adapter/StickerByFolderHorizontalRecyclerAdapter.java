/*
 * Shows the stickers of one event as a horizontal strip in which each row displays either the
 * downloaded sticker image or its remote thumbnail with a download icon. The ModelSticker items
 * carry the shared state: a download status where 1 means a download is in progress and 0 means
 * idle, a downloaded file path and a cached Bitmap. A tap on the download icon marks the row as in
 * progress and hands it to stickerDownloadClickListener, and the caller later reports completion
 * through notifyData, which reads the stored path from StickerDbManager and redraws. A tap on a
 * loaded image moves the selection highlight and passes its bitmap to
 * OnStickerByFolderClickListener.
 */
package com.dorrevex.printerzips.controller.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.GetterSetter.ModelSticker;
import com.dorrevex.printerzips.controller.Manager.StickerDbManager;
import com.dorrevex.printerzips.controller.manager.InternetManager;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipException;

public class StickerByFolderHorizontalRecyclerAdapter extends RecyclerView.Adapter<StickerByFolderHorizontalRecyclerAdapter.MyViewHolder> {
    /**
     * Starts as an immutable empty list and is replaced by the constructor's list; the adapter
     * changes that list's items in place.
     */
    List<ModelSticker> horizontalList = Collections.emptyList();
    Context context;
    OnStickerByFolderClickListener onStickerByFolderClickListener;
    /**
     * Adapter position of the last tapped loaded image; it defaults to 0, so the highlight also
     * depends on isNotFirstTimeLaunch.
     */
    int globalPosition;
    /**
     * Set true by the first image tap; until then no row shows the selection highlight, not even
     * row 0.
     */
    private boolean isNotFirstTimeLaunch;
    private stickerDownloadClickListener stickerDownloadClickListener;
    /**
     * Overwritten by every bind with the event id of the row just bound.
     */
    private Integer eventId;

    /**
     * Called when a download finishes; itemPosition indexes horizontalList and eventId names the
     * event the download belonged to. The list must be non-empty, because its first item is read.
     */
    public void notifyData(int itemPosition, String downloadedPath, Integer eventId) {
        StickerDbManager stickerDbManager = new StickerDbManager();
        // Acts only when the list on screen belongs to the same event as the finished download, so
        // a completion for another folder changes nothing here.
        if (horizontalList.get(0).getEvent_id() == eventId) {
            int stickerId = horizontalList.get(itemPosition).getId();
            try {
                // The path recorded in the database replaces the caller's path; if the lookup
                // throws ZipException, the caller's value is kept.
                downloadedPath = stickerDbManager.getImageFilePathByStickerId(stickerId);
            } catch (ZipException e) {
                e.printStackTrace();
            }
            horizontalList.get(itemPosition).setDownloadedImagePath(downloadedPath);
            // Clearing the in-progress status hides the spinner on the next bind, and because the
            // bitmap is still null that bind decodes the new file.
            horizontalList.get(itemPosition).setDownLoadStatus(0);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears every row's in-progress status so no spinner stays visible, then warns with a toast
     * when the device is offline.
     */
    public void reloadAdapter(int position) {
        for (ModelSticker model : horizontalList) {
            model.setDownLoadStatus(0);
        }
        notifyDataSetChanged();
        if (!InternetManager.isNetworkAvailable()) {
            Toast.makeText(context, R.string.please_connect_to_internet, Toast.LENGTH_SHORT).show();
        }
    }

    public StickerByFolderHorizontalRecyclerAdapter(List<ModelSticker> horizontalList, Context context, OnStickerByFolderClickListener onStickerByFolderClickListener, stickerDownloadClickListener stickerDownloadClickListener) {
        this.horizontalList = horizontalList;
        this.context = context;
        this.onStickerByFolderClickListener = onStickerByFolderClickListener;
        this.stickerDownloadClickListener = stickerDownloadClickListener;

    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, ivDownload;
        TextView txtview;
        ProgressBar mProgressBar;
        RelativeLayout selectedStickerRelativeLayout, mRlDownload;

        public MyViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.stickerImageView);
            ivDownload = (ImageView) view.findViewById(R.id.iv_download);
            txtview = (TextView) view.findViewById(R.id.stickerTextView);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
            selectedStickerRelativeLayout = (RelativeLayout) view.findViewById(R.id.selectedStickerRelativeLayout);
            mRlDownload = view.findViewById(R.id.rlDownload);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_sticker, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.mProgressBar.setIndeterminateTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.edit_color_3)));

        eventId = horizontalList.get(position).getEvent_id();
        StickerDbManager stickerDbManager = new StickerDbManager();

        // Highlights only the last tapped row, and only once a tap has happened.
        if (position == globalPosition && isNotFirstTimeLaunch) {
            holder.selectedStickerRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            holder.selectedStickerRelativeLayout.setVisibility(View.GONE);
        }

        // A non-empty stored path means the sticker was downloaded at some point; the file is
        // still checked below because it may be gone or unreadable.
        if (horizontalList.get(position).getDownloadedImagePath() != null && !horizontalList.get(position).getDownloadedImagePath().equals("")) // When image is downloaded.
        {
            // A cached bitmap skips both the file check and decoding; the first successful decode
            // stores it on the model.
            if (horizontalList.get(position).getBitmap() == null) {
                if (new File(horizontalList.get(position).getDownloadedImagePath()).exists()) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap mBitmap = BitmapFactory.decodeFile(horizontalList.get(position).getDownloadedImagePath(), options);
                    if (mBitmap != null) {
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth(), mBitmap.getHeight(), true);
                        holder.imageView.setImageBitmap(mBitmap);
                        holder.mRlDownload.setVisibility(View.GONE);
                        horizontalList.get(position).setBitmap(mBitmap);
                        horizontalList.get(position).setDownLoadStatus(0);
                        Log.d("hhh", "horizontalist" + horizontalList.get(position).getName());
                    } else { // Downloaded file could not be decoded
                        // An undecodable file is handled like a missing one: the thumbnail and
                        // download icon come back, and the database path is cleared so the sticker
                        // counts as not downloaded.
                        holder.mRlDownload.setVisibility(View.VISIBLE);
                        Glide.with(context).load(horizontalList.get(position).getThumbnail()).into(holder.imageView);
                        StickerDbManager stickerDbManager1 = new StickerDbManager();
                        try {
                            stickerDbManager1.setImagePathEmpty(horizontalList.get(position).getId());
                        } catch (ZipException e) {
                            e.printStackTrace();
                        }
                    }
                } else { // When image is not downloaded
                    // The file behind the stored path no longer exists, so this gets the same
                    // recovery as an undecodable file.
                    holder.mRlDownload.setVisibility(View.VISIBLE);
                    Glide.with(context).load(horizontalList.get(position).getThumbnail()).into(holder.imageView);
                    StickerDbManager stickerDbManager1 = new StickerDbManager();
                    try {
                        stickerDbManager1.setImagePathEmpty(horizontalList.get(position).getId());
                    } catch (ZipException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                holder.imageView.setImageBitmap(horizontalList.get(position).getBitmap());
                holder.mRlDownload.setVisibility(View.GONE);
            }

        } else { // When image is not downloaded
            // During a download (status 1) the icon is not forced visible, so the spinner set by
            // the download tap stays in charge.
            if (horizontalList.get(position).getDownLoadStatus() != 1) {
                holder.mRlDownload.setVisibility(View.VISIBLE);
            }
            Glide.with(context).load(horizontalList.get(position).getThumbnail()).into(holder.imageView);
        }

        // The spinner shows only for an in-progress row while the network is up; going offline
        // hides it even though the status stays 1.
        if (horizontalList.get(position).getDownLoadStatus() == 1 && InternetManager.isNetworkAvailable() == true) {
            holder.mProgressBar.setVisibility(View.VISIBLE);
        } else {
            holder.mProgressBar.setVisibility(View.GONE);
        }

        // Runs after both branches above, so a visible spinner always wins over the download icon.
        if (holder.mProgressBar.getVisibility() == View.VISIBLE){
            holder.mRlDownload.setVisibility(View.GONE);
        }

        holder.txtview.setText(horizontalList.get(position).getName());
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a row whose bitmap is decoded and that is not downloading can be selected;
                // thumbnail-only rows ignore taps. The list lookup uses the position captured at
                // bind time, while the highlight uses the holder's current adapter position.
                if (horizontalList.get(position).getBitmap() != null && holder.mProgressBar.getVisibility() != View.VISIBLE) {
                    globalPosition = holder.getAdapterPosition();
                    Log.d("hhh", "Stickers Events" + horizontalList.get(position).getmEventName() + " : " + horizontalList.get(position).getName() + " : " + horizontalList.get(position).getmEventName() + "_sticker_");
                    notifyDataSetChanged();
                    // notifyDataSetChanged only schedules rebinding for the next layout pass, so
                    // this flag is already true when the rows are bound again.
                    isNotFirstTimeLaunch = true;
                    onStickerByFolderClickListener.onStickerByFolderItemClick(position, false, horizontalList.get(position).getBitmap());
                }
            }
        });

        ///////////// Downloading Sticker by clicking on download icon ////////////////////
        holder.mRlDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Guards against a holder position past the end of a list that has shrunk, or
                    // not known yet while a refresh is pending (the tap then does nothing).
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && horizontalList.size() > holder.getAdapterPosition()) {
                        // Offline taps only show a toast and leave the row unchanged.
                        if (InternetManager.isNetworkAvailable() == true) {
                            if (stickerDownloadClickListener != null) {
                                // Hiding and disabling the icon and setting status 1 before
                                // calling the listener makes later binds show the spinner instead
                                // of the icon until notifyData or reloadAdapter resets the status.
                                holder.mRlDownload.setClickable(false);
                                holder.mRlDownload.setVisibility(View.GONE);
                                horizontalList.get(holder.getAdapterPosition()).setDownLoadStatus(1);
                                holder.mProgressBar.setVisibility(View.VISIBLE);
                                stickerDownloadClickListener.onDownloadIconClick(holder.getAdapterPosition(), horizontalList.get(holder.getAdapterPosition()));
                            }
                        } else {
                            Toast.makeText(context, R.string.please_connect_to_internet, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }


    @Override
    public void onViewDetachedFromWindow(MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public interface OnStickerByFolderClickListener {
        void onStickerByFolderItemClick(int position, boolean isSelected, Bitmap bitmap);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView never reuses a
        // holder bound for one position at another.
        return position;
    }

    public interface stickerDownloadClickListener {
        void onDownloadIconClick(int position, ModelSticker sticker);

        void onNetworkNotAvailable();
    }
}
