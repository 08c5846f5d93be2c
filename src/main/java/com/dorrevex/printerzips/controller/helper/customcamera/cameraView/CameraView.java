package com.dorrevex.printerzips.controller.helper.customcamera.cameraView;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.dorrevex.printerzips.controller.util.CameraPreview;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the preview of one of the phone's cameras and takes pictures with it. start() opens the
 * camera of the chosen facing, stop() releases it; capturePicture() hands the JPEG to every
 * CameraListener. Flash and HDR are applied where the camera supports them.
 */
@SuppressWarnings("deprecation")
public class CameraView extends FrameLayout {

    private final CameraPreview preview;
    private final List<CameraListener> listeners = new ArrayList<>();
    private Camera camera;
    private CameraOptions options;
    private Facing facing = Facing.BACK;
    private Flash flash = Flash.OFF;
    private Hdr hdr = Hdr.OFF;
    private boolean capturing;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new CameraPreview(context);
        addView(preview, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    /**
     * Opens the camera of the current facing and starts its preview. Without the CAMERA permission
     * it stays closed (the screen asks for it and starts again once resumed). Throws a
     * RuntimeException when the phone has no such camera or it can't be opened.
     */
    public void start() {
        if (camera != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            CameraLogger.log(CameraLogger.LEVEL_WARNING, "start: no camera permission");
            return;
        }
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing.cameraFacing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) {
            throw new RuntimeException("No " + facing + " camera");
        }
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        options = new CameraOptions(parameters);
        int displayRotation = displayRotation();
        parameters.setRotation(facing == Facing.FRONT
                ? (info.orientation - displayRotation + 360) % 360
                : (info.orientation + displayRotation) % 360);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(facing == Facing.FRONT
                ? (360 - (info.orientation + displayRotation) % 360) % 360
                : (info.orientation - displayRotation + 360) % 360);
        applyFlash();
        applyHdr();
        preview.setCamera(camera);
        CameraLogger.log(CameraLogger.LEVEL_INFO, "start: camera " + cameraId + " (" + facing + ") opened");
        for (CameraListener listener : listeners) {
            listener.onCameraOpened(options);
        }
    }

    public void stop() {
        if (camera == null) {
            return;
        }
        preview.setCamera(null);
        camera.release();
        camera = null;
        capturing = false;
        CameraLogger.log(CameraLogger.LEVEL_INFO, "stop: camera released");
        for (CameraListener listener : listeners) {
            listener.onCameraClosed();
        }
    }

    public void destroy() {
        stop();
        listeners.clear();
    }

    public boolean isStarted() {
        return camera != null;
    }

    /**
     * Switches to the front or back camera, reopening it when started.
     */
    public void setFacing(Facing facing) {
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        if (camera != null) {
            stop();
            start();
        }
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
        applyFlash();
    }

    public void setHdr(Hdr hdr) {
        this.hdr = hdr;
        applyHdr();
    }

    /**
     * Takes a picture with the running preview; listeners get it in onPictureTaken. A call while
     * a picture is being taken, or with no preview, is ignored.
     */
    public void capturePicture() {
        if (camera == null || capturing || !preview.isPreviewing()) {
            CameraLogger.log(CameraLogger.LEVEL_WARNING, "capturePicture: camera not ready");
            return;
        }
        capturing = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                capturing = false;
                if (camera != null) {
                    // The preview stops when a picture is taken.
                    camera.startPreview();
                }
                CameraLogger.log(CameraLogger.LEVEL_INFO, "capturePicture: " + data.length + " bytes");
                for (CameraListener listener : new ArrayList<>(listeners)) {
                    listener.onPictureTaken(data);
                }
            }
        });
    }

    private void applyFlash() {
        if (camera != null && options.supports(flash)) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flash.mode);
            camera.setParameters(parameters);
        }
    }

    private void applyHdr() {
        if (camera != null && options.supports(hdr)) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setSceneMode(hdr.sceneMode);
            camera.setParameters(parameters);
        }
    }

    private int displayRotation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
