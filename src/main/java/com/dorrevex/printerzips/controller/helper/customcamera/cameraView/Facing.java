package com.dorrevex.printerzips.controller.helper.customcamera.cameraView;

import android.hardware.Camera;

/**
 * Which of the phone's cameras the CameraView uses.
 */
public enum Facing {
    BACK(Camera.CameraInfo.CAMERA_FACING_BACK),
    FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT);

    final int cameraFacing;

    Facing(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }
}
