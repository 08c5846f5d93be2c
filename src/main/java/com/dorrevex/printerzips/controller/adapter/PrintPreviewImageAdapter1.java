/*
 * Pages through PrintPreview items in a ViewPager, decoding each page's bitmap from the file path
 * returned by getImageUrl every time the page is instantiated. getItemPosition returns
 * POSITION_NONE, so each notify from the update methods rebuilds the pages and decodes the files
 * again.
 */
package com.dorrevex.printerzips.controller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.model.screen.PrintPreview;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PrintPreviewImageAdapter1 extends PagerAdapter {
    private Context mContext;
    /**
     * Shared with the caller, who owns its contents; the update methods change its items directly.
     */
    private final ArrayList<PrintPreview> cropimageList;
    ImageView imageView;

    public PrintPreviewImageAdapter1(Context context, ArrayList<PrintPreview> croppedImages) {
        this.mContext = context;
        this.cropimageList = croppedImages;
    }

    @Override
    public int getCount() {
        return cropimageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View imageLayout = inflater.inflate(R.layout.print_pager_image_layout, container, false);
        // Holds only the image view of the page instantiated most recently.
        imageView = (ImageView) imageLayout.findViewById(R.id.imageViewCrop);


        if (cropimageList.get(position) != null) {
            Bitmap bitmap;

            // BitmapFactory.decodeFile returns null for a path it cannot decode, which leaves the
            // page's image empty.
            bitmap = BitmapFactory.decodeFile(cropimageList.get(position).getImageUrl());

            imageView.setImageBitmap(bitmap);
        }

        container.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page root of print_pager_image_layout must be a RelativeLayout for this cast to
        // succeed.
        container.removeView((RelativeLayout) object);
    }

    public void updateNumberOfCopy(int position, int noOfCopy) {
        cropimageList.get(position).setPageCount(noOfCopy);
        notifyDataSetChanged();
    }

    public void updateTimeStampStatus(int position, boolean timeStampStatus) {
        cropimageList.get(position).setTimeStampStatus(timeStampStatus);
        notifyDataSetChanged();
    }

    /**
     * Draws the current time in blue onto a blank bitmap the size of the original and writes it as
     * a JPEG to "timestamped"; it returns null if the file cannot be opened.
     */
    private Bitmap timestampItAndSave(Bitmap originalBitmap) {
        Bitmap workingBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

        Canvas canvas = new Canvas(workingBitmap);
        Paint pain = new Paint();
        pain.setTextSize(35);
        pain.setColor(Color.BLUE);
        pain.setStyle(Paint.Style.FILL);
        canvas.drawText(timestamp,
                20,
                15 + pain.measureText("yY"),
                pain);
        try
        {
            workingBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/" + "timestamped")));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return workingBitmap;
    }

}
