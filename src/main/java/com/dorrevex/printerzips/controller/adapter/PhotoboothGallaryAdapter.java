/*
 * Shows a list of Images as RecyclerView grid cells and turns taps on them into photobooth
 * selection changes. On each bind the cell's image is loaded with Picasso, either from a local
 * file or from a URL containing "https". When the "three_grid_view_collage" preference is set the
 * image is a fixed 300x300 square; otherwise it is a half-screen-wide tile of one of two heights.
 * Selection state lives in two places: each Images' checked flag, and the counter, numPhoto,
 * positionList, positionTag and isReplacementEnable fields of the PhotoboothGallaryActivity passed
 * in, which the click handler reads and writes directly. Each selection change calls
 * notifyDataSetChanged, so every cell redraws its dimmed or normal look.
 */
package com.dorrevex.printerzips.controller.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.model.screen.collage.Images;
import com.dorrevex.printerzips.view.activity.PhotoboothGallaryActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class PhotoboothGallaryAdapter extends RecyclerView.Adapter<PhotoboothGallaryAdapter.ViewHolder> {

    private String TAG = "PB_GallaryAdapter";
    /**
     * Public and held by reference, so the caller's list is the one whose checked flags the click
     * handler changes and that clear() empties.
     */
    public ArrayList<Images> imageList;
    Context mContext;
    PhotoboothGallaryActivity photoboothGallaryActivity;
    /**
     * Width of the default display in pixels, read once here; half of it is the target tile width
     * in the staggered layout.
     */
    private int screenWidth;

    public PhotoboothGallaryAdapter(Context context, ArrayList<Images> imagesArrayList, PhotoboothGallaryActivity photoboothGallaryActivity) {
        this.mContext = context;
        this.imageList = imagesArrayList;
        this.photoboothGallaryActivity = photoboothGallaryActivity;
        // Because the size is read only in the constructor, a later rotation does not change the
        // tile width used by this adapter.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is a single view type, so every cell uses the same row layout.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_photobooth_gallery_3, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Only the staggered branch sets this; the square branch uses its own fixed 300x300 size.
        int imageheight = 0;
        try {
            // The stored preference picks the layout on every bind, so changing it takes effect at
            // the next rebind.
            if (SharePreference.getBoolean(mContext, "three_grid_view_collage")) {
                try {

                    // Any value without the substring "https" is loaded as a File path; all others
                    // go to Picasso as a URL.
                    if (!imageList.get(position).getImage_url().contains("https")) {
                        File imgFile = new File(AppUtil.isStringNull(imageList.get(position).getImage_url()));
                        // resize plus centerCrop fills the square exactly, and galleryimg_bg is
                        // shown while loading and if the load fails.
                        Picasso.get().load(imgFile).resize(300, 300).error(R.drawable.galleryimg_bg).placeholder(R.drawable.galleryimg_bg)
                                .centerCrop().into(holder.imageView);
                    } else {
                        Picasso.get().load(imageList.get(position).getImage_url())
                                .resize(300, 300).error(R.drawable.galleryimg_bg).placeholder(R.drawable.galleryimg_bg)
                                .centerCrop().into(holder.imageView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // The first item, the last item and any item flagged staggeredStatus get the short
                // height, and all others get the tall one. For example, with 5 items on a
                // 1080-pixel-wide screen, positions 0 and 4 load at 540x350 and positions 1 to 3
                // at 540x550, unless flagged.
                if (position == 0 || imageList.get(position).isStaggeredStatus() || position == imageList.size() - 1) {
                    imageheight = 350;

                } else {
                    imageheight = 550;

                }
                if (!imageList.get(position).getImage_url().contains("https")) {
                    File imgFile = new File(AppUtil.isStringNull(imageList.get(position).getImage_url()));
                    Picasso.get().load(imgFile)
                            .resize(screenWidth / 2, imageheight)
                            .error(R.drawable.galleryimg_bg)
                            .placeholder(R.drawable.galleryimg_bg)
                            .centerCrop()
                            .into(holder.imageView);
                } else {
                    Picasso.get().load(imageList.get(position).getImage_url())
                            .resize(screenWidth / 2, imageheight)
                            .error(R.drawable.galleryimg_bg)
                            .placeholder(R.drawable.galleryimg_bg)
                            .centerCrop()
                            .into(holder.imageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here skips the selection binding below, so a recycled cell keeps the
            // alpha, checkbox state and click listener from the position it showed before.
            return;
        }
        try {

            // A selected image is dimmed to 30% opacity; the tick image is hidden in both states.
            if (imageList.get(position).is_checked()) {
                holder.imageView.setAlpha((float) 0.3);
                holder.imgSelect.setVisibility(View.GONE);
            } else {
                holder.imageView.setAlpha((float) 1.0);
                holder.imgSelect.setVisibility(View.GONE);
            }
            // The checkbox is display-only: it mirrors the checked flag and is not clickable, so
            // taps reach llMainView instead.
            holder.checkBox.setTag(imageList.get(position));
            holder.checkBox.setChecked(imageList.get(position).is_checked());
            holder.checkBox.setClickable(false);
            // An empty URL marks a blank slot, which is hidden entirely while still counting in
            // getItemCount.
            if (imageList.get(position).getImage_url().equals("")) {
                holder.linearLayoutGridItem.setVisibility(View.GONE);
                holder.card_view.setVisibility(View.GONE);
            } else {
                File imgFile = new File(AppUtil.isStringNull(imageList.get(position).getImage_url()));
                holder.linearLayoutGridItem.setVisibility(View.VISIBLE);
                holder.card_view.setVisibility(View.VISIBLE);
            }

            // The listener captures the bound position; this stays correct because every change
            // calls notifyDataSetChanged, which rebinds all cells.
            holder.llMainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Taps on entries with a null or empty URL do nothing.
                        if (imageList.get(position).getImage_url() != null && !imageList.get(position).getImage_url().equals("")) {
                            if (!imageList.get(position).is_checked()) {
                                // replacement mode
                                if (photoboothGallaryActivity.isReplacementEnable) {
                                    // When the limit is already reached in replacement mode, the
                                    // tapped image takes over the slot held by positionTag. For
                                    // example, with positionList ["2","5"] and positionTag 5,
                                    // tapping item 7 gives ["2","7"], checks 7, unchecks 5 and
                                    // sets positionTag to 7.
                                    if (photoboothGallaryActivity.counter == photoboothGallaryActivity.numPhoto) {
                                        // inflatPictureReview is called with the third argument
                                        // true when an image is selected and false when it is
                                        // deselected.
                                        photoboothGallaryActivity.inflatPictureReview(position, imageList.get(position).getImage_url(), true, false);
                                        //replace the image posiiton at same index
                                        photoboothGallaryActivity.positionList.set(photoboothGallaryActivity.positionList.indexOf("" + photoboothGallaryActivity.positionTag), "" + position);
                                        imageList.get(position).setIs_checked(true);
                                        if (photoboothGallaryActivity.positionTag != -1) {
                                            imageList.get(photoboothGallaryActivity.positionTag).setIs_checked(false);
                                        }
                                        notifyDataSetChanged();
                                        // Recording the new position means the next replacement
                                        // swaps this image out, not the earlier one.
                                        photoboothGallaryActivity.positionTag = position;
                                    } else if (photoboothGallaryActivity.counter < photoboothGallaryActivity.numPhoto) {
                                        photoboothGallaryActivity.counter++;
                                        imageList.get(position).setIs_checked(true);
                                        notifyDataSetChanged();

                                        photoboothGallaryActivity.positionList.add("" + position);
                                        photoboothGallaryActivity.inflatPictureReview(position, imageList.get(position).getImage_url(), true, false);

                                    } else {
                                        Toast.makeText(mContext, R.string.msg_photobooth_num_validation, Toast.LENGTH_LONG).show();

                                    }
                                } else {
                                    // In normal mode, selection stops once counter reaches
                                    // numPhoto, and later taps only show a toast.
                                    if (photoboothGallaryActivity.counter < photoboothGallaryActivity.numPhoto) {
                                        photoboothGallaryActivity.counter++;
                                        imageList.get(position).setIs_checked(true);
                                        notifyDataSetChanged();

                                        photoboothGallaryActivity.positionList.add("" + position);
                                        photoboothGallaryActivity.inflatPictureReview(position, imageList.get(position).getImage_url(), true, false);

                                    } else {

                                        Toast.makeText(mContext, R.string.msg_pls_select_atleast_one_frame, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                // Deselecting lowers counter before the positionList check.
                                // Because the argument is a String, remove picks the by-value
                                // overload and drops the matching entry, not the entry at that
                                // index.
                                photoboothGallaryActivity.counter--;
                                if (photoboothGallaryActivity.positionList.contains("" + position)) {
                                    photoboothGallaryActivity.inflatPictureReview(position, imageList.get(position).getImage_url(), false, false);
                                    photoboothGallaryActivity.positionList.remove("" + position);
                                }
                                imageList.get(position).setIs_checked(false);
                                notifyDataSetChanged();
                                // Any deselection turns replacement mode off, so the next
                                // selection goes through the normal-mode path.
                                if (photoboothGallaryActivity.isReplacementEnable) {
                                    photoboothGallaryActivity.isReplacementEnable = false;
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // The count includes blank-URL entries, which are bound but hidden.
        return imageList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The list is emptied in place, so the caller's list becomes empty as well.
     */
    public void clear() {
        imageList.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches the views of one row so each bind does not have to look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView, imgSelect;
        private CheckBox checkBox;
        public FrameLayout linearLayoutGridItem;
        public LinearLayout llMainView;
        private CardView card_view;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            llMainView = itemView.findViewById(R.id.ll_main_view);
            imgSelect = (ImageView) itemView.findViewById(R.id.img_right_mark);
            checkBox = itemView.findViewById(R.id.checkBox);
            card_view = itemView.findViewById(R.id.card_view);
            linearLayoutGridItem = itemView.findViewById(R.id.linearLayoutGridItem);
        }

    }


}
