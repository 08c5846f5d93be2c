/*
 * A horizontal RecyclerView adapter shows one ModelFrame per row: either its remote thumbnail with
 * a download button, or the image decoded from its downloaded file, plus a progress spinner and a
 * selection overlay. Each item's download status drives the spinner. Status 1 shows the spinner
 * and hides the download button, and a tap on the download button sets status 1 and passes the
 * item to FrameDownloadClickListener. The host then calls notifyData to store the saved path and
 * clear the status, or reloadAdapter to reset every status. Decoded bitmaps are cached on the
 * model, so later binds reuse them.
 */
package com.dorrevex.printerzips.controller.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.GetterSetter.ModelFrame;
import com.dorrevex.printerzips.controller.Manager.FrameDbManager;
import com.dorrevex.printerzips.controller.manager.InternetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.zip.ZipException;

public class FramesEditingOptionHorizontalRecyclerAdapter extends RecyclerView.Adapter<FramesEditingOptionHorizontalRecyclerAdapter.FramesViewHolder> {

    /**
     * The constructor stores the caller's list reference, so the adapter and its host work on the
     * same items.
     */
    private ArrayList<ModelFrame> horizontalList = new ArrayList<>();
    /**
     * Index of the selected row, whose overlay is shown. As an int field it starts at 0, so the
     * first row is selected until a tap or the host changes it.
     */
    public int globalPosition;
    private Context context;
    private OnFrameClickListener onFrameClickListener;
    private FrameDownloadClickListener FrameDownloadClickListener;


    public FramesEditingOptionHorizontalRecyclerAdapter(ArrayList<ModelFrame> horizontalList,
                                                        Context context,
                                                        OnFrameClickListener onFrameClickListener,
                                                        FrameDownloadClickListener FrameDownloadClickListener) {

        this.horizontalList = horizontalList;
        this.context = context;
        this.onFrameClickListener = onFrameClickListener;
        this.FrameDownloadClickListener = FrameDownloadClickListener;
    }

    /**
     * The position argument is not used. Every item's status goes back to 0, which hides all
     * spinners on the following rebind. A toast is shown when there is no network.
     */
    public void reloadAdapter(int position) {
        for (ModelFrame item : horizontalList) {
            item.setDownLoadStatus(0);
        }
        if (!InternetManager.isNetworkAvailable()) {
            Toast.makeText(context, R.string.please_connect_to_internet, Toast.LENGTH_SHORT).show();
        }
        notifyDataSetChanged();
    }

    /**
     * The filePath argument is replaced by the path FrameDbManager holds for the item's id. It is
     * kept only if that lookup throws ZipException. Status 0 then hides the spinner, and the
     * rebind decodes the file at that path.
     */
    public void notifyData(int position, String filePath) {
        FrameDbManager dbManager = new FrameDbManager();
        int stickerId = horizontalList.get(position).getId();
        try {
            filePath = dbManager.getImageFilePathByStickerId(stickerId);
        } catch (ZipException e) {
            e.printStackTrace();
        }
        horizontalList.get(position).setDownloadedImagePath(filePath);
        horizontalList.get(position).setDownLoadStatus(0);
        notifyDataSetChanged();
    }

