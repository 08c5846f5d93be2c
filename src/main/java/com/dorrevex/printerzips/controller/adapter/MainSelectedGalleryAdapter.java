/*
 * Shows Gallery items in a staggered grid, each with a checkbox. A checkbox click writes the
 * checked state into the item's selected flag. It may also clear the offline guest preferences
 * when the network is available, and then it hands the checkbox to a StaggeredGridClickListener.
 * The checkbox tag holds the item's Gallery object, so the listener can tell which item changed.
 */
package com.dorrevex.printerzips.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.interfaces.CustomRecyclerViewAdapter;
import com.dorrevex.printerzips.controller.manager.InternetManager;
import com.dorrevex.printerzips.model.screen.Gallery;

import java.util.ArrayList;

public class MainSelectedGalleryAdapter extends CustomRecyclerViewAdapter {

    private Activity activity;
    private ArrayList<Gallery> images;
    private int screenWidth;
    private StaggeredGridClickListener clickListener;

    public MainSelectedGalleryAdapter(Activity activity, ArrayList<Gallery> images, StaggeredGridClickListener staggeredGridClickListener) {
        this.activity = activity;
        this.images = images;
        this.clickListener = staggeredGridClickListener;
        WindowManager display = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display disp = display.getDefaultDisplay();
        Point point = new Point();
        disp.getSize(point);
        screenWidth = point.x;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.main_selected_gallery_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, final int position) {
        try {
            Holder staggeredGridViewHolder = (Holder) holder;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(images.get(position).getFilePath(), options);
            options.inJustDecodeBounds = false;
            // 400 pixels for the first item, the last item and items whose staggered flag is set,
            // and 700 otherwise. For example, an unflagged item at position 3 in a list of 6
            // requests 700 pixels.
            int height = 400;

            if (position == 0 || images.get(position).getStaggeredStatus() || position == (images.size() - 1)) {
                height = 400;

            } else {
                height = 700;
            }

            String path = images.get(position).getFilePath().replace("file://", "");

            Glide.with(activity).load(path).
                    override(screenWidth / 2, height).
                    placeholder(R.drawable.galleryimg_bg).
                    centerCrop().
                    into(staggeredGridViewHolder.images);
            // The listener gets this Gallery object through the checkbox passed to
            // handleCheckStatus.
            staggeredGridViewHolder.checkBox.setTag(images.get(position));

            // The checked state is restored before the listener is set. setChecked does not fire
            // an OnClickListener, so rebinding reports nothing.
            staggeredGridViewHolder.checkBox.setChecked(images.get(position).isSelected());
            staggeredGridViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    // Uses the position captured at this bind, not the holder's current position.
                    images.get(position).setSelected(cb.isChecked());

                    // When the network is up and the guest-offline flag is set, three preferences
                    // change: onboarding started becomes true, and elevate and guest-offline
                    // become false. Because guest-offline is cleared, this runs once until the
                    // flag is set again.
                    if (InternetManager.isNetworkAvailable()) {
                        if (SharePreference.getBoolean(activity, "IS_GUEST_USER_OFFLINE")) {
                            SharePreference.putBoolean(activity, "IS_ONBOARDING_STARTED", true);
                            SharePreference.putBoolean(activity, "USER_ELEVATE", false);
                            SharePreference.putBoolean(activity, "IS_GUEST_USER_OFFLINE", false);
                        }
                    }

                    clickListener.handleCheckStatus(cb);
                }
            });

        } catch (Exception e) {
        }
    }


    @Override
    public int getItemCount() {
        return images.size();
    }

    public class Holder extends CustomRecycleViewHolder {

        private ImageView images;
        private CheckBox checkBox;

        public Holder(View itemView) {
            super(itemView);
            images = (ImageView) itemView.findViewById(R.id.ivItemGridImage);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        }
    }


    public interface StaggeredGridClickListener
    {
        void handleCheckStatus(CheckBox cb);
    }
}
