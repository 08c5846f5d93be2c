package com.dorrevex.printerzips.controller.async;

/**
 * The splash screen's start-up step. Its listener hears when the step is done.
 */
public class SplashAsyncTask {

    public interface SplashAsyncTaskListener {
        void onSuccess();
    }
}
