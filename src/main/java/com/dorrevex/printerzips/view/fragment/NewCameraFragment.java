/*
 * Shows a live camera preview, takes still photos, saves them to files and opens the latest photo
 * in ImageDetailActivity. onCreateView wires the views and click handlers and loads a gallery
 * thumbnail, onResume starts the CameraView, and onPause and onDestroy stop and release it. A
 * shutter tap applies the flash and HDR choices held in fields, disables the shutter and asks for
 * a picture. The listener's onPictureTaken then writes the bytes, refreshes the thumbnail, stores
 * the path in preferences and enables the shutter again. pictureFile is shared state: a capture or
 * the newest MediaStore image sets it, and it decides what the thumbnail tap passes on.
 */
package com.dorrevex.printerzips.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.helper.customcamera.cameraView.CameraListener;
import com.dorrevex.printerzips.controller.helper.customcamera.cameraView.CameraLogger;
import com.dorrevex.printerzips.controller.helper.customcamera.cameraView.CameraOptions;
import com.dorrevex.printerzips.controller.helper.customcamera.cameraView.CameraView;
import com.dorrevex.printerzips.controller.helper.customcamera.cameraView.Facing;
import com.dorrevex.printerzips.controller.helper.customcamera.cameraView.Flash;
import com.dorrevex.printerzips.controller.helper.customcamera.cameraView.Hdr;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.controller.util.CameraPreview;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.controller.util.TopCropImageview;
import com.dorrevex.printerzips.model.screen.Gallery;
import com.dorrevex.printerzips.view.activity.ImageDetailActivity;
import com.dorrevex.printerzips.view.activity.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Besides taking clicks, the fragment is a ControlView.Callback, and onValueChanged at the bottom
 * applies control changes to the CameraView.
 */
@SuppressWarnings("deprecation")
public class NewCameraFragment extends Fragment implements View.OnClickListener, ControlView.Callback {

    /**
     * The preview and capture view. start, stop and destroy follow the fragment lifecycle, and the
     * shutter, flip, flash and HDR handlers drive it.
     */
    private CameraView camera_preview;
    private FrameLayout imgCaptureCamera;
    private ImageView imgFlipCamera;
    private ImageView img_camera_menu;
    private LinearLayout linearLayoutBackPress;
    private Vibrator vibrator;
    /**
     * Set by the HDR label toggle and read only when the shutter is pressed, so a change takes
     * effect on the next capture.
     */
    private boolean isHdrOnOff;
    private TextView text_hdr;

    private ImageView img_flash,back_button;
    /**
     * Filled once by the global-layout listener in onCreateView from imgCaptured's measured size.
     */
    private int orgWidth=0,newHeigth=0,orgHeight=0;
    private TopCropImageview imgCaptured;
    private FrameLayout imgPreview,frameCameraPreview;
    private String TAG = "Camera";
    /**
     * Starts as the back camera in onCreateView and is only read by getCameraInstance when it
     * opens the static mCamera.
     */
    private int cameraId;
    /**
     * Tracks which lens the flip button last selected, so each tap toggles to the other one.
     */
    private boolean isCameraFacingFront;

    private final int MY_REQUEST_CODE = 9999;

    /**
     * On/Off mFlash button
     */
    private boolean flashmode = false;

    /**
     * Static, so an opened Camera is shared by every instance of this fragment. It stays null
     * unless getCameraInstance opens it, and flashOffButton checks for that.
     */
    private static Camera mCamera;

    private boolean isLivePhotobooth = false;

    private int mWidth,mHeight;

    /* flashvalue
    0 - FLASH_MODE_TORCH
    1 - FLASH_MODE_OFF
    2 - FLASH_MODE_AUTO*/
    private int flashvalue=1;
    /**
     * Path saved under "captured_camera_image" by the last capture. The thumbnail tap falls back
     * to it when pictureFile is null.
     */
    private String previouslyEncodedImage;
    /**
     * Set true on each shutter tap and not cleared in this class, so other code can see that a
     * capture happened at least once.
     */
    public static boolean isImageCaptured;
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final String FRAGMENT_DIALOG = "dialog";
    private CameraPreview mPreview;
    private Handler mBackgroundHandler;
    private boolean mCapturingPicture;
    /**
     * Target of the latest capture, or the newest MediaStore image found by getLastTakenPic. A
     * non-null value decides which extras the thumbnail tap sends.
     */
    private File pictureFile = null;
    private static final int PERMISSION_ALL = 1;
    public final int MEDIA_TYPE_IMAGE = 1;
    private int delay;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The vibrator is fetched before the click listeners are attached, because the shutter
        // handler calls vibrate right away.
        View view = inflater.inflate(R.layout.new_camera_fragment, container, false);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        initialize(view);
        fontStyle();
        imgFlipCamera.setOnClickListener(this);
        imgCaptureCamera.setOnClickListener(this);
        text_hdr.setOnClickListener(this);
        img_flash.setOnClickListener(this);
        img_camera_menu.setOnClickListener(this);
        linearLayoutBackPress.setOnClickListener(this);
        // Reads the path stored by an earlier capture, so the thumbnail can show the last photo
        // before any new one is taken.
        previouslyEncodedImage = SharePreference.getdata(getActivity(), "captured_camera_image");

