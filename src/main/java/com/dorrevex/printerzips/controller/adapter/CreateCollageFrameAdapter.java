package com.dorrevex.printerzips.controller.adapter;

import android.content.Context;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.model.screen.collage.CollageFrame;

import java.util.ArrayList;

/**
 * The strip of collage layouts on the photo screen: the same items as the layout grid, smaller,
 * with the layout in use highlighted through setSelectedPosition.
 */
public class CreateCollageFrameAdapter extends CollageFrameAdapter {

    public CreateCollageFrameAdapter(Context context, ArrayList<CollageFrame> frameList, CollageFrameClickListener clickListener) {
        super(context, frameList, clickListener);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_create_collage_frame;
    }
}
