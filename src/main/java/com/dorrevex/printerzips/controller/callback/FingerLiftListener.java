/*
 * Callback interface with a single method taking a String argument.
 */
package com.dorrevex.printerzips.controller.callback;

public interface FingerLiftListener {
    public void onFingerLifter(String touch);
}
