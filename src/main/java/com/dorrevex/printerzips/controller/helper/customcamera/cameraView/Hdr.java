package com.dorrevex.printerzips.controller.helper.customcamera.cameraView;

import android.hardware.Camera;

/**
 * High dynamic range capture, set through the camera's scene mode.
 */
public enum Hdr {
    OFF(Camera.Parameters.SCENE_MODE_AUTO),
    ON(Camera.Parameters.SCENE_MODE_HDR);

    final String sceneMode;

    Hdr(String sceneMode) {
        this.sceneMode = sceneMode;
    }
}
