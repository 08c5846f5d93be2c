/*
 * Shows one photo with actions to edit it, make a collage, open a print preview or share it.
 * onCreate reads the intent into filepath, camerapictureFile and the three lists, then binds the
 * views, loads the image with Glide, sets fonts and shows or hides the print overlay from a stored
 * flag. Each action passes those same fields on to another activity. Print preview is started for
 * a result, and its returned "Image" is relayed to this screen's caller before this screen
 * finishes. Back and the cross button can also finish several other screens through their static
 * clearBackStack references.
 */
package com.dorrevex.printerzips.view.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.WebAPI.CallStickersAndFramesApi;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.model.screen.Gallery;

import java.io.File;
import java.util.ArrayList;

public class ImageDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView camera_image, img_share;
    private ImageView image_cross;
    private RelativeLayout layout_cross, layout_share;
    private String filepath;

    private TextView text_edit_photo, text_create_collage, text_print_preview, text_print_overlay, text_tap_icon, text_overlay_print_preview;
    private LinearLayout linearlayout_edit_photo, linearlayout_create_collage, linearlayout_print_preview;
    private RelativeLayout relative_print_overlay;
    private Gallery picture;
    /**
     * The File that is displayed, printed and shared; when it stays null, initialize loads
     * filepath instead.
     */
    private File camerapictureFile;
    /**
     * imageKey chooses how getDataFromBundle reads the "image" extra.
     */
    private String imageKey, collageKey;
    /**
     * Gallery items passed on as "SELECTED_IMAGE" to the editor and to print preview.
     */
    private ArrayList<Gallery> pictureList = new ArrayList<Gallery>();
    private String selectedBucketName;
    /**
     * Plain paths for the collage screen; each successful read adds exactly one entry, and
     * handleCreateCollage checks its size.
     */
    ArrayList<String> selectedImageFilePath = new ArrayList<>();
    private String socialMediaAlbumName;
    /**
     * -1 stands for no social media album, the same default used when the extra is read.
     */
    private long socialMediaAlbumId = -1;
    /**
     * The same image as a Gallery carrying its position, passed to the collage screen alongside
     * the plain paths.
     */
    ArrayList<Gallery> selectedImageFilePath1 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.image_detail_screen, null);
        setContentView(view);
        // Must run before initialize, which loads camerapictureFile or filepath into the image
        // view; handleOverlay needs relative_print_overlay, which initialize binds.
        getDataFromBundle();
        initialize();
        fontStyle();
        handleOverlay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is the print preview started in handleprintPreview; on success the returned
        // Gallery is handed unchanged to whoever started this screen, and this screen closes.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            Gallery photo = (Gallery) data.getSerializableExtra("Image");
            Intent intent = new Intent();
            intent.putExtra("Image", photo);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * read the image data passed in the intent
     */
    private void getDataFromBundle() {
        // Cleared first so that repeated reads do not pile up entries.
        selectedImageFilePath.clear();
        selectedImageFilePath1.clear();
        try {
            imageKey = getIntent().getStringExtra("key");
            collageKey = getIntent().getStringExtra("COLLAGE_KEY");
            // When "key" is "imagepath", the "image" extra is a File, the incoming SELECTED_IMAGE
            // list replaces pictureList, and the image gets position 0. A missing "key" throws a
            // NullPointerException here, which sends control to the fallback below.
            if (imageKey.equals("imagepath")) {
                camerapictureFile = (File) getIntent().getSerializableExtra("image");
                pictureList = (ArrayList<Gallery>) getIntent().getSerializableExtra("SELECTED_IMAGE");
                filepath = camerapictureFile.getAbsolutePath();
                selectedImageFilePath.add(filepath);
                Gallery gallery = new Gallery();
                gallery.setPosition(0);
                gallery.setFilePath(filepath);
                selectedImageFilePath1.add(gallery);
            } else {
                picture = (Gallery) getIntent().getSerializableExtra("image");
                filepath = picture.getFilePath();
                String pictureFilePath = filepath.replace("file://", "");
                if (pictureFilePath != null) {
                    camerapictureFile = new File(pictureFilePath);
                    selectedImageFilePath.add(pictureFilePath);
                    Gallery gallery = new Gallery();
                    gallery.setPosition(picture.getPosition());
                    gallery.setFilePath(pictureFilePath);
                    selectedImageFilePath1.add(gallery);
                }
                pictureList.add(picture);
            }
            // Reached only when the reads above succeed, so the fallback path leaves the bucket
            // and album name null and the album id at -1.
            selectedBucketName = getIntent().getStringExtra("SELECTED_BUCKET_NAME");
            socialMediaAlbumName = getIntent().getStringExtra("SOCIAL_MEDIA_ALBUM_NAME");
            socialMediaAlbumId = getIntent().getLongExtra("SOCIAL_MEDIA_ALBUM_ID", -1);
        } catch (Exception e) {
            // Fallback for when "image" holds a plain String path: the prefix is stripped, and a
            // Gallery at position 0 is built and added to all three collections. If this also
            // fails, the fields keep whatever was set before the first exception.
            try {
                filepath = (String) getIntent().getSerializableExtra("image");
                String pictureFilePath = filepath.replace("file://", "");
                if (pictureFilePath != null) {
                    camerapictureFile = new File(pictureFilePath);
                    selectedImageFilePath.add(pictureFilePath);
                    Gallery gallery = new Gallery();
                    gallery.setPosition(0);
                    gallery.setFilePath(pictureFilePath);
                    selectedImageFilePath1.add(gallery);
                    pictureList.add(gallery);
                }
            } catch (Exception ee) {
            }
        }
    }


    /**
     * initialize views
     */
    private void initialize() {
        camera_image = (ImageView) findViewById(R.id.camera_image);
        image_cross = (ImageView) findViewById(R.id.image_cross);
        img_share = (ImageView) findViewById(R.id.img_share);
        layout_cross = (RelativeLayout) findViewById(R.id.layout_cross);
        layout_share = (RelativeLayout) findViewById(R.id.layout_share);
        relative_print_overlay = (RelativeLayout) findViewById(R.id.relative_print_overlay);
        text_edit_photo = (TextView) findViewById(R.id.text_edit_photo);
        text_create_collage = (TextView) findViewById(R.id.text_create_collage);
        text_print_preview = (TextView) findViewById(R.id.text_print_preview);
        text_print_overlay = (TextView) findViewById(R.id.text_print_overlay);
        text_tap_icon = (TextView) findViewById(R.id.text_tap_icon);
        text_overlay_print_preview = (TextView) findViewById(R.id.text_overlay_print_preview);
        linearlayout_edit_photo = (LinearLayout) findViewById(R.id.linearlayout_edit_photo);
        linearlayout_create_collage = (LinearLayout) findViewById(R.id.linearlayout_create_collage);
        linearlayout_print_preview = (LinearLayout) findViewById(R.id.linearlayout_print_preview);

        // Every listener routes to onClick, which dispatches on view id.
        layout_share.setOnClickListener(this);
        layout_cross.setOnClickListener(this);
        relative_print_overlay.setOnClickListener(this);
        linearlayout_edit_photo.setOnClickListener(this);
        linearlayout_create_collage.setOnClickListener(this);
        linearlayout_print_preview.setOnClickListener(this);
        try {
            // The File is used when present; otherwise the string path is loaded. galleryimg_bg is
            // shown if loading fails.
            if (camerapictureFile != null) {
                Glide
                        .with(this)
                        .load(camerapictureFile)
                        .fitCenter()
                        .error(getResources().getDrawable(R.drawable.galleryimg_bg))
                        .into(camera_image);
            } else {
                Glide
                        .with(this)
                        .load(filepath)
                        .fitCenter()
                        .error(getResources().getDrawable(R.drawable.galleryimg_bg))
                        .into(camera_image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * apply font style
     */
    private void fontStyle() {
        Typeface face_bold = Typeface.createFromAsset(getAssets(),
                "fonts/NotoSans-Bold.ttf");
        Typeface face_regular = Typeface.createFromAsset(getAssets(),
                "fonts/NotoSans-Regular.ttf");
        text_edit_photo.setTypeface(face_regular);
        text_create_collage.setTypeface(face_regular);
        text_print_preview.setTypeface(face_regular);
        text_print_overlay.setTypeface(face_bold);
        text_tap_icon.setTypeface(face_regular);
        text_overlay_print_preview.setTypeface(face_regular);
    }

    @Override
    public void onClick(View view) {
        // Each case maps one tappable area to its handler; ids that are not listed are ignored.
        switch (view.getId()) {
            case R.id.layout_cross:
                handleBack();
                break;
            case R.id.layout_share:
                handleSharePhotos();
                break;
            case R.id.linearlayout_edit_photo:
                navigateToEditPhotoActivity();
                break;
            case R.id.linearlayout_create_collage:
                handleCreateCollage();
                break;
            case R.id.linearlayout_print_preview:
                handleprintPreview();
                break;
            case R.id.relative_print_overlay:
                showOverlay();
                break;
        }
    }

    private void handleCreateCollage() {
        // Only fewer than 5 paths are accepted. This screen holds at most one path, so the toast
        // shows only if the list were to grow. The empty Bundle adds no extras.
        if (selectedImageFilePath.size() < 5) {
            Intent intent = new Intent(getApplicationContext(), CollageLayoutActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtra("SELECT_IMAGE_FILE_PATH_LIST", selectedImageFilePath);
            intent.putExtra("SELECTED_BUCKET_NAME", selectedBucketName);
            intent.putExtra("SELECT_IMAGE_FILE_PATH_LIST1", selectedImageFilePath1);
            intent.putExtra("SOCIAL_MEDIA_ALBUM_NAME", socialMediaAlbumName);
            intent.putExtra("SOCIAL_MEDIA_ALBUM_ID", socialMediaAlbumId);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.str_cross_collage_selected_image_limit), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack() {
        try {
            // Only the value "yes", in any letter case, finishes the four other screens through
            // their static references; any other value or a missing extra finishes only this
            // screen. If one of those references is null, the exception is caught and this screen
            // still finishes. Screens finished before the failure stay finished, and the back
            // transition is skipped.
            if (getIntent().getStringExtra("FINISH_ACTIVITY_ON_BACK_STACK") != null) {
                if (getIntent().getStringExtra("FINISH_ACTIVITY_ON_BACK_STACK").toLowerCase().equals("yes")) {
                    PhotoboothEditActivity.clearBackStack.finish();
                    PhotoboothGallaryActivity.clearBackStack.finish();
                    CollageLayoutActivity.clearBackStack.finish();
                    MainSelectActivity.clearBackStack.finish();
                    finish();
                } else {
                    finish();
                }
            } else {
                finish();
            }
            overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
    }

    /**
     * navigate to edit photo activity
     */
    private void navigateToEditPhotoActivity() {
        // The sticker and frame requests are started before the editor opens; their results are
        // not awaited here.
        callApiForStickersAndFrames();
        Intent intent = new Intent(this, DemoEditPhotoActivity.class);
        // The path goes as a String under the key "imageString", unlike the File sent when the key
        // is "imagepath".
        intent.putExtra("key", "imageString");
        intent.putExtra("image", filepath);
        intent.putExtra("SELECTED_IMAGE", pictureList);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
    }

    /**
     * call api for sticker and frames
     */
    private void callApiForStickersAndFrames() {
        CallStickersAndFramesApi callStickersAndFramesApi = new CallStickersAndFramesApi();
        callStickersAndFramesApi.callStickerApi(this);
        callStickersAndFramesApi.callFrameApi(this);
    }

    /**
     * handle print preview
     */
    private void handleprintPreview() {
        Intent intent = new Intent(getBaseContext(), SelectPrintAreaActivity.class);
        intent.putExtra("PRINTIMAGE", camerapictureFile);
        intent.putExtra("SELECTED_IMAGE", pictureList);
        // Request code 101 must match the check in onActivityResult, or the chosen image will not
        // be relayed back.
        startActivityForResult(intent, 101);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
    }

    private void handleSharePhotos() {
        Uri imageUri;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imageUri = Uri.parse("file://" + camerapictureFile);
            } else {
                imageUri = FileProvider.getUriForFile(this, "com.dorrevex.printerzips.provider", new File(camerapictureFile.getAbsolutePath()));
            }
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_STREAM, imageUri);
            i.setType("image/*");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(i, "Share image File"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * hide print overlay layout and remember that it was seen
     */
    private void showOverlay() {
        // Tapping the overlay hides it and stores the flag, so handleOverlay keeps it hidden on
        // later visits.
        relative_print_overlay.setVisibility(View.GONE);
        SharePreference.putBoolean(getBaseContext(), "image_preview_overlay", true);
    }

    /**
     * handle overlay
     */
    private void handleOverlay() {
        // Until the flag has been stored as true by showOverlay, the overlay is made visible each
        // time this screen is created.
        if (SharePreference.getBoolean(getBaseContext(), "image_preview_overlay")) {
            relative_print_overlay.setVisibility(View.GONE);
        } else {
            relative_print_overlay.setVisibility(View.VISIBLE);
        }
    }
}
