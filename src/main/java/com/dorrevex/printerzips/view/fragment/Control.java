package com.dorrevex.printerzips.view.fragment;

import android.view.ViewGroup;

import com.dorrevex.printerzips.controller.helper.customcamera.cameraView.CameraView;

/**
 * The properties of the camera view a ControlView changes: its width and height in pixels (or a
 * ViewGroup.LayoutParams constant such as MATCH_PARENT).
 */
public enum Control {
    WIDTH,
    HEIGHT;

    public void applyValue(CameraView view, Object value) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (this == WIDTH) {
            params.width = (Integer) value;
        } else {
            params.height = (Integer) value;
        }
        view.setLayoutParams(params);
    }
}
