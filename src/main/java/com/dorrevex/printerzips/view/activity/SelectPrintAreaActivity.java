/*
 * Lets the user frame one or more photos inside a fixed crop box before printing, then hands the
 * cropped bitmaps to the print preview screen. onCreate reads the intent extras and picks the
 * starting frame shape from the first photo's proportions. It then binds the views and loads the
 * first image into a gesture-driven view that sits under a finder outline. The vertical,
 * horizontal and fit buttons change the controller's fit settings and the finder's movement area
 * through applyFinderShape. Each Next tap crops what lies inside the finder, may scale it down and
 * appends it to printImageList, then either loads the next path or opens the preview; onResume
 * resets this state when the user comes back from the preview.
 */
package com.dorrevex.printerzips.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.commons.FinderView;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.common.UIUtil;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.model.screen.Gallery;
import com.dorrevex.printerzips.model.screen.PrintImageData;
import com.dorrevex.printerzips.model.screen.PrintPreview;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;

public class SelectPrintAreaActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SelectPrintAreaActivity.class.getSimpleName();
    /**
     * isFromMultiSelect stays empty unless the intent carried exactly the string
     * isFromMultiSelect, so later equals checks against that value decide multi-select mode. The
     * two name fields are only carried forward when the screen restarts itself in onResume.
     */
    private String isFromMultiSelect = "", socialMediaName, socialMediaAlbumName;
    private GestureImageView imageView;
    private FinderView finderView;
    private Bitmap editedBitmap;
    private File imagesprintfile;
    /**
     * Current frame shape: set from the first photo's proportions at start, and from the vertical
     * and horizontal buttons afterwards.
     */
    private FinderShape finderShape;
    private TextView text_title, tvSetFormat, text_adjust_photo, text_select_print_overlay;
    private Button button_next;
    private ImageView back_button, image_vertical, image_horizontal, image_resize;
    private LinearLayout toolbarlinearlayout;
    private RelativeLayout relative_back_btn_layout, relative_print_overlay;
    private ArrayList<Gallery> pictureList;
    /**
     * Index of the photo being framed, used for both finalImagesPathArrayList and pictureList, so
     * the two lists are read by the same position.
     */
    private int currentImage = 0;
    /**
     * Starts true, so the screen opens in fit-to-frame mode; the vertical and horizontal buttons
     * clear it.
     */
    private boolean isResizeSelected = true;
    /**
     * finalImagesPathArrayList holds the paths that Next steps through; it may be the very same
     * list object as selectedImagesPathArrayList.
     */
    private ArrayList<String> selectedImagesPathArrayList = new ArrayList<>(), finalImagesPathArrayList;
    private ArrayList<PrintImageData> selectedImageList = new ArrayList<>();
    /**
     * croppedImageList keeps every crop in order; printImageList holds the same crops wrapped as
     * PrintPreview entries and is what the preview screen receives.
     */
    private ArrayList<Bitmap> croppedImageList = new ArrayList<>();
    private ArrayList<PrintPreview> printImageList = new ArrayList<>();

    /**
     * Shape of the crop frame: SQUARE is the tall vertical frame and RECT the wide horizontal one,
     * as sized in applyFinderShape.
     */
    private enum FinderShape {
        RECT, CIRCLE, SQUARE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finalImagesPathArrayList = new ArrayList<>();
        // SQUARE is set before the intent is read, so a missing or unreadable first image still
        // leaves a valid shape.
        finderShape = FinderShape.SQUARE;
        setContentView(getLayoutInflater().inflate(R.layout.select_print_area_layout, null));
        // Must run before initializeCropArea, which relies on finderShape and the path fields read
        // here; initialize must run before any step that touches views.
        getDataFromBundle();
        initialize();
        handleOverlay();
        initializeCropArea();
        // isResizeSelected is still true here on every creation, so the fit button is shown
        // selected, the OUTSIDE fit is applied and the finder box is animated into place.
        if (isResizeSelected) {
            image_resize.setBackground(getResources().getDrawable(R.drawable.fit_to_frame_select));
            handleResizeImage();
            applyFinderShape(true);
        }
        fontStyle();
    }

    /**
     * Any failure, such as a missing SELECTED_IMAGE list, is caught by the outer catch and keeps
     * the fields read so far, with editedBitmap null and finderShape unchanged.
     */
    private void getDataFromBundle() {
        try {
            imagesprintfile = (File) getIntent().getSerializableExtra("PRINTIMAGE");
            pictureList = (ArrayList<Gallery>) getIntent().getSerializableExtra("SELECTED_IMAGE");
            selectedImagesPathArrayList = (ArrayList<String>) getIntent().getExtras().getSerializable("IMAGESLISTTOCROP");
            if (getIntent().getStringExtra("isFromMultiSelect") != null && getIntent().getStringExtra("isFromMultiSelect").equals("isFromMultiSelect")) {
                isFromMultiSelect = getIntent().getStringExtra("isFromMultiSelect");
            }
            socialMediaAlbumName = getIntent().getStringExtra("SELECTED_BUCKET_NAME");
            socialMediaName = getIntent().getStringExtra("SOCIAL_MEDIA_ALBUM_NAME");

            String filepath = pictureList.get(0).getFilePath().replace("file://", "");
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (filepath != null) {
                try {
                    File file = new File(filepath);
                    if (file.getAbsolutePath() != null && !file.getAbsolutePath().equals("")) {
                        editedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    }
                } catch (Exception e) {
                    Log.e("SelectprintAreaAct", "" + e);
                }
            }
            // Portrait photos get the tall SQUARE frame; landscape and exactly square photos get
            // RECT. For example a photo 3000 wide by 4000 high picks SQUARE, while one 4000 by
            // 4000 picks RECT.
            if (editedBitmap != null) {
                if (editedBitmap.getHeight() > editedBitmap.getWidth())
                    finderShape = FinderShape.SQUARE;
                else finderShape = FinderShape.RECT;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and routes every clickable one to onClick; the toolbar background is made
     * transparent.
     */
    private void initialize() {
        text_title = (TextView) findViewById(R.id.text_title);
        tvSetFormat = (TextView) findViewById(R.id.tvSetFormat);
        text_adjust_photo = (TextView) findViewById(R.id.text_adjust_photo);
        text_select_print_overlay = (TextView) findViewById(R.id.text_select_print_overlay);
        button_next = (Button) findViewById(R.id.button_next);
        back_button = (ImageView) findViewById(R.id.back_button);
        image_vertical = (ImageView) findViewById(R.id.image_vertical);
        image_horizontal = (ImageView) findViewById(R.id.image_horizontal);
        image_resize = (ImageView) findViewById(R.id.image_resize);
        imageView = (GestureImageView) findViewById(R.id.cropping_image);
        finderView = (FinderView) findViewById(R.id.cropping_finder);
        finderView.setPaintStrokePathEffect(new DashPathEffect(new float[]{5, 10, 15}, 0));
        toolbarlinearlayout = (LinearLayout) findViewById(R.id.toolbarlinearlayout);
        relative_print_overlay = (RelativeLayout) findViewById(R.id.relative_print_overlay);
        toolbarlinearlayout.setBackgroundColor(getResources().getColor(R.color.color_transparent));
        relative_back_btn_layout = (RelativeLayout) findViewById(R.id.relative_back_btn_layout);
        relative_back_btn_layout.setOnClickListener(this);
        button_next.setOnClickListener(this);
        image_vertical.setOnClickListener(this);
        image_horizontal.setOnClickListener(this);
        image_resize.setOnClickListener(this);
        relative_print_overlay.setOnClickListener(this);
    }


    /**
     * Chooses which paths to step through: the IMAGESLISTTOCROP list if given, else the single
     * PRINTIMAGE file, else the bitmap decoded in getDataFromBundle is shown directly.
     */
    private void initializeCropArea() {
        // The finder shares the image controller's settings object, so movement area changes made
        // through the controller are what the finder draws.
        finderView.setSettings(imageView.getController().getSettings());
        finderView.setPaintStrokePathEffect(new DashPathEffect(new float[]{5, 10, 15}, 0));
        // Both shapes get the same settings here: INSIDE fit, a filled viewport and rotation
        // enabled.
        if (finderShape.name().equalsIgnoreCase("SQUARE"))
            imageView.getController().getSettings().setFitMethod(Settings.Fit.INSIDE).setFillViewport(true).setRotationEnabled(true);
        else imageView.getController().getSettings().setFitMethod(Settings.Fit.INSIDE).setFillViewport(true).setRotationEnabled(true);
        // Sets the finder area for the current shape with an immediate state update rather than an
        // animation.
        applyFinderShape(false);
        if (selectedImagesPathArrayList != null) {
            finalImagesPathArrayList = selectedImagesPathArrayList;
        } else {
            // When only the decoded bitmap is available, finalImagesPathArrayList stays the empty
            // list from onCreate, so get(0) below throws and the catch leaves that bitmap shown.
            if (imagesprintfile != null) {
                finalImagesPathArrayList.add(String.valueOf(imagesprintfile));
            } else if (editedBitmap != null) {
                imageView.setImageBitmap(editedBitmap);
            }
        }
        if (finalImagesPathArrayList != null) {
            try {
                String filepath = finalImagesPathArrayList.get(0).replace("file://", "");
                // Paths containing https are handed to Glide as strings and everything else as a
                // File; Glide then replaces whatever image the view held.
                if (filepath.contains("https")) {
                    Glide.with(this).load(filepath)
                            .into(imageView);
                } else {
                    Glide.with(this).load(new File(filepath))
                            .into(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads both typefaces from the app's assets on each call; it runs once from onCreate, after
     * the views are bound.
     */
    private void fontStyle() {
        Typeface tf_bold = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface tf_regular = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSans-Regular.ttf");
        text_title.setTypeface(tf_bold);
        button_next.setTypeface(tf_regular);
        tvSetFormat.setTypeface(tf_regular);
        text_adjust_photo.setTypeface(tf_bold);
        text_select_print_overlay.setTypeface(tf_regular);
    }

    /**
     * Null guard so the method has no effect if it is called before initialize.
     */
    private void setEnableNextButton(boolean enable) {
        if (button_next != null) button_next.setEnabled(enable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_back_btn_layout:
                handleBack();
                break;
            case R.id.button_next:
                Log.e(TAG, "onClick: Next button clicked");
                handleNext();
                break;
            // Vertical picks the tall SQUARE frame with INSIDE fit and turns fit-to-frame off, so
            // the next fit tap turns it back on.
            case R.id.image_vertical:
                image_vertical.setBackground(getResources().getDrawable(R.drawable.select_print_vertical_background));
                image_horizontal.setBackground(getResources().getDrawable(R.drawable.deselect_print_horizontal_background));
                image_resize.setBackground(getResources().getDrawable(R.drawable.fit_to_frame_deselect));
                imageView.getController().getSettings()
                        .setFitMethod(Settings.Fit.INSIDE)
                        .setFillViewport(true)
                        .setRotationEnabled(true);
                setFinderShape(FinderShape.SQUARE);
                isResizeSelected = false;
                break;
            // Horizontal does the same with the wide RECT frame.
            case R.id.image_horizontal:
                image_vertical.setBackground(getResources().getDrawable(R.drawable.deselect_print_vertical_background));
                image_horizontal.setBackground(getResources().getDrawable(R.drawable.select_print_horizontal_background));
                image_resize.setBackground(getResources().getDrawable(R.drawable.fit_to_frame_deselect));
                imageView.getController().getSettings()
                        .setFitMethod(Settings.Fit.INSIDE)
                        .setFillViewport(true)
                        .setRotationEnabled(true);
                setFinderShape(FinderShape.RECT);
                isResizeSelected = false;
                break;
            // Fit toggles between OUTSIDE and INSIDE fit through handleResizeImage, then
            // re-applies the current shape with animation so the image is refitted to the finder
            // area.
            case R.id.image_resize:
                if (!isResizeSelected) {
                    image_resize.setBackground(getResources().getDrawable(R.drawable.fit_to_frame_select));
                    isResizeSelected = true;
                    handleResizeImage();
                } else {
                    image_resize.setBackground(getResources().getDrawable(R.drawable.fit_to_frame_deselect));
                    isResizeSelected = false;
                    handleResizeImage();
                }
                applyFinderShape(true);
                break;
            // Tapping the help overlay dismisses it for good.
            case R.id.relative_print_overlay:
                showOverlay();
                break;

        }
    }

    /**
     * In the gestures library OUTSIDE scales the image to cover the movement area and INSIDE
     * scales it to fit within it; both keep viewport filling and rotation on. The new settings
     * show through applyFinderShape, which both callers run right after.
     */
    private void handleResizeImage() {
        if (isResizeSelected) {
            imageView.getController().getSettings()
                    .setFitMethod(Settings.Fit.OUTSIDE)
                    .setFillViewport(true)
                    .setRotationEnabled(true);
        } else {
            imageView.getController().getSettings()
                    .setFitMethod(Settings.Fit.INSIDE)
                    .setFillViewport(true)
                    .setRotationEnabled(true);
        }
    }

    /**
     * Crops, maybe shrinks, records the result, then advances or opens the preview. A null crop
     * re-enables Next and returns without recording anything; any exception is logged and also
     * re-enables Next.
     */
    private void handleNext() {
        try {
            Bitmap cropImagetemp = null;
            cropImagetemp = imageView.crop();
            if (cropImagetemp == null) {
                setEnableNextButton(true);
                return;
            }
            // Large crops are scaled to fixed sizes, each axis on its own. Tall ones over 3000 px
            // high become 640 wide by 980 high, and wide ones over 3000 px wide become 980 wide by
            // 640 high, since getResizedBitmap takes height before width. A crop at or under 3000
            // on its long side, or an exactly square one, keeps its size.
            if ((cropImagetemp.getHeight() > 3000) && (cropImagetemp.getHeight() > cropImagetemp.getWidth())) {
                cropImagetemp = getResizedBitmap(cropImagetemp, 980, 640);
            } else if ((cropImagetemp.getWidth() > 3000) && (cropImagetemp.getWidth() > cropImagetemp.getHeight())) {
                cropImagetemp = getResizedBitmap(cropImagetemp, 640, 980);
            }
            croppedImageList.add(cropImagetemp);

            // pictureList supplies the image id and source path for the entry at the same index.
            if (pictureList != null) {
                preparePrintImageList(cropImagetemp, pictureList.get(currentImage).getImg_id(), pictureList.get(currentImage).getFilePath());
            }
            // With no path list the single crop goes straight to the preview. Otherwise the
            // current path is compared by value with the last one, so if an earlier entry repeats
            // the last path, reaching it also opens the preview.
            if (AppUtil.isCollectionEmpty(finalImagesPathArrayList)) {
                PrintPreviewActivity.show(this, printImageList);
            } else if (finalImagesPathArrayList.get(currentImage).equals(finalImagesPathArrayList.get(finalImagesPathArrayList.size() - 1))) {
                PrintPreviewActivity.show(this, printImageList);
            } else {
                // Not the last image: Next is enabled again and the following path is loaded into
                // the same view.
                setEnableNextButton(true);
                currentImage = (currentImage + 1) % finalImagesPathArrayList.size();
                Glide.with(getBaseContext())
                        .load(finalImagesPathArrayList.get(currentImage))
                        .into(imageView);
            }

        } catch (Exception e) {
            Log.e("TEST", "handleNext: error crash");
            setEnableNextButton(true);
            e.printStackTrace();
        }
    }

    /**
     * Runs the scale on an AsyncTask with a progress dialog, then blocks the calling thread on
     * get() until the result is ready, so the scaled bitmap is returned to the caller directly.
     */
    public Bitmap getResizedBitmap(final Bitmap bm, final int newHeight, final int newWidth) {
        AsyncTask<Void, Void, Bitmap> asyncTask = new AsyncTask<Void, Void, Bitmap>() {
            Dialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = UIUtil.showProgressDialog(SelectPrintAreaActivity.this, false);
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                int width = bm.getWidth();
                int height = bm.getHeight();
                // Scale factors are per axis, so the output is exactly newWidth by newHeight. For
                // example a crop 2000 wide by 3200 high, resized to width 640 and height 980, uses
                // factors 0.32 and 0.30625.
                float scaleWidth = ((float) newWidth) / width;
                float scaleHeight = ((float) newHeight) / height;
                // CREATE A MATRIX FOR THE MANIPULATION
                Matrix matrix = new Matrix();
                // RESIZE THE BIT MAP
                matrix.postScale(scaleWidth, scaleHeight);

                // "RECREATE" THE NEW BITMAP
                return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // The dialog opened in onPreExecute is closed once the background work has
                // produced its bitmap.
                UIUtil.dismissDialog(dialog);
            }
        }.execute();
        // Waits for the background scale to end. On interruption or failure the method returns
        // null, and the caller adds that null as is.
        try {
            return asyncTask.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Wraps one crop as a single-page PrintPreview with no timestamp; foldername receives the
     * gallery image id. The zoom is read from the controller at this moment, so it reflects the
     * crop just taken. A blank url is left unset.
     */
    private void preparePrintImageList(Bitmap cropImagetemp, String foldername, String url) {
        try {
            PrintPreview printImageData = new PrintPreview();
            printImageData.setImageId(foldername);
            printImageData.setImagebitmap(cropImagetemp);
            printImageData.setPageCount(1);
            printImageData.setTimeStampStatus(false);
            printImageData.setTimeStamp("");
            printImageData.setZoomScale(imageView.getController().getState().getZoom());
            if (!AppUtil.isStringEmpty(url)) {
                printImageData.setImageUrl(url);
            }
            printImageList.add(printImageData);
        } catch (Exception e) {
            Log.e("TEST", "preparePrintImageList: error crash");
            e.printStackTrace();
        }
    }

    private String saveImageToFile(Bitmap finalBitmap) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fullPath = root + "/" + Constants.IMAGE_DIRECTORY;
        File myDir = new File(fullPath);
        if (!myDir.exists()) myDir.mkdirs();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = sdf.format(calendar.getTime());
        String fname = "polaroid" + strDate + ".png";
        File file = new File(myDir, fname);
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        galleryAddPic(file);
        return file.toString();
    }

    private void galleryAddPic(File imageFile) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onBackPressed() {
        // Both exit paths, the system back key and the on-screen back button, use the same
        // backward slide animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
    }

    private void handleBack() {
        finish();
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
    }

    @Override
    protected void onResume() {
        // Next is re-enabled on every resume.
        super.onResume();
        if (button_next != null) {
            setEnableNextButton(true);
        }
        // The shared flag is cleared first, so this branch runs once per return from the preview.
        // In multi-select mode the screen restarts itself with the same extras, so framing begins
        // again from the first image with empty lists. Otherwise only the preview list is emptied,
        // so the next crop is not added to the old ones.
        if (Global.isBackFromPrintPreviewScreen) {
            Global.isBackFromPrintPreviewScreen = false;
            if (isFromMultiSelect.equals("isFromMultiSelect")) {
                Intent intent = new Intent(getBaseContext(), SelectPrintAreaActivity.class);
                intent.putExtra("IMAGESLISTTOCROP", selectedImagesPathArrayList);
                intent.putExtra("SELECTED_IMAGE", pictureList);
                intent.putExtra("SELECTED_BUCKET_NAME", socialMediaAlbumName);
                intent.putExtra("PRINTIMAGE", imagesprintfile);
                intent.putExtra("SOCIAL_MEDIA_ALBUM_NAME", socialMediaName);
                intent.putExtra("isFromMultiSelect", isFromMultiSelect);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
            } else {
                printImageList.clear();
            }
        }
    }

    /**
     * Sizes the finder's movement area in pixels for the current shape, dropping to a smaller
     * fallback when the screen is narrower or shorter than the first choice, and highlights the
     * matching orientation button. For example SQUARE on a 540 by 960 screen: 833 fits the height,
     * but 544 exceeds 540, so the area is 480 wide by 833 high.
     */
    private void applyFinderShape(boolean animate) {
        // The outline is rounded only for CIRCLE.
        finderView.setRounded(finderShape == FinderShape.CIRCLE);
        int width = 0;
        int height = 0;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        if (finderShape == FinderShape.RECT) {
            image_vertical.setBackground(getResources().getDrawable(R.drawable.deselect_print_vertical_background));
            image_horizontal.setBackground(getResources().getDrawable(R.drawable.select_print_horizontal_background));
            height = 448;
            if (height > displayMetrics.heightPixels) {
                height = 384;
            }
            width = 686;
            if (width > displayMetrics.widthPixels) {
                width = 588;
            }
        }
        if (finderShape == FinderShape.SQUARE) {
            image_vertical.setBackground(getResources().getDrawable(R.drawable.select_print_vertical_background));
            image_horizontal.setBackground(getResources().getDrawable(R.drawable.deselect_print_horizontal_background));
            height = 833;
            if (height > displayMetrics.heightPixels) {
                height = 735;
            }
            width = 544;
            if (width > displayMetrics.widthPixels) {
                width = 480;
            }
        }
        GestureController controller = imageView.getController();
        finderView.setClipToOutline(true);
        controller.getSettings().setMovementArea(width, height);
        // When animating, a copy of the current state is zoomed toward 0.001 about the viewport
        // centre and animated to, with the pivot set to that same centre; otherwise updateState
        // applies the new area at once.
        if (animate) {
            int viewW = controller.getSettings().getViewportW() / 2;
            int viewH = controller.getSettings().getViewportH() / 2;
            State state = controller.getState().copy();
            state.zoomTo(0.001f, viewW, viewH);
            controller.setPivot(viewW, viewH);
            controller.animateStateTo(state);
        } else {
            controller.updateState();
        }
        // The finder redraws for the new area, animated or not to match the image.
        finderView.update(animate);
    }

    /**
     * Stores the shape, animates the finder to it and asks for the options menu to be rebuilt.
     */
    private void setFinderShape(FinderShape finderShape) {
        this.finderShape = finderShape;
        applyFinderShape(true);
        supportInvalidateOptionsMenu();
    }

    /**
     * Hides the help overlay and stores the flag that handleOverlay reads, so it is not shown on
     * later visits.
     */
    private void showOverlay() {
        relative_print_overlay.setVisibility(View.GONE);
        SharePreference.putBoolean(getBaseContext(), "select_print_preview_overlay", true);
    }

    /**
     * Shows the overlay until the stored flag has been set by showOverlay.
     */
    private void handleOverlay() {
        if (SharePreference.getBoolean(getBaseContext(), "select_print_preview_overlay")) {
            relative_print_overlay.setVisibility(View.GONE);
        } else {
            relative_print_overlay.setVisibility(View.VISIBLE);
        }
    }
}