        // permissionsRequired[0] is the CAMERA permission. Without it no thumbnail is loaded here,
        // and onResume repeats the same check before querying MediaStore.
        if (ActivityCompat.checkSelfPermission(getActivity(), permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
            // A stored, non-empty path is loaded directly. Otherwise the newest image in the
            // device gallery becomes the thumbnail and fills pictureFile.
            if (!previouslyEncodedImage.equalsIgnoreCase("")) {
                Glide.with(getActivity()).load(previouslyEncodedImage)
                                .placeholder(getResources().getDrawable(R.drawable.galleryimg_bg))
                                .error(getResources().getDrawable(R.drawable.galleryimg_bg))
                                .into(img_camera_menu);
            } else{
                if (ActivityCompat.checkSelfPermission(getActivity(), permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED)
                getLastTakenPic();
            }
        }

        // Defaults the lens for getCameraInstance. CameraView facing is changed separately by the
        // flip button.
        cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        // View sizes are zero until the first layout pass, so the sizes are read in a
        // global-layout callback and not directly here.
        imgCaptured.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeight = imgCaptured.getHeight();
                mWidth = imgCaptured.getWidth();
                orgWidth = imgCaptured.getMeasuredWidth();
                orgHeight = imgCaptured.getMeasuredHeight();
                Log.e(TAG, "onGlobalLayout: height : "+imgCaptured.getHeight() );
                imgPreview.setVisibility(View.GONE);
                // Derived height is 63% of the measured width, truncated, e.g. a 1080 px wide view
                // gives 680.4, stored as 680.
                newHeigth = (int) (orgWidth*0.63);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                // The preview frame fills its parent and is centred, whatever size the layout XML
                // gave it.
                frameCameraPreview.setLayoutParams(params);
                // Removing the listener makes this run once; otherwise every later layout pass
                // would reset visibility and layout params again.
                imgCaptured.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        return view;
    }

    private void initialize(View view) {
        // Turns on verbose CameraView logging before the CameraView itself is looked up and given
        // a listener.
        CameraLogger.setLogLevel(CameraLogger.LEVEL_VERBOSE);
        imgCaptured = view.findViewById(R.id.img_captured);
        imgPreview = (FrameLayout) view.findViewById(R.id.img_preview);
        frameCameraPreview = view.findViewById(R.id.frame_camera_preview);
        imgFlipCamera = view.findViewById(R.id.imgFlipCamera);
        camera_preview = view.findViewById(R.id.camera_preview);
        imgCaptureCamera = view.findViewById(R.id.img_capture_camera);
        img_camera_menu = view.findViewById(R.id.img_camera_menu);
        text_hdr = view.findViewById(R.id.text_hdr);
        img_flash = view.findViewById(R.id.img_flash);
        back_button = view.findViewById(R.id.back_button);
        linearLayoutBackPress = view.findViewById(R.id.linearLayoutBackPress);
        // The flash icon starts as "off" to match flashvalue's initial value of 1.
        img_flash.setBackgroundResource(R.drawable.ic_flashoff);
        // Most callbacks only forward to the base class. onPictureTaken holds the save-and-display
        // logic for each capture.
        camera_preview.addCameraListener(new CameraListener() {
            @Override
            public void onCameraOpened(@NonNull CameraOptions options) {
                super.onCameraOpened(options);
            }

            @Override
            public void onCameraClosed() {
                super.onCameraClosed();
            }

            // Called when camera take picture ends.
            // Can use these data to store the picture
            @Override
            public void onPictureTaken(@NonNull byte[] data) {
                super.onPictureTaken(data);
                // The flash is switched off on the static mCamera as soon as data arrives. This
                // does nothing unless getCameraInstance has opened that camera.
                flashOffButton();
                // isLivePhotobooth picks the photobooth output location; otherwise a normal image
                // file is created through AppUtil.
                if(isLivePhotobooth) {
                    pictureFile = AppUtil.getLivePhotoboothOutputMediaFile(getActivity());
                }else{
                    pictureFile = AppUtil.getOutputMediaFile(getActivity(), MEDIA_TYPE_IMAGE);
                }
                // On this early return, and when the write below throws, the capture button is
                // re-enabled so the user can shoot again; no file is shown.
                if (pictureFile == null) {
                    Log.d(TAG, "Error creating media file, check storage permissions: ");
                    reSetCamera();
                    return;
                }

                // try-with-resources closes the stream even when write throws. Calling close again
                // inside the block has no further effect on a FileOutputStream.
                try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                    fos.write(data);
                    fos.flush();
                    fos.close();
                    Glide.with(getActivity()).load(pictureFile)
                            .placeholder(getResources().getDrawable(R.drawable.galleryimg_bg))
                            .error(getResources().getDrawable(R.drawable.galleryimg_bg))
                            .into(img_camera_menu);
                    // Persists the path so a later onCreateView can show this photo as the
                    // thumbnail without querying MediaStore.
                    SharePreference.putdata(getActivity(), "captured_camera_image", String.valueOf(pictureFile));

                    imgCaptured.setVisibility(View.GONE);
                    imgPreview.setVisibility(View.GONE);

                    // Returns the screen to the live preview, enables the shutter again and clears
                    // the flash, since the shutter handler may have set torch or auto.
                    camera_preview.setVisibility(View.VISIBLE);
                    imgCaptureCamera.setClickable(true);
                    camera_preview.setFlash(Flash.OFF);

                } catch (FileNotFoundException e) {
                    Log.d(TAG, "File not found: " + e.getMessage());
                    reSetCamera();
                } catch (IOException e) {
                    Log.d(TAG, "Error accessing file: " + e.getMessage());
                    reSetCamera();
                }
            }

            @Override
            public void onVideoTaken(@NonNull File video) {
                super.onVideoTaken(video);
            }

            @Override
            public void onOrientationChanged(int orientation) {
                super.onOrientationChanged(orientation);
            }

            @Override
            public void onFocusStart(@NonNull PointF point) {
                super.onFocusStart(point);
            }

            @Override
            public void onFocusEnd(boolean successful, @NonNull PointF point) {
                super.onFocusEnd(successful, point);
            }

            @Override
            public void onZoomChanged(float newValue, @NonNull float[] bounds, @Nullable PointF[] fingers) {
                super.onZoomChanged(newValue, bounds, fingers);
            }

            @Override
            public void onExposureCorrectionChanged(float newValue, @NonNull float[] bounds, @Nullable PointF[] fingers) {
                super.onExposureCorrectionChanged(newValue, bounds, fingers);
            }
        });
    }

