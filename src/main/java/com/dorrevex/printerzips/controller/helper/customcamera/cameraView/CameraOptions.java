package com.dorrevex.printerzips.controller.helper.customcamera.cameraView;

import android.hardware.Camera;

import java.util.List;

/**
 * What the opened camera offers: the flash modes and HDR it supports. CameraView applies only the
 * values the camera supports.
 */
public class CameraOptions {

    private final List<String> flashModes;
    private final List<String> sceneModes;

    CameraOptions(Camera.Parameters parameters) {
        flashModes = parameters.getSupportedFlashModes();
        sceneModes = parameters.getSupportedSceneModes();
    }

    boolean supports(Flash flash) {
        return flashModes != null && flashModes.contains(flash.mode);
    }

    boolean supports(Hdr hdr) {
        return sceneModes != null && sceneModes.contains(hdr.sceneMode);
    }
}
