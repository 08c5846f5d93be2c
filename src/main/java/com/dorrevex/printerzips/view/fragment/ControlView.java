package com.dorrevex.printerzips.view.fragment;

/**
 * A control of the camera screen. Whoever shows one receives its changes through Callback and
 * decides whether the new value is applied.
 */
public class ControlView {

    public interface Callback {
        /**
         * @return true when the value was applied to the camera view.
         */
        boolean onValueChanged(Control control, Object value, String name);
    }
}
