/*
 * Color adjustment screen for one PrintPreview image taken from a static list. show stores the
 * list and starts this activity with request code 1001. It then copies ARRAYLIST and POSITION from
 * the intent's BUNDLE extra into static fields, and setData uses those fields in onCreate to load
 * the bitmap. The three color seekbars go through seekBarChange, which redraws baseBitmap through
 * an RGBA scaling matrix into afterBitmap. The dark/light seekbar goes through the activity's own
 * onProgressChanged and ColorFiltersController. Save, cancel and back all end in returnBitmap,
 * which replaces the list entry and returns the list as the activity result.
 */
package com.dorrevex.printerzips.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.ColorFiltersController;
import com.dorrevex.printerzips.model.screen.PrintPreview;

import java.util.ArrayList;

public class AdjustColorsActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * bitmap and originalbitmap both hold the unmodified image. finalbitmap follows the latest
     * seekBarChange output and is the input of the dark/light path.
     */
    Bitmap bitmap, originalbitmap, finalbitmap, redBitmap, magentaBitmap, yellowBitmap, darkBitmap;
    private Bitmap theBitmap, baseBitmap, afterBitmap;
    private ImageView colorFilterImageView;
    private View cancelColorFilterButton;
    boolean isFilterApplied = false;
    private SeekBar cyanAndRedSeekbar;
    private SeekBar magentaAndGreenSeekbar;
    private SeekBar yellowAndBlueSeekbar;
    private SeekBar darkAndLightSeekbar;
    /**
     * Channel values passed to ColorFiltersController.changeColors; onProgressChanged sets them
     * straight from seekbar progress.
     */
    float red = 1;
    float blue = 1;
    float green = 1;
    float alpha = 1;
    int step = 1;
    int max = 254;
    int min = 0;
    /**
     * Static so that show can fill them before onCreate runs; every instance of this activity
     * shares them.
     */
    private static ArrayList<PrintPreview> object;
    private static int position;
    private Button saveColorFilterButton;
    private ImageView cancelColorFilterImageView;
    private Canvas canvas;
    private Paint paint;
    /**
     * Set by any seekbar change; onClick reads it to decide whether save returns afterBitmap or
     * the original.
     */
    private boolean isColorFilterApplied = false ;
    PrintPreview printPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_colors);

        initializeViews();
        registerEvents();
        setData();
    }

    /**
     * getDataFromBundle replaces the list argument with the bundle's list. The new activity is
     * created later on the main thread, so setData sees the bundle values.
     */
    public static void show(Activity activity, ArrayList<PrintPreview> object, Intent intent) {
        AdjustColorsActivity.object = object;
        new Intent(activity, AdjustColorsActivity.class);
        activity.startActivityForResult(intent, 1001);
        getDataFromBundle(intent);
    }

    @Override
    public void onBackPressed() {

        returnBitmap(originalbitmap);
    }

    /**
     * Removing and re-adding at the same index swaps in the entry while keeping the list order,
     * e.g. position 2 of 5 stays at index 2. An identity check against originalbitmap sets the
     * applied flag, so returning the untouched image clears it. The result is set only for a
     * non-null bitmap, but the activity finishes either way.
     */
    private void returnBitmap(Bitmap bitmap) {
        try {
            if (object != null && object.size() > 0) {
                object.remove(position);
                // printPreview is the object that setData took from this same list, so it is
                // changed in place before it is re-inserted.
                printPreview.setImagebitmap(bitmap);

                if (bitmap == originalbitmap) {
                    printPreview.setColorFilterApplied(false);
                }else{
                    printPreview.setColorFilterApplied(true);
                }

                object.add(position, printPreview);

                if (bitmap != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("updated_arraylist", object);
                    intent.putExtra("current_position", position);
                    intent.putExtras(bundle);
                    // Result code 1001 matches the request code used in show.
                    setResult(1001, intent);
                }
                finish();
            }
        }catch (Exception e){

        }
    }

    private void initializeViews() {
        cancelColorFilterImageView = findViewById(R.id.cancelColorFilterImageView);
        colorFilterImageView = findViewById(R.id.colorFilterImageView);
        cyanAndRedSeekbar = (SeekBar) findViewById(R.id.cyanAndRedSeekbar);
        magentaAndGreenSeekbar = (SeekBar) findViewById(R.id.magentaAndGreenSeekbar);
        yellowAndBlueSeekbar = (SeekBar) findViewById(R.id.yellowAndBlueSeekbar);
        darkAndLightSeekbar = (SeekBar) findViewById(R.id.darkAndLightSeekbar);
        cancelColorFilterButton = findViewById(R.id.cancelColorFilterButton);
        saveColorFilterButton = findViewById(R.id.saveColorFilterButton);
    }

    private void setData() {
        try {
            printPreview = object.get(position);
            originalbitmap = printPreview.getImagebitmap();
            bitmap = originalbitmap;
            finalbitmap = bitmap;
            colorFilterImageView.setImageBitmap(printPreview.getImagebitmap());
            // Only the three color seekbars get seekBarChange here; registerEvents gives the
            // dark/light seekbar the activity's own listener.
            cyanAndRedSeekbar.setOnSeekBarChangeListener(seekBarChange);
            magentaAndGreenSeekbar.setOnSeekBarChangeListener(seekBarChange);
            yellowAndBlueSeekbar.setOnSeekBarChangeListener(seekBarChange);

            baseBitmap = (printPreview.getImagebitmap());
            if (baseBitmap!=null){
                // createBitmap with a size and config returns a blank mutable bitmap, which a
                // Canvas needs as its drawing target.
                afterBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
            }
            canvas = new Canvas(afterBitmap);
            paint = new Paint();
        }catch (Exception e){

        }
    }

    private void registerEvents() {
        darkAndLightSeekbar.setOnSeekBarChangeListener(this);
        cancelColorFilterButton.setOnClickListener(this);
        saveColorFilterButton.setOnClickListener(this);
    }

    private static void getDataFromBundle(Intent intent) {
        Bundle bundle = intent.getBundleExtra("BUNDLE");
        object = bundle.getParcelableArrayList("ARRAYLIST");
        position = bundle.getInt("POSITION");
        for (PrintPreview printPreview : object) {
            Log.d(">>>>printPreviewBef", printPreview.getImageUrl());

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        redBitmap = bitmap;

        if (seekBar == cyanAndRedSeekbar) {

            red = min + step * progress;

            getAndSetImageBitmap();
        }

        if (seekBar == magentaAndGreenSeekbar) {
            blue = min + step * progress;
            getAndSetImageBitmap();
        }
        if (seekBar == yellowAndBlueSeekbar) {
            green = min + step * progress;
            getAndSetImageBitmap();
        }
        if (seekBar == darkAndLightSeekbar) {
            // Only progress strictly between 40 and 220 is applied. With min 0 and step 1,
            // progress becomes alpha directly, e.g. progress 100 gives alpha 100. The input is
            // finalbitmap, so the matrix result from seekBarChange is kept.
            if (progress < 220 && progress > 40) {
                alpha = min + progress * step;
                isColorFilterApplied = true ;
                Bitmap afterColorFilterBitmap = ColorFiltersController.changeColors(finalbitmap, red, blue, green, alpha);
                // afterBitmap now points at the controller's output, which save will return.
                afterBitmap = afterColorFilterBitmap ;
                if (afterColorFilterBitmap != null) {
                    colorFilterImageView.setImageBitmap(afterColorFilterBitmap);
                }

            }
        }
        Log.d(">>>>red", String.valueOf(red));
        Log.d(">>>>green", String.valueOf(green));
        Log.d(">>>>blue", String.valueOf(blue));
        Log.d(">>>>alpha", String.valueOf(alpha) + "\n");
        // After each event, channel values from 111 to 159 are reset to 1. For example, red 130
        // becomes 1, while 100 or 200 stay as they are.
        if(red<160&& red>110){
            red=1;
        }
        if (green<160&&green>110){
            green=1;
        }
        if(blue<160&&blue>110){
            blue=1;
        }
    }

    /**
     * Applies the current four values to the untouched bitmap and shows the result without storing
     * it in afterBitmap.
     */
    private void getAndSetImageBitmap() {
        redBitmap = ColorFiltersController.changeColors(bitmap, red, blue, green, alpha);
        if (redBitmap != null) {
            colorFilterImageView.setImageBitmap(redBitmap);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isFilterApplied = true;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.cancelColorFilterButton:
                returnBitmap(originalbitmap);
                break;
            case R.id.saveColorFilterButton:
                // When no seekbar has moved, the original is returned, so the entry's
                // colorFilterApplied flag ends up false.
                if (!isColorFilterApplied){
                    returnBitmap(originalbitmap);

                }else {
                    returnBitmap(afterBitmap);

                }
                break;
        }
    }

    // Applies the RGBA scale of all four seekbars to the base bitmap
    private SeekBar.OnSeekBarChangeListener seekBarChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            // Progress divided by 128 gives the channel scale: 128 leaves a channel unchanged, 64
            // halves it, and values above 128 brighten it.
            float red = cyanAndRedSeekbar.getProgress() / 128f;
            float green = magentaAndGreenSeekbar.getProgress() / 128f;
            float blue = yellowAndBlueSeekbar.getProgress() / 128f;
            float alpha = darkAndLightSeekbar.getProgress() / 128f;
            isColorFilterApplied = true ;

            Log.i("main", "R: G: B: A =" + red + ": " + green + ": " + blue + ": " + alpha);

            // A 4x5 color matrix with only the diagonal set scales each channel by its own factor,
            // with no cross-channel mixing and no offset. For example, red 200 at scale 0.5
            // becomes 100.
            float[] matrix = new float[]{
                    red, 0, 0, 0, 0,
                    0, green, 0, 0, 0,
                    0, 0, blue, 0, 0,
                    0, 0, 0, alpha, 0};

            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.set(matrix);

            ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
            paint.setColorFilter(colorFilter);

            // The source is always the untouched baseBitmap, so each scale applies to the original
            // pixels and not to the previous result.
            canvas.setBitmap(afterBitmap);
            canvas.drawBitmap(baseBitmap, new Matrix(), paint);
            colorFilterImageView.setImageBitmap(afterBitmap);
            // finalbitmap now shares the afterBitmap object, which the dark/light path then
            // recolors.
            finalbitmap = afterBitmap;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
}
