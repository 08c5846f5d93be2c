package com.dorrevex.printerzips.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.view.activity.PhotoboothGallaryActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The slots of one collage layout on the photo screen (PhotoboothFragment1 to 6 are layouts 0 to
 * 5). The photos brought in (argument SELECT_IMAGE_FILE_PATH_LIST) fill the first slots. One slot
 * is current: the next gallery photo goes there, then the first empty slot becomes current.
 *
 * The gallery grid (PhotoboothGallaryAdapter) keeps positionList in slot order, one entry per
 * slot: the grid index of its photo, or blank placeholder i for an empty slot i. While
 * isReplacementEnable is set, a tapped photo takes the place of positionTag, which setReviewPic
 * points at the current slot. Taking a photo out leaves a shorter list and ends replacement; the
 * next photo is then appended, and setReviewPic puts the list back in slot order.
 */
public abstract class PhotoboothFragment extends Fragment {

    /**
     * The slots of each layout (the index into collage_layout_new and collage_layout_num) as
     * left, top, right and bottom fractions of a 2:3 portrait page.
     */
    public static final float[][][] SLOTS = {
            {{0.03f, 0.02f, 0.97f, 0.49f}, {0.03f, 0.51f, 0.97f, 0.98f}},
            {{0.03f, 0.02f, 0.97f, 0.327f}, {0.03f, 0.347f, 0.97f, 0.653f}, {0.03f, 0.673f, 0.97f, 0.98f}},
            {{0.03f, 0.02f, 0.485f, 0.49f}, {0.515f, 0.02f, 0.97f, 0.49f},
                    {0.03f, 0.51f, 0.485f, 0.98f}, {0.515f, 0.51f, 0.97f, 0.98f}},
            {{0.03f, 0.02f, 0.485f, 0.98f}, {0.515f, 0.02f, 0.97f, 0.98f}},
            {{0.03f, 0.02f, 0.97f, 0.6f}, {0.03f, 0.62f, 0.485f, 0.98f}, {0.515f, 0.62f, 0.97f, 0.98f}},
            {{0.03f, 0.02f, 0.97f, 0.245f}, {0.03f, 0.265f, 0.97f, 0.49f},
                    {0.03f, 0.51f, 0.97f, 0.735f}, {0.03f, 0.755f, 0.97f, 0.98f}}
    };
    private static final int[] SLOT_IDS = {R.id.imageViewSlot1, R.id.imageViewSlot2, R.id.imageViewSlot3, R.id.imageViewSlot4};

    private final int layout;
    private ImageView[] slotViews;
    /**
     * The photo path in each slot, null while the slot is empty.
     */
    private String[] slotPaths;
    private int selectedSlot;

    protected PhotoboothFragment(int layout) {
        this.layout = layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int width = (int) (120 * getResources().getDisplayMetrics().density);
        int height = width * 3 / 2;
        FrameLayout root = new FrameLayout(context);
        FrameLayout page = new FrameLayout(context);
        page.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        root.addView(page, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));