    @Override
    public FramesViewHolder onCreateViewHolder(ViewGroup parent, final int position) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_frames_edit_options, parent, false);
        return new FramesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FramesViewHolder holder, final int position) {

        holder.mProgressBar.setIndeterminateTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.edit_color_3)));
        FrameDbManager dbManager = new FrameDbManager();

        try {
            if (horizontalList.get(position).getId() != null) {
                dbManager.getImageFilePathByStickerId(horizontalList.get(position).getId());
            }
        } catch (ZipException e) {
            e.printStackTrace();
        }

        ModelFrame itemThumbnail = horizontalList.get(position);

        // With no downloaded path, Glide loads the remote thumbnail and the download button stays
        // visible.
        if (itemThumbnail.getDownloadedImagePath() == null) {

            Glide.with(context).load(itemThumbnail.getThumbnail()).into(holder.frameEditingOptionsImageView);
            holder.mRlDownload.setVisibility(View.VISIBLE);

        } else {

            // Row 0 with a downloaded path only hides the download button. This bind sets no image
            // on its frame view.
            if (position != 0) {

                // A bitmap already cached on the model skips the file check and decoding below.
                if (itemThumbnail.getBitmap() == null) {

                    File file = new File(itemThumbnail.getDownloadedImagePath());
                    if (file.exists()) {
                        Bitmap bitmapCopy;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(itemThumbnail.getDownloadedImagePath(), options);

                        if (bitmap != null) {

                            // The decoded bitmap is rescaled to its own width and height with
                            // filtering. The result is shown and cached on the model, so later
                            // binds take the branch at 149.
                            bitmapCopy = Bitmap.createScaledBitmap(
                                    bitmap,
                                    bitmap.getWidth(),
                                    bitmap.getHeight(),
                                    true);

                            holder.frameEditingOptionsImageView.setImageBitmap(bitmapCopy);
                            horizontalList.get(position).setBitmap(bitmapCopy);
                            holder.mRlDownload.setVisibility(View.GONE);
                            horizontalList.get(position).setDownLoadStatus(0);

                        } else {

                            // The file exists but could not be decoded, so the row falls back to
                            // the thumbnail and download button. The stored path in FrameDbManager
                            // is cleared.
                            holder.mRlDownload.setVisibility(View.VISIBLE);
                            Glide.with(context).load(itemThumbnail.getThumbnail()).into(holder.frameEditingOptionsImageView);
                            FrameDbManager frameDbManager = new FrameDbManager();
                            try {
                                frameDbManager.setImagePathEmpty(itemThumbnail.getId());
                            } catch (ZipException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {

                        // The file is gone, so the row gets the same fallback as a failed decode,
                        // and the stored path is cleared.
                        holder.mRlDownload.setVisibility(View.VISIBLE);
                        Glide.with(context).load(itemThumbnail.getThumbnail()).into(holder.frameEditingOptionsImageView);
                        FrameDbManager frameDbManager = new FrameDbManager();
                        try {
                            frameDbManager.setImagePathEmpty(itemThumbnail.getId());
                        } catch (ZipException e) {
                            e.printStackTrace();
                        }
                    }
                } else {

                    holder.frameEditingOptionsImageView.setImageBitmap(itemThumbnail.getBitmap());
                    holder.mRlDownload.setVisibility(View.GONE);
                }
            } else {

                holder.mRlDownload.setVisibility(View.GONE);
            }
        }
        holder.mainEditedImageView.setImageBitmap(itemThumbnail.getMainEditedBitmap());
        // This runs after the image branches, so a running download (status 1) always ends with
        // the spinner shown and the download button hidden, whatever was set above.
        if (horizontalList.get(position).getDownLoadStatus() != 1) {

            holder.mProgressBar.setVisibility(View.GONE);

        } else {

            holder.mProgressBar.setVisibility(View.VISIBLE);
            holder.mRlDownload.setVisibility(View.GONE);
        }

        if (position == globalPosition) {

            holder.selectedframeRelativeLayout.setVisibility(View.VISIBLE);

        } else {

            holder.selectedframeRelativeLayout.setVisibility(View.GONE);
        }

        holder.frameEditingOptionsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps are ignored while the spinner shows. The selection uses the current adapter
                // position, but the listener receives the position captured when this row was
                // bound, together with the cached bitmap, which is null if nothing was decoded.
                if (holder.mProgressBar.getVisibility() != View.VISIBLE) {

                    globalPosition = holder.getAdapterPosition();
                    notifyDataSetChanged();
                    onFrameClickListener.onFrameItemClick(position, horizontalList.get(position).getBitmap());
                }
            }
        });

        holder.mRlDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // Any exception thrown in this handler is printed instead of propagated.
                    if (horizontalList.size() > holder.getAdapterPosition()) {

                        if (InternetManager.isNetworkAvailable()) {


                            if (FrameDownloadClickListener != null) {

                                // The button is disabled and status 1 is set before the listener
                                // runs. Rebinds during the download then keep the spinner up
                                // through the check at 158, and repeat taps are blocked.
                                holder.mRlDownload.setClickable(false);
                                holder.mRlDownload.setVisibility(View.GONE);
                                horizontalList.get(holder.getAdapterPosition()).setDownLoadStatus(1);
                                holder.mProgressBar.setVisibility(View.VISIBLE);
                                FrameDownloadClickListener.onFrameDownloadIconClick(holder.getAdapterPosition(), horizontalList.get(holder.getAdapterPosition()));
                            }
                        } else {

                            Toast.makeText(context, R.string.please_connect_to_internet, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever the list shifts.
        return position;
    }

    /**
     * Each position gets its own view type, so a holder is pooled and reused only for the position
     * it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public interface OnFrameClickListener {
        void onFrameItemClick(int position, Bitmap bitmap);
    }

    public interface FrameDownloadClickListener {
        void onFrameDownloadIconClick(int position, ModelFrame fmodel);

        /**
         * This adapter never calls this method; offline taps only show a toast.
         */
        void onNetworkNotAvailable();
    }

    public class FramesViewHolder extends RecyclerView.ViewHolder {

        ImageView mainEditedImageView;
        ImageView frameEditingOptionsImageView;
        RelativeLayout selectedframeRelativeLayout, mRlDownload;
        LinearLayout frameEditingOptionsLinearLayout;
        ProgressBar mProgressBar;

        public FramesViewHolder(View itemView) {
            super(itemView);

            mainEditedImageView = itemView.findViewById(R.id.mainEditedImageView);
            frameEditingOptionsImageView = itemView.findViewById(R.id.frameEditingOptionsImageView);
            selectedframeRelativeLayout = itemView.findViewById(R.id.selectedframeRelativeLayout);
            mRlDownload = itemView.findViewById(R.id.rlDownload);
            frameEditingOptionsLinearLayout = itemView.findViewById(R.id.frameEditingOptionsLinearLayout);
            mProgressBar = itemView.findViewById(R.id.progress);
        }
    }

}
