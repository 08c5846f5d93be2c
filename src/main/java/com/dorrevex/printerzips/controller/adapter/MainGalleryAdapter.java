/*
 * Shows a list of Gallery items as a staggered grid and reports taps on each tile's child views to
 * a StaggeredGridClickListener. Position 0 is always a camera tile built from a drawable, and
 * every other tile loads its file path through Glide at half the screen width. Each bind stores
 * the item's position as the tag of its clickable views, and ClickListener reads that tag back to
 * find the item. Print progress uses shared state: setSelectedImageParameter or
 * showSelectedImagePrintProgress fill selectedImages and percent, and the next rebind calls
 * showProgressOnUi to draw the badge. Paths that reached 100 percent go into finishedPrintMap
 * until resetPreviouslyPrintedParams clears it. The item list is the caller's own list object, so
 * refreshList and refreshAfterLoaderRemoved change it in place.
 */
package com.dorrevex.printerzips.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.interfaces.CustomRecyclerViewAdapter;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.model.screen.Gallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainGalleryAdapter extends CustomRecyclerViewAdapter {

    private Activity activity;
    private ArrayList<Gallery> images;
    /**
     * Width in pixels of the default display, read once in the constructor; half of it is the
     * target width of every tile.
     */
    private int screenWidth;
    /**
     * Entries whose print progress is drawn, matched to items by file path only. The setters in
     * this class leave at most one entry here.
     */
    private ArrayList<Gallery> selectedImages = new ArrayList<>();
    /**
     * Progress value applied to whatever is in selectedImages; 100 counts as finished.
     */
    private int percent;
    private int myPos = 0;
    /**
     * Index that setSelected marked last, or -1 before any call, so setSelected can clear it
     * again.
     */
    private int previousPos = -1;
    private String image_id;
    private StaggeredGridClickListener clickListener;
    /**
     * File paths whose print reached 100 percent. Only the presence of a key is checked; the value
     * is always the same constant.
     */
    private Map<String, String> finishedPrintMap = new HashMap<>();

    public MainGalleryAdapter(Activity activity, ArrayList<Gallery> images,
                              StaggeredGridClickListener staggeredGridClickListener) {
        this.activity = activity;
        this.images = images;
        this.clickListener = staggeredGridClickListener;
        // The display is measured here only, so screenWidth keeps the size from construction time.
        WindowManager display = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display disp = display.getDefaultDisplay();
        Point point = new Point();
        disp.getSize(point);
        screenWidth = point.x;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.main_gallery_recycler_view_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, final int position) {
        try {
            // The bold face is applied to the progress badge further down.
            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/NotoSans-Bold.ttf");
            Typeface.createFromAsset(activity.getAssets(), "fonts/NotoSans-Regular.ttf");
            Holder staggeredGridViewHolder = (Holder) holder;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(images.get(position).getFilePath(), options);
            options.inJustDecodeBounds = false;
            // Tile height: 500 in three-grid mode. Otherwise 500 for the first item, the last item
            // and items whose staggered flag is set, and 700 for the rest. For example, in a
            // two-grid list of 5, an unflagged item at position 2 requests 700 pixels.
            int height = 500;
            boolean threeGridView = SharePreference.getBoolean(activity, "three_grid_view");
            if (threeGridView) {//for 3 grid view active
                staggeredGridViewHolder.linearLayout_threeDot.setVisibility(View.GONE);
            } else if (position == 0 || images.get(position).getStaggeredStatus() || position == (images.size() - 1)) {
                height = 500;
                staggeredGridViewHolder.linearLayout_threeDot.setVisibility(View.VISIBLE);
            } else {
                height = 700;
                staggeredGridViewHolder.linearLayout_threeDot.setVisibility(View.VISIBLE);
            }

            // The camera tile loads a resource instead of a file, uses fitCenter instead of
            // centerCrop, and never shows the menu.
            if (position == 0) {
                Glide.with(activity).load(R.drawable.camera_item_background).override(screenWidth / 2, height).placeholder(R.drawable.galleryimg_bg).fitCenter().into(staggeredGridViewHolder.images);
                staggeredGridViewHolder.linearLayout_threeDot.setVisibility(View.GONE);
            } else {
                String path = images.get(position).getFilePath().replace("file://", "");
                Glide.with(activity).load(path).
                        override(screenWidth / 2, height).
                        placeholder(R.drawable.galleryimg_bg).
                                centerCrop().
                        into(staggeredGridViewHolder.images);
                staggeredGridViewHolder.linearLayout_threeDot.setVisibility(View.VISIBLE);
            }

            // While an item shows its loader, the tile and its menu are disabled, so taps on them
            // are ignored.
            if (images.get(position).isShowLoader()) {
                staggeredGridViewHolder.progressBarLoadSocialPhotos.setVisibility(View.VISIBLE);
                staggeredGridViewHolder.relativeLayoutItem.setEnabled(false);
                staggeredGridViewHolder.linearLayout_threeDot.setEnabled(false);

            } else {
                staggeredGridViewHolder.linearLayout_threeDot.setEnabled(true);
                staggeredGridViewHolder.relativeLayoutItem.setEnabled(true);
                staggeredGridViewHolder.progressBarLoadSocialPhotos.setVisibility(View.GONE);
            }

            // Each bind overwrites these tags, so after notifyDataSetChanged they match the
            // current list again.
            staggeredGridViewHolder.relativeLayoutTwo.setTag(position);
            staggeredGridViewHolder.linearLayout_threeDot.setTag(position);
            staggeredGridViewHolder.linerLayoutBack.setTag(position);
            staggeredGridViewHolder.relativeLayoutItem.setTag(position);
            staggeredGridViewHolder.imageViewEdit.setTag(position);
            staggeredGridViewHolder.imagePrintPreview.setTag(position);

            staggeredGridViewHolder.textview_img_print_progress.bringToFront();
            staggeredGridViewHolder.textview_img_print_progress.setTag("PRINTIMAGE");
            staggeredGridViewHolder.textview_img_print_progress.setTypeface(typeface);

            // Runs for every tile, so the badge is hidden or shown again on recycled views.
            showProgressOnUi(images.get(position), staggeredGridViewHolder.textview_img_print_progress);


            // This block runs after the earlier visibility settings and overrides them. Three-grid
            // mode and the camera tile hide both the overlay and the menu. A selected item shows
            // the tinted overlay and hides the menu. Any other item hides the overlay and shows
            // the menu.
            if (threeGridView) {
                staggeredGridViewHolder.relativeLayoutTwo.setVisibility(View.GONE);
                staggeredGridViewHolder.linearLayout_threeDot.setVisibility(View.GONE);
            } else {
                if (position == 0) {
                    staggeredGridViewHolder.relativeLayoutTwo.setVisibility(View.GONE);
                    staggeredGridViewHolder.linearLayout_threeDot.setVisibility(View.GONE);
                } else if (images.get(position).isSelected()) {
                    staggeredGridViewHolder.relativeLayoutTwo.setVisibility(View.VISIBLE);
                    staggeredGridViewHolder.linearLayout_threeDot.setVisibility(View.GONE);
                    staggeredGridViewHolder.relativeLayoutTwo.setBackgroundColor(activity.getResources().getColor(R.color.blur_background));
                } else {
                    staggeredGridViewHolder.relativeLayoutTwo.setVisibility(View.GONE);
                    staggeredGridViewHolder.linearLayout_threeDot.setVisibility(View.VISIBLE);
                    staggeredGridViewHolder.relativeLayoutTwo.setVisibility(View.GONE);
                    staggeredGridViewHolder.relativeLayoutTwo.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            // The listeners keep no state of their own, so dispatch depends only on the view id
            // and the tag set above.
            staggeredGridViewHolder.linearLayout_threeDot.setOnClickListener(new ClickListener());
            staggeredGridViewHolder.linerLayoutBack.setOnClickListener(new ClickListener());
            staggeredGridViewHolder.relativeLayoutItem.setOnClickListener(new ClickListener());
            staggeredGridViewHolder.imageViewEdit.setOnClickListener(new ClickListener());
            staggeredGridViewHolder.imagePrintPreview.setOnClickListener(new ClickListener());
        } catch (Exception e) {
            Log.e("ERROR : ", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Walks selectedImages and compares each entry's path with this item's path, ignoring case.
     * For example, with percent 45 and selected path /a.jpg, the /a.jpg tile shows "45%" on the
     * progress background. At 100 the same tile shows an empty completed badge and its path is
     * stored in finishedPrintMap. Other tiles show the completed badge only when their path is in
     * that map. When selectedImages is empty, every badge is hidden, including finished ones.
     */
    private void showProgressOnUi(Gallery image, TextView printTextProgresTextView) {
        if (!AppUtil.isCollectionEmpty(selectedImages)) {
            for (Gallery imageSelected : selectedImages) {
                if (imageSelected.getFilePath().equalsIgnoreCase(image.getFilePath())) {
                    printTextProgresTextView.setVisibility(View.VISIBLE);
                    Log.d("****PERCENT", " " + percent);
                    if (percent == 100) {
                        printTextProgresTextView.setText("");
                        finishedPrintMap.put(image.getFilePath(), "PRINT_FINISH");
                        printTextProgresTextView.setBackgroundResource(R.drawable.print_completed_semi_circle);
                    } else {
                        printTextProgresTextView.setText(percent + "%");
                        printTextProgresTextView.setBackgroundResource(R.drawable.print_progress_semi_circle);
                    }
                } else {
                    if (finishedPrintMap.containsKey(image.getFilePath())) {
                        printTextProgresTextView.setVisibility(View.VISIBLE);
                        printTextProgresTextView.setText("");
                        printTextProgresTextView.setBackgroundResource(R.drawable.print_completed_semi_circle);
                    } else {
                        printTextProgresTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            printTextProgresTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The percent is stored even when the path is empty. In that case the earlier selection stays,
     * and the new percent is drawn on that earlier image. Every tile is then rebound.
     */
    public void setSelectedImageParameter(int percent, String selectedImagePath
    ) {
        this.percent = percent;
        prepareGalleryImages(selectedImagePath);
        this.notifyDataSetChanged();
    }

    /**
     * Builds a fresh Gallery with only the path set, because matching in showProgressOnUi uses
     * nothing else. An empty path, as judged by isStringEmpty, leaves selectedImages unchanged.
     */
    private void prepareGalleryImages(String selectedImage) {
        if (!AppUtil.isStringEmpty(selectedImage)) {
            selectedImages.clear();
            Gallery imageItem = new Gallery();
            imageItem.setFilePath(selectedImage);
            selectedImages.add(imageItem);
        }
    }


    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Single selection: the previously selected item is cleared first. If position is out of
     * range, the exception is swallowed and previousPos keeps its old value.
     */
    public void setSelected(int position) {
        try {
            if (previousPos >= 0 && previousPos < images.size()) {
                images.get(previousPos).setSelected(false);
            }
            if (!images.get(position).isSelected()) {
                images.get(position).setSelected(true);
            }
            notifyDataSetChanged();
            previousPos = position;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the flag and leaves previousPos alone, so a later setSelected clears that index
     * again, which has no further effect. An index out of range is caught and only printed.
     */
    public void setSelectedFalse(int position) {
        try {
            images.get(position).setSelected(false);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No notify call is made here, so visible badges stay as they are until the next rebind.
     */
    public void resetPreviouslyPrintedParams() {
        finishedPrintMap.clear();
        selectedImages.clear();
        percent = 0;
    }

    /**
     * Dispatches by view id. Each tag holds the Integer position set in onBindViewHolder and is
     * unboxed by the cast.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.linearLayout_threeDot:
                    int edit = (int) v.getTag();
                    clickListener.handleClickOnThreeDot(edit);
                    break;
                case R.id.linerLayoutBack:
                    int clickBack = (int) v.getTag();
                    clickListener.handleClickBack(clickBack);
                    break;
                case R.id.relativeLayoutItem:
                    int position = (int) v.getTag();
                    // Position 0, the camera tile, also arrives here with its Gallery entry.
                    Gallery gallery = images.get(position);
                    clickListener.handleClickCamera(position, gallery);
                    break;
                case R.id.imageViewEdit:
                    int pos = (int) v.getTag();
                    Gallery imagePath = images.get(pos);
                    clickListener.handleEditClick(pos, imagePath, imagePath.getFilePath());
                    break;
                case R.id.imagePrintPreview:
                    int printPos = (int) v.getTag();
                    Gallery printImagePath = images.get(printPos);
                    clickListener.handlePrintClick(printPos, printImagePath, printImagePath.getFilePath());
                    // After the print callback, the tile's selection is cleared and the list is
                    // rebound.
                    setSelectedFalse(printPos);
                    break;
            }
        }

    }

    /**
     * Every position passed to these callbacks is the adapter index stored when the tile was last
     * bound.
     */
    public interface StaggeredGridClickListener {
        void handleClickOnThreeDot(int position);

        void handleClickBack(int position);

        void handleClickCamera(int position, Gallery gallery);

        void handleEditClick(int position, Gallery gallery, String path);

        void handlePrintClick(int position, Gallery gallery, String path);
    }

    /**
     * Replaces selectedImages with a new one-element list that holds the caller's object. percent
     * is not changed, so the badge shows the last value set.
     */
    public void showSelectedImagePrintProgress(Gallery imagePath) {
        ArrayList<Gallery> imageItems = new ArrayList<>();
        imageItems.add(imagePath);
        this.selectedImages = imageItems;
        notifyDataSetChanged();
    }

    /**
     * Writes into the list received by the constructor, so the caller's list holds the new items
     * too.
     */
    public void refreshList(ArrayList<Gallery> images) {
        this.images.clear();
        this.images.addAll(images);
        notifyDataSetChanged();
        notifyItemInserted(this.images.size() - 1);
    }

    /**
     * Removes the last element when the list is not empty. No notify call is made here.
     */
    public void refreshAfterLoaderRemoved() {
        if (!AppUtil.isCollectionEmpty(this.images)) {
            this.images.remove(this.images.size() - 1);
        }
    }

    /**
     * Looks up the child views once for each inflated item, and onBindViewHolder reuses them on
     * every bind.
     */
    public class Holder extends CustomRecycleViewHolder {

        private ImageView images;
        private LinearLayout linearLayout_threeDot;
        private CardView card_view;
        private RelativeLayout relativeLayoutItem;
        private LinearLayout progressBarLoadSocialPhotos;
        private LinearLayout linerLayoutBack;
        private RelativeLayout relativeLayoutTwo;
        private ImageView imageViewEdit;
        private ImageView imagePrintPreview;
        private TextView textview_img_print_progress;

        public Holder(View itemView) {
            super(itemView);
            images = (ImageView) itemView.findViewById(R.id.ivItemGridImage);
            linearLayout_threeDot = itemView.findViewById(R.id.linearLayout_threeDot);
            card_view = (CardView) itemView.findViewById(R.id.card_view);
            relativeLayoutItem = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutItem);
            relativeLayoutTwo = itemView.findViewById(R.id.relativeLayoutTwo);
            linerLayoutBack = itemView.findViewById(R.id.linerLayoutBack);
            imageViewEdit = itemView.findViewById(R.id.imageViewEdit);
            imagePrintPreview = itemView.findViewById(R.id.imagePrintPreview);
            textview_img_print_progress = itemView.findViewById(R.id.textview_img_print_progress);
            progressBarLoadSocialPhotos = (LinearLayout) itemView.findViewById(R.id.progressBarLoadSocialPhotos);
        }

    }
}
