package com.dorrevex.printerzips.controller.helper.customcamera.cameraView;

import android.graphics.PointF;

import java.io.File;

/**
 * Receives the events of a CameraView. Every method does nothing by default; override the ones
 * you need.
 */
public class CameraListener {

    public void onCameraOpened(CameraOptions options) {
    }

    public void onCameraClosed() {
    }

    /**
     * The picture taken by capturePicture, as JPEG bytes.
     */
    public void onPictureTaken(byte[] jpeg) {
    }

    public void onVideoTaken(File video) {
    }

    public void onOrientationChanged(int orientation) {
    }

    public void onFocusStart(PointF point) {
    }

    public void onFocusEnd(boolean successful, PointF point) {
    }

    public void onZoomChanged(float newValue, float[] bounds, PointF[] fingers) {
    }

    public void onExposureCorrectionChanged(float newValue, float[] bounds, PointF[] fingers) {
    }
}
