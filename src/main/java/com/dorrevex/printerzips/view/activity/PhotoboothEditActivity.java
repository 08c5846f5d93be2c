package com.dorrevex.printerzips.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.model.screen.Gallery;
import com.dorrevex.printerzips.view.fragment.PhotoboothFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows the photos chosen on PhotoboothGallaryActivity composed into their collage layout as one
 * image. From here the collage is saved into the gallery, taken to the print area, or the user
 * goes back to the photo screen to replace a photo (it started this screen for REPLACEMENT_ID).
 */
public class PhotoboothEditActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PhotoboothEditActivity";
    /**
     * The collage is composed on a 2:3 portrait page of this size.
     */
    private static final int COLLAGE_WIDTH = 1200;
    private static final int COLLAGE_HEIGHT = 1800;
    /**
     * Holds the most recently created instance; the saved collage's detail screen finishes it.
     */
    public static Activity clearBackStack;

    private ArrayList<String> imgList = new ArrayList<>();
    private int position;
    private String selectedBucketName;
    private Bitmap collageBitmap;
    private ImageView imageViewCollage;
    private TextView textViewTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photobooth_edit);
        initializeData();
        initializeView();
        collageBitmap = composeCollage(imgList, position);
        imageViewCollage.setImageBitmap(collageBitmap);
        clearBackStack = this;
    }

    private void initializeData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imgList = bundle.getStringArrayList("imgList");
            position = bundle.getInt("position");
            selectedBucketName = bundle.getString("SELECTED_BUCKET_NAME");
        }
        if (imgList == null) {
            imgList = new ArrayList<>();
        }
    }

    private void initializeView() {
        imageViewCollage = (ImageView) findViewById(R.id.imageViewCollage);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf"));
        findViewById(R.id.linearLayoutBack).setOnClickListener(this);
        findViewById(R.id.buttonReplace).setOnClickListener(this);
        findViewById(R.id.buttonSave).setOnClickListener(this);
        findViewById(R.id.buttonPrint).setOnClickListener(this);
    }

    /**
     * Draws photo i into slot i of the layout (PhotoboothFragment.SLOTS), each cropped about its
     * centre to the slot's proportions, on a white page.
     */
    private static Bitmap composeCollage(ArrayList<String> paths, int layout) {
        Bitmap collage = Bitmap.createBitmap(COLLAGE_WIDTH, COLLAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(collage);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        float[][] slots = PhotoboothFragment.SLOTS[layout];
        for (int i = 0; i < slots.length && i < paths.size(); i++) {
            Rect slot = new Rect(Math.round(slots[i][0] * COLLAGE_WIDTH), Math.round(slots[i][1] * COLLAGE_HEIGHT),
                    Math.round(slots[i][2] * COLLAGE_WIDTH), Math.round(slots[i][3] * COLLAGE_HEIGHT));
            Bitmap photo = decodePhoto(paths.get(i), slot.width(), slot.height());
            if (photo == null) {
                Log.e(TAG, "composeCollage: can't read " + paths.get(i));
                continue;
            }
            float scale = Math.min((float) photo.getWidth() / slot.width(), (float) photo.getHeight() / slot.height());
            int width = Math.round(slot.width() * scale);
            int height = Math.round(slot.height() * scale);
            int left = (photo.getWidth() - width) / 2;
            int top = (photo.getHeight() - height) / 2;
            canvas.drawBitmap(photo, new Rect(left, top, left + width, top + height), slot, paint);
            photo.recycle();
        }
        return collage;
    }

    /**
     * Decodes the photo at the largest power-of-two reduction that still covers width x height.
     */
    private static Bitmap decodePhoto(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the collage as a JPEG; false if it can't be written.
     */
    private boolean writeCollage(File file) {
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            collageBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "writeCollage: " + file, e);
            return false;
        }
    }

    /**
     * Saves the collage into the app's gallery folder and shows it on the detail screen, whose
     * back closes the collage screens.
     */
    private void saveCollage() {
        File file = null;
        try {
            file = Global.getOutputMediaFile(this, Constants.IMAGE);
        } catch (RuntimeException e) {
            Log.e(TAG, "saveCollage: ", e);
        }
        if (file == null || !writeCollage(file)) {
            Toast.makeText(this, R.string.collage_not_saved, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, R.string.collage_saved, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, ImageDetailActivity.class);
        intent.putExtra("key", "imagepath");
        intent.putExtra("image", file);
        intent.putExtra("SELECTED_IMAGE", galleryOf(file));
        intent.putExtra("SELECTED_BUCKET_NAME", selectedBucketName);
        intent.putExtra("FINISH_ACTIVITY_ON_BACK_STACK", "yes");
        startActivity(intent);
    }

    /**
     * Takes the collage to the print area, as the gallery's print action takes a photo.
     */
    private void printCollage() {
        File file = new File(getCacheDir(), "collage_" + System.currentTimeMillis() + ".jpg");
        if (!writeCollage(file)) {
            Toast.makeText(this, R.string.collage_not_saved, Toast.LENGTH_LONG).show();
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        Intent intent = new Intent(this, SelectPrintAreaActivity.class);
        intent.putExtra("IMAGESLISTTOCROP", paths);
        intent.putExtra("SELECTED_IMAGE", galleryOf(file));
        intent.putExtra("SELECTED_BUCKET_NAME", selectedBucketName);
        startActivity(intent);
    }

    private ArrayList<Gallery> galleryOf(File file) {
        Gallery gallery = new Gallery();
        gallery.setPosition(0);
        gallery.setFilePath(file.getAbsolutePath());
        ArrayList<Gallery> galleries = new ArrayList<>();
        galleries.add(gallery);
        return galleries;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonSave:
                saveCollage();
                break;
            case R.id.buttonPrint:
                printCollage();
                break;
            case R.id.buttonReplace:
                // Back to the photo screen, whose current slot takes the next photo tapped.
            case R.id.linearLayoutBack:
                finish();
                overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
                break;
        }
    }
}