    private void fontStyle(){
        Typeface type1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface type2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NotoSans-Regular.ttf");
        text_hdr.setTypeface(type1);
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.photoCaptured = false;

        try {
            // Any failure while starting the camera ends the host activity and shows an error
            // toast, instead of leaving an empty preview.
            camera_preview.start();
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().finish();
            Toast.makeText(getActivity(), getResources().getString(R.string.ecamera_error), Toast.LENGTH_SHORT).show();
        }

        View view = getView();
        if (view == null) {
            return;
        }

        // The root view must be focusable and focused to receive key events, which the listener
        // below needs.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is handled only on key release and the event is consumed, so the press goes
                // to handleBackPress once and the activity's default back handling does not run.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // handle back button's click listener
                        handleBackPress();
                        return true;
                    }
                }
                return false;
            }
        });
        // Runs on every resume, so the thumbnail and pictureFile follow the newest gallery image,
        // including one taken while this screen was away.
        if (ActivityCompat.checkSelfPermission(getActivity(), permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED)
            getLastTakenPic();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy: " );
        super.onDestroy();
        // destroy follows the stop in onPause and releases the CameraView for good. The fragment
        // must not call start on it after this.
        camera_preview.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the fragment is not visible. onResume starts it again.
        camera_preview.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // valid stays true only if every result is granted. An empty grantResults array leaves it
        // true, so the preview is started then too.
        boolean valid = true;
        for (int grantResult : grantResults) {
            valid = valid && grantResult == PackageManager.PERMISSION_GRANTED;
        }
        // isStarted keeps the preview from being started twice when onResume has already started
        // it.
        if (valid && !camera_preview.isStarted()) {
            camera_preview.start();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayoutBackPress:
                handleBackPress();
                break;
            case R.id.img_flash:
                imgFlashOnClick();
                break;
            case R.id.text_hdr:
                tvHDROnClick();
                break;
            case R.id.imgFlipCamera:
                // From front, the switch back always happens. Switching to front first checks the
                // device feature and, if it is missing, shows a toast and leaves
                // isCameraFacingFront unchanged.
                if (isCameraFacingFront) {
                    camera_preview.setFacing(Facing.BACK);
                    isCameraFacingFront = false;
                } else {
                    if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                        camera_preview.setFacing(Facing.FRONT);
                        isCameraFacingFront = true;
                    } else {
                        Toast.makeText(getContext(), R.string.feature_not_supported, Toast.LENGTH_SHORT).show();;
                    }
                }
                break;
            case R.id.img_capture_camera:
                if (camera_preview != null) {
                    try {
                        // A 100 ms vibration gives feedback on each shutter tap.
                        vibrator.vibrate(100);
                        // The shutter stays disabled until onPictureTaken has written the file (or
                        // failed to), so a second tap cannot start a capture that overlaps the first.
                        imgCaptureCamera.setClickable(false);
                        // The flash and HDR settings go to the CameraView before capturePicture so
                        // that this shot uses them. The picture itself arrives later in
                        // onPictureTaken.
                        flashOnButton();
                        if (isHdrOnOff){
                            turnOnHDR();
                        }
                        camera_preview.capturePicture();
                        // Global.photoCaptured is cleared again in onResume, so it only marks a
                        // capture made during the current visible period.
                        Global.photoCaptured = true;
                        isImageCaptured = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.img_camera_menu:
                // With a file, ImageDetailActivity gets the File, the "imagepath" key and a
                // single-item Gallery list with a new unique id under "SELECTED_IMAGE". Without
                // one, it gets only the stored path string under the "imageString" key.
                if (pictureFile != null) {
                    Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                    intent.putExtra("key", "imagepath");
                    intent.putExtra("SELECTED_BUCKET_NAME", "ZIPImages");
                    intent.putExtra("image", pictureFile);
                    Gallery gallery = new Gallery();
                    gallery.setImg_id(AppUtil.getUniqueId());
                    gallery.setFilePath(pictureFile.getAbsolutePath().toString());
                    ArrayList<Gallery> selectedImage = new ArrayList<>();
                    selectedImage.add(gallery);
                    Bundle myBuddy = new Bundle();
                    myBuddy.putSerializable("SELECTED_IMAGE", selectedImage);
                    intent.putExtras(myBuddy);
                    startActivity(intent);
                    // The forward slide animation is set right after startActivity so it applies
                    // to this transition.
                    getActivity().overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
                } else {
                    Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                    intent.putExtra("key", "imageString");
                    intent.putExtra("image", previouslyEncodedImage);
                    intent.putExtra("SELECTED_BUCKET_NAME", "ZIPImages");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
                }
                break;
        }
    }

    /**
     * Index 0 (CAMERA) gates every thumbnail and MediaStore lookup in this class.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.CAMERA
            , Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String[] PERMISSIONS;

    /**
     * mCapturingPicture makes repeat calls return without capturing once one capture has been
     * started through this method.
     */
    private void capturePhoto() {
        if (mCapturingPicture) {
            return;
        }

        mCapturingPicture = true;
        camera_preview.capturePicture();
    }

    /**
     * Back moves the host MainActivity to page 0. The cast requires that the fragment is hosted by
     * MainActivity.
     */
    private void handleBackPress() {
        ((MainActivity)getActivity()).setCurrentItem(0);
    }

    /**
     * After this, camera_preview is null, so the null checks in the shutter handler, flashOnButton
     * and reSetCamera skip their work.
     */
    private void releaseCameraAndPreview() {
        try {
            if (camera_preview != null) {
                camera_preview.stop();
                camera_preview = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Used on every onPictureTaken failure path so that a failed save does not leave the shutter
     * disabled.
     */
    private void reSetCamera(){
        try {
            if (camera_preview!=null){
                imgCaptureCamera.setClickable(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Helper method to access the camera returns null if it cannot get the
     * camera or does not exist
     */
    public Camera getCameraInstance() {
        // Opens the camera only on the first call and returns the same static instance after that.
        // It returns null if Camera.open throws, for example when the camera is in use.
        try {
            if (mCamera == null) {
                try {
                    mCamera = Camera.open(cameraId); // attempt to get a Camera mCamera
                    Log.e("cameraID",""+cameraId);
                } catch (Exception e) {
                    Log.e(TAG, "getCameraInstance: " + e.getMessage() );
                    e.printStackTrace();
                    // Camera is not available (in use or does not exist)
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return mCamera;
    }

    private void flashOffButton(){
        try {
            if(mCamera != null) {
                try {
                    // Reads, changes and writes back the full Parameters object, because Camera
                    // applies settings only through setParameters.
                    Camera.Parameters param = mCamera.getParameters();
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**************************
     * HDR Controller
     ************************/

    private void tvHDROnClick(){
        try {
            // The state is read from the label text. Each tap flips on and off, and a label
            // matching neither string leaves both the text and isHdrOnOff unchanged.
            if (text_hdr.getText().toString().equals(getString(R.string.str_hdr_on))) {
                text_hdr.setText(getString(R.string.str_hdr_off));
                isHdrOnOff = false;
            }else if (text_hdr.getText().toString().equals(getString(R.string.str_hdr_off))){
                text_hdr.setText(getString(R.string.str_hdr_on));
                isHdrOnOff = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void turnOnHDR() {
        // Called from the shutter handler only when isHdrOnOff is true, just before
        // capturePicture.
        camera_preview.setHdr(Hdr.ON);
    }



    /**************************
     * Flash Controller
     ************************/


    private void imgFlashOnClick(){
        // Each tap cycles flashvalue 1 → 2 → 0 → 1, that is off → auto → torch → off, and shows
        // the matching icon. The value only reaches the camera when flashOnButton runs at the next
        // shutter tap.
        try {
            flashmode = true;
            if (flashvalue == 0){
                flashvalue = 1;
                img_flash.setBackgroundResource((R.drawable.ic_flashoff));
            }else if (flashvalue == 1){
                flashvalue = 2;
                img_flash.setBackgroundResource((R.drawable.ic_flashauto));
            }else if (flashvalue == 2){
                flashvalue = 0;
                img_flash.setBackgroundResource((R.drawable.ic_flashon));
            } else {
                Toast.makeText(getContext(), R.string.feature_not_supported, Toast.LENGTH_SHORT).show();;
                img_flash.setBackgroundResource((R.drawable.ic_flashoff));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void flashOnButton() {
        if (camera_preview != null) {
            try {
                // Maps flashvalue to a CameraView mode: 0 is TORCH, 2 is AUTO, and 1 or any other
                // value is OFF.
                if (flashvalue == 0){
                    camera_preview.setFlash(Flash.TORCH);
                }else if (flashvalue == 1){
                    camera_preview.setFlash(Flash.OFF);
                }else if (flashvalue == 2){
                    camera_preview.setFlash(Flash.AUTO);
                }else{
                    camera_preview.setFlash(Flash.OFF);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void getLastTakenPic() {
        try {
            // Only column 1, the DATA file path, is read. The other columns are fetched with the
            // row but not used.
            final String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.MIME_TYPE}; //Get image id and path name and datetaken
            // Sorting by DATE_TAKEN descending puts the most recently taken image first, so
            // moveToFirst lands on it.
            String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC"; //Sort by date taken
            Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy); //Get a cursor with all images returned from MediaStore
            if (cursor.moveToFirst()) {
                String capturedlastimg = cursor.getString(1);
                // pictureFile is set from the row even when the path no longer exists on disk.
                // Only the thumbnail load depends on exists().
                pictureFile = new File(capturedlastimg);
                if (pictureFile.exists()) {
                    Glide.with(getActivity()).load(pictureFile)
                            .placeholder(getResources().getDrawable(R.drawable.galleryimg_bg))
                            .error(getResources().getDrawable(R.drawable.galleryimg_bg))
                            .into(img_camera_menu);
                }
            }
            // An empty result skips straight to close. Any exception in the query is swallowed,
            // leaving the thumbnail and pictureFile as they were.
            cursor.close();
        } catch (Exception e) {
        }
    }


    @Override
    public boolean onValueChanged(Control control, Object value, String name) {
        // Without hardware acceleration, a positive WIDTH or HEIGHT value is refused and false is
        // returned without applying it. Every other change is applied to the preview and returns
        // true.
        if (!camera_preview.isHardwareAccelerated()
                && (control == Control.WIDTH || control == Control.HEIGHT)
                && ((Integer) value) > 0) return false;
        control.applyValue(camera_preview, value);
        return true;
    }


}