        ArrayList<String> chosen = getArguments() == null ? null : getArguments().getStringArrayList("SELECT_IMAGE_FILE_PATH_LIST");
        float[][] slots = SLOTS[layout];
        slotViews = new ImageView[slots.length];
        slotPaths = new String[slots.length];
        for (int i = 0; i < slots.length; i++) {
            ImageView slot = new ImageView(context);
            slot.setId(SLOT_IDS[i]);
            slot.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    Math.round((slots[i][2] - slots[i][0]) * width), Math.round((slots[i][3] - slots[i][1]) * height));
            params.leftMargin = Math.round(slots[i][0] * width);
            params.topMargin = Math.round(slots[i][1] * height);
            page.addView(slot, params);
            final int index = i;
            slot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getGallery().selectedTab(index);
                }
            });
            slotViews[i] = slot;
            if (chosen != null && i < chosen.size()) {
                slotPaths[i] = chosen.get(i);
            }
        }
        selectedSlot = firstEmptySlot(0);
        // A tapped photo fills the current slot from the start.
        getGallery().isReplacementEnable = true;
        showSlots();
        return root;
    }

    private PhotoboothGallaryActivity getGallery() {
        return (PhotoboothGallaryActivity) getActivity();
    }

    /**
     * Shows (isDrawableSet) the photo of grid tile position in the current slot, or takes that
     * photo out of its slot. isReset empties every slot first.
     */
    public void setReviewPic(int position, String drawablePath, boolean isDrawableSet, boolean isReset) {
        PhotoboothGallaryActivity gallery = getGallery();
        if (isReset) {
            Arrays.fill(slotPaths, null);
            gallery.ResetAdapterDataValues1();
            selectedSlot = 0;
        }
        if (isDrawableSet) {
            if (gallery.isReplacementEnable) {
                // The grid puts this photo in place of positionTag once this returns.
                gallery.positionTag = Integer.parseInt(gallery.positionList.get(selectedSlot));
                slotPaths[selectedSlot] = drawablePath;
            } else {
                // The grid appended the photo: back to one entry per slot, in slot order.
                slotPaths[selectedSlot] = drawablePath;
                resetSlotOrder(gallery);
            }
            selectedSlot = firstEmptySlot(selectedSlot);
        } else {
            for (int i = 0; i < slotPaths.length; i++) {
                if (drawablePath.equals(slotPaths[i])) {
                    slotPaths[i] = null;
                    break;
                }
            }
            selectedSlot = firstEmptySlot(0);
        }
        showSlots();
    }

    /**
     * Makes slot position current; the next gallery photo replaces what it holds.
     */
    public void setSelectedTab(int position) {
        selectedSlot = position;
        resetSlotOrder(getGallery());
        showSlots();
    }

    /**
     * Gives the gallery one entry per slot in slot order (counter back to numPhoto) and turns
     * replacement on.
     */
    private void resetSlotOrder(PhotoboothGallaryActivity gallery) {
        String[] tags = new String[slotPaths.length];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = "" + i;
            for (int j = 4; slotPaths[i] != null && j < gallery.imageList.size(); j++) {
                if (slotPaths[i].equals(gallery.imageList.get(j).getImage_url())) {
                    tags[i] = "" + j;
                }
            }
            gallery.tagList.set(i, tags[i]);
        }
        if (tags.length == 2) {
            gallery.ResetAdapterDataValuesAfterRemoveImages(tags[0], tags[1]);
        } else if (tags.length == 3) {
            gallery.ResetAdapterDataValuesAfterRemoveImages(tags[0], tags[1], tags[2]);
        } else {
            gallery.ResetAdapterDataValuesAfterRemoveImages(tags[0], tags[1], tags[2], tags[3]);
        }
        gallery.positionTag = Integer.parseInt(tags[selectedSlot]);
        gallery.isReplacementEnable = true;
    }

    /**
     * The first empty slot, or otherwise when all are filled.
     */
    private int firstEmptySlot(int otherwise) {
        for (int i = 0; i < slotPaths.length; i++) {
            if (slotPaths[i] == null) {
                return i;
            }
        }
        return otherwise;
    }

    private void showSlots() {
        int border = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < slotViews.length; i++) {
            ImageView slot = slotViews[i];
            boolean selected = i == selectedSlot;
            slot.setPadding(selected ? border : 0, selected ? border : 0, selected ? border : 0, selected ? border : 0);
            slot.setBackgroundColor(getResources().getColor(selected ? R.color.colorAccent : R.color.grey_color));
            if (slotPaths[i] == null) {
                Picasso.get().cancelRequest(slot);
                slot.setImageDrawable(null);
            } else {
                Picasso.get().load(new File(slotPaths[i])).resize(300, 300).centerCrop().into(slot);
            }
        }
    }
}
