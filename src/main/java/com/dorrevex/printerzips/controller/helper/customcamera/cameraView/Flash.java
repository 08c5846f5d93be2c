package com.dorrevex.printerzips.controller.helper.customcamera.cameraView;

import android.hardware.Camera;

/**
 * Flash mode of the CameraView; TORCH keeps the light on while previewing.
 */
public enum Flash {
    OFF(Camera.Parameters.FLASH_MODE_OFF),
    AUTO(Camera.Parameters.FLASH_MODE_AUTO),
    TORCH(Camera.Parameters.FLASH_MODE_TORCH);

    final String mode;

    Flash(String mode) {
        this.mode = mode;
    }
}
