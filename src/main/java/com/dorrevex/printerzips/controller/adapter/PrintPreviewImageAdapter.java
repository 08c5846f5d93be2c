/*
 * Pages through PrintPreview items in a ViewPager, one page per item. Each page shows the item's
 * in-memory bitmap, an optional timestamp label and a multiple-copy shadow. The update methods
 * change the shared PrintPreview objects and then call notifyDataSetChanged. Because
 * getItemPosition returns POSITION_NONE, each notify makes the ViewPager destroy and
 * re-instantiate its pages from the current model. The label used depends on the bitmap's shape,
 * and getResizedBitmap scales on an AsyncTask while the caller waits up to 300 ms for the result.
 */
package com.dorrevex.printerzips.controller.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.lutimagefilter.EasyLUT;
import com.dorrevex.printerzips.controller.helper.lutimagefilter.filter.Filter;
import com.dorrevex.printerzips.controller.helper.lutimagefilter.lutimage.CoordinateToColor;
import com.dorrevex.printerzips.model.screen.PrintPreview;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PrintPreviewImageAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * The view fields hold only the views of the page instantiated most recently; each
     * instantiateItem call overwrites them.
     */
    LinearLayout linearMultipleCopyShadow;
    /**
     * Replaced by the list passed to the constructor, so the adapter and its caller share the same
     * PrintPreview objects.
     */
    private ArrayList<PrintPreview> cropimageList = new ArrayList<>();
    ImageView imageView;
    //Color filter for main image
    Filter filter;
    TextView tvTimeStampLandScape, tvTimeStampPortrait;
    Resources resources;
    Typeface typeFaceRegular;

    public PrintPreviewImageAdapter(Context context, ArrayList<PrintPreview> cropimageList) {
        // If any step throws, it is logged, and the fields assigned before the failure stay set;
        // for example, a missing font asset leaves typeFaceRegular null.
        try {
            this.mContext = context;
            this.cropimageList = cropimageList;
            resources = mContext.getResources();
            typeFaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Bold.ttf");
            notifyDataSetChanged();
        } catch (Exception ex) {
            Log.e("TEST", "PrintPreviewImageAdapter: error crash");
            ex.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        return cropimageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the inflated root view itself, as returned by instantiateItem.
        return view == ((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE forces every page to be rebuilt on notifyDataSetChanged, which is how the
        // update methods below refresh visible pages.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View imageLayout = inflater.inflate(R.layout.print_pager_image_layout, container, false);
        try {
            imageView = (ImageView) imageLayout.findViewById(R.id.imageViewCrop);
            //this one is for landscape image
            tvTimeStampLandScape = imageLayout.findViewById(R.id.tvTimeStampLandScape);
            //this one is for portrait image
            tvTimeStampPortrait = imageLayout.findViewById(R.id.tvTimeStampPortrait);
            linearMultipleCopyShadow = (LinearLayout) imageLayout.findViewById(R.id.linearMultipleCopyShadow);

            // Only the landscape label receives the bundled font; the portrait label keeps the
            // layout's typeface.
            tvTimeStampLandScape.setTypeface(typeFaceRegular);

            if (cropimageList.get(position) != null) {
                Bitmap bitmap;
                bitmap = cropimageList.get(position).getImagebitmap();

                imageView.setImageBitmap(bitmap);

                if (cropimageList.get(position).isTimeStampStatus()) {
                    bitmap = cropimageList.get(position).getImagebitmap();

                    // A taller-than-wide bitmap uses the portrait label, and a wide or square one
                    // uses the landscape label. For example, 800x1200 goes to portrait and
                    // 1000x1000 to landscape. The other label keeps its visibility from the
                    // layout.
                    if (bitmap.getHeight() > bitmap.getWidth()) {
                        tvTimeStampPortrait.setVisibility(View.VISIBLE);
                        tvTimeStampPortrait.setText(cropimageList.get(position).getTimeStamp());
                    } else {
                        tvTimeStampLandScape.setVisibility(View.VISIBLE);
                        tvTimeStampLandScape.setText(cropimageList.get(position).getTimeStamp());
                    }
                } else {
                    // With timestamps off, both labels get the text but are hidden.
                    tvTimeStampLandScape.setText(cropimageList.get(position).getTimeStamp());
                    tvTimeStampLandScape.setVisibility(View.GONE);
                    tvTimeStampPortrait.setText(cropimageList.get(position).getTimeStamp());
                    tvTimeStampPortrait.setVisibility(View.GONE);
                }

                // A page count above 1 shows the copy shadow; INVISIBLE keeps the shadow's space
                // in the layout when the count is 1 or less.
                if ((cropimageList.get(position).getPageCount()) > 1) {
                    linearMultipleCopyShadow.setVisibility(View.VISIBLE);
                } else {
                    linearMultipleCopyShadow.setVisibility(View.INVISIBLE);
                }
            }

            // An exception anywhere above skips this line, so the view returned below is not added
            // to the container.
            container.addView(imageLayout);
        } catch (Exception e) {
            Log.e("Error : ", String.valueOf(e.getMessage()));
        }
        return imageLayout;
    }

    /**
     * Both sizes are derived from the screen width only. Portrait uses a width of 0.8 of the
     * screen and a height of 1.53125 times that; landscape uses a height of 0.6 of the screen and
     * a width of 1.53125 times that. For example, a 1080-pixel width gives 864x1323 in portrait
     * and 992x648 in landscape, after int truncation. The result is applied to the last
     * instantiated page's image view.
     */
    private void modifiyCollageDimensions(boolean isPotrait) {
        DisplayMetrics metrics = new DisplayMetrics();

        metrics = mContext.getResources().getDisplayMetrics();

        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;

        double width, height;

        if (isPotrait) {
            double screenHeightPer = 0.80 * widthPixels;
            height = 1.53125 * screenHeightPer;
            width = screenHeightPer;

        } else {
            double screenWidthPer = 0.60 * widthPixels;
            height = screenWidthPer;
            width = 1.53125 * screenWidthPer;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height);
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
    }

    private Bitmap prepareLutBitmap(Bitmap bitmap) {
        if (filter == null) {
            // The filter is built from the pop_screen_lut drawable with RGB_TO_ZYX colour axes and
            // needs resources, which the constructor sets.
            filter = EasyLUT.fromResourceId()
                    .withColorAxes(CoordinateToColor.Type.RGB_TO_ZYX)
                    .withResources(resources)
                    .withLutBitmapId(R.drawable.pop_screen_lut)
                    .createFilter();
        }
        return filter.apply(bitmap);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page root that instantiateItem added.
        container.removeView((ViewGroup) object);
    }

    /**
     * Sets the copy count either on every item or only on the item at pos. An invalid pos is
     * caught and logged.
     */
    public void updateNumberOfCopy(int pos, int noOfCopy, boolean isAllImage) {
        try {
            if (isAllImage) {
                for (int i = 0; i < cropimageList.size(); i++) {
                    cropimageList.get(i).setPageCount(noOfCopy);
                    notifyDataSetChanged();
                }
            } else {
                cropimageList.get(pos).setPageCount(noOfCopy);
                notifyDataSetChanged();
            }
        } catch (Exception ex) {
            Log.e("TEST", "updateNumberOfCopy: error crash");
            ex.printStackTrace();
        }

    }

    /**
     * A null bitmap leaves the item unchanged; otherwise the item at pos gets the new bitmap, and
     * all pages are rebuilt so it shows.
     */
    public void updateImageOnColorFilterApplied(ArrayList<PrintPreview> colorFilterImageList, int pos, Bitmap bitmap) {

        try {
            if (bitmap != null) {
                cropimageList.get(pos).setImagebitmap(bitmap);
                notifyDataSetChanged();
            }
        } catch (Exception ex) {
            Log.e("TEST", "updateImageOnColorFilterApplied: error crash");
            ex.printStackTrace();
        }

    }

    /**
     * Only changes the model; the pages show the new status once notifyDataSetChanged is next
     * called.
     */
    public void updateTimeStampStatus(int pos, boolean timeStampStatus, String timeStamp, boolean isAllImage) {
        try {
            if (isAllImage) {
                for (int i = 0; i < cropimageList.size(); i++) {
                    cropimageList.get(i).setTimeStampStatus(timeStampStatus);
                    cropimageList.get(i).setTimeStamp(timeStamp);

                }

            } else {
                cropimageList.get(pos).setTimeStampStatus(timeStampStatus);
                cropimageList.get(pos).setTimeStamp(timeStamp);
            }
        } catch (Exception ex) {
            Log.e("TEST", "updateTimeStampStatus: error");
            ex.printStackTrace();
        }

    }

    /**
     * Sets the timestamp status, the timestamp text and the copy count on every item, then
     * notifies once.
     */
    public void updateAllTimeStampStatusOnCheck(boolean timeStampStatus, String timeStamp, int noOfCopy) {
        try {
            for (int i = 0; i < cropimageList.size(); i++) {
                cropimageList.get(i).setTimeStampStatus(timeStampStatus);
                cropimageList.get(i).setTimeStamp(timeStamp);
                cropimageList.get(i).setPageCount(noOfCopy);
            }
            notifyDataSetChanged();
        } catch (Exception ex) {
            Log.e("TEST", "updateAllTimeStampStatusOnCheck: error crash");
            ex.printStackTrace();
        }

    }

    /**
     * Sets the same three fields as the checked variant, with no exception handling, and notifies
     * after each item.
     */
    public void updateAllTimeStampStatusOnUnCheck(boolean timeStampStatus, String timeStamp, int noOfCopy) {

        for (int i = 0; i < cropimageList.size(); i++) {
            cropimageList.get(i).setTimeStampStatus(timeStampStatus);
            cropimageList.get(i).setTimeStamp(timeStamp);
            cropimageList.get(i).setPageCount(noOfCopy);
            notifyDataSetChanged();
        }

    }

    /**
     * Takes only the size of the original, not its pixels. The current time is drawn in blue
     * 35-pixel text at x=20, with the baseline 15 plus the measured width of "yY" from the top.
     * The result is written as a JPEG at quality 100 to "timestamped" in the external storage
     * root. It returns null if that file cannot be opened.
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

    /**
     * Returns the live list, so changes made through it reach the adapter's pages at the next
     * notify.
     */
    public ArrayList<PrintPreview> getCroppedImageList() {
        return cropimageList;
    }

    /**
     * Scales each axis on its own, so the aspect ratio can change; for example, a 2000x1000 bitmap
     * with height 250 and width 500 is scaled by 0.25 on both axes. AsyncTask.execute must be
     * called from the UI thread, and the call then blocks there for up to 300 ms.
     */
    public Bitmap getResizedBitmap(final Bitmap bm, final int height, final int width) {
        final AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    int bitmapWidth = bm.getWidth();
                    int bitmapHeight = bm.getHeight();
                    float scaleWidth = ((float) width) / bitmapWidth;
                    float scaleHeight = ((float) height) / bitmapHeight;
                    // CREATE A MATRIX FOR THE MANIPULATION
                    Matrix matrix = new Matrix();
                    // RESIZE THE BIT MAP
                    matrix.postScale(scaleWidth, scaleHeight);
                    // "RECREATE" THE NEW BITMAP
                    return Bitmap.createBitmap(
                            bm, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
                } catch (Exception e) {
                    // A failure inside the task hands back the unscaled input bitmap.
                    return bm;
                }
            }
        }.execute();

        Bitmap response;
        try {
            // A timeout, an interrupt or a task failure gives null; any other exception gives the
            // unscaled input.
            response = task.get(300, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            response = null;
            e.printStackTrace();
        } catch (ExecutionException e) {
            response = null;
            e.printStackTrace();
        } catch (TimeoutException e) {
            response = null;
            e.printStackTrace();
        } catch (Exception e) {
            response = bm;
        }
        return response;
    }

}
