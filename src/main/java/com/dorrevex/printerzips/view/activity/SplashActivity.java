/*
 * Shows a full-screen animated splash image, then after five seconds routes the user to the next
 * screen from stored boolean preferences and network state. Control runs from
 * handleNavigationToScreen through handleAnonymous or handleNavigation into checkForNavigate,
 * which opens MainActivity or QuickTipsViewPagerActivity or defers to navigateToMainScreen, where
 * a session flag picks AgreeActivity or MainActivity. Every branch that opens a screen also calls
 * finish() on the splash. onDestroy removes the pending delayed routing.
 */
package com.dorrevex.printerzips.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.async.SplashAsyncTask;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.manager.InternetManager;
import com.dorrevex.printerzips.controller.util.AppConstant;
import com.dorrevex.printerzips.controller.util.NetworkUtils;

public class SplashActivity extends Activity implements SplashAsyncTask.SplashAsyncTaskListener {

    private static final String TAG = "SplashActivity";
    private Boolean isFirstAttempt;
    private Boolean isFirstLoginAttempt;
    private Boolean isFirstIllDoitLater;
    private ImageView splashImage;
    private Handler handler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_splash);

             /* initialize module */
             initialize();
            // asGif decodes the drawable as an animated GIF; DiskCacheStrategy.SOURCE caches the
            // undecoded source data rather than transformed results.
            Glide.with(getBaseContext()).load(R.drawable.splash_img).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(splashImage);

            // The Handler is created on the main thread here, so the delayed runnable also runs
            // there, 5000 ms later.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A fixed value is stored in the shared AppConstant field just before routing
                    // starts.
                    AppConstant.strActivity = "china";
                    handleNavigationToScreen();
                }
            }, 5000);

        } catch (Exception e) {
            // A failure in any earlier step is only logged; if it happens before postDelayed, the
            // delayed routing is never scheduled.
            Log.d("ERROR : ", e.getMessage());
        }
    }

    private void handleNavigationToScreen() {
        // Routing goes on only when this stored flag is true; otherwise the agreement screen opens
        // and the splash closes.
        if (SharePreference.getBoolean(getBaseContext(), "IS_CHINIES_AGREE_TERM_CONDITION_NOT_CLICK")) {
            // Online users flagged as offline guests go through handleAnonymous, other online
            // users go straight to checkForNavigate, and offline users get the first-run checks in
            // handleNavigation.
            if (NetworkUtils.isInternetAvailable(SplashActivity.this)) {
                if (SharePreference.getBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE")) {
                    handleAnonymous();
                } else {
                    navigateToQuickTour();
                }
            } else {
                handleNavigation();
            }
        } else {
            startActivity(new Intent(this, AgreeActivity.class));
            finish();
        }
    }

    private void handleAnonymous() {
        // A second network check, through InternetManager, decides between resetting the guest
        // flags and the offline path.
        if (InternetManager.isNetworkAvailable()) {
            try {
                handleNavigation();
                // These writes run after handleNavigation has already started the next screen,
                // because finish() does not stop this method; any exception here is swallowed.
                SharePreference.putBoolean(getBaseContext(), "USER_ELEVATE", false);
                SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", false);
                SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
            } catch (Exception e) {

            }
        } else {
            handleOffline();
        }
    }

    private void handleOffline() {
        // Marks the user as an offline guest, so the next launch with a connection goes through
        // handleAnonymous.
        SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", true);
        SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
        // verify whether all onboarding screen completed or not
        handleNavigation();
    }

    private void handleError() {
        // The offline path starts activities, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleOffline();
            }
        });
    }

    private void handleNavigation() {
        isFirstAttempt = SharePreference.getBoolean(this, "KEY_FIRST_TIME");
        isFirstLoginAttempt = SharePreference.getBoolean(this, "KEY_IS_LOGIN_FIRSTTIME");
        isFirstIllDoitLater = SharePreference.getBoolean(this, "KEY_IS_LOGIN_NEXTTIME");
        Log.d(TAG, "isFirstAttempt=" + isFirstAttempt);
        Log.d(TAG, "" + isFirstLoginAttempt);
        Log.d(TAG, "" + isFirstIllDoitLater);
        // Both branches end in checkForNavigate, since navigateToQuickTour only delegates to it.
        if (!isFirstAttempt && !isFirstLoginAttempt && !isFirstIllDoitLater) {
            navigateToQuickTour();
        } else {
            checkForNavigate();
        }
    }

    private void checkForNavigate() {
        // A true flag sends the user straight to MainActivity; otherwise a completed onboarding
        // leads to navigateToMainScreen and an unfinished one to the quick tips pager with
        // KEY_FROM set to true.
        if (SharePreference.getBoolean(getApplicationContext(), "IS_AGREE_TERM_CONDITION_NOT_CLICK")) {
            Intent main = new Intent(this, MainActivity.class);
            // With CLEAR_TOP, an existing MainActivity in the task has the activities above it
            // cleared rather than a second copy stacked on top.
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(main);
            overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
            finish();
        } else {
            if (SharePreference.getBoolean(getApplicationContext(), "IS_ONBOARDING_COMPLETED"))
                navigateToMainScreen();
            else {
                Intent main = new Intent(this, QuickTipsViewPagerActivity.class);
                main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                main.putExtra("KEY_FROM", true);
                startActivity(main);
                overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the 5 seconds are up cancels the routing, so no screen opens afterwards.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /* Initialize view */
    private void initialize() {
        // Must run after setContentView, because findViewById only searches the inflated layout.
        splashImage = (ImageView) findViewById(R.id.splashImage);
    }

    @Override
    public void onSuccess() {
        // On the first call KEY_FIRST_TIME is false, so the user is routed and the flag is set to
        // true; later calls go to navigateToMainScreen.
        isFirstAttempt = SharePreference.getBoolean(this, "KEY_FIRST_TIME");
        if (!isFirstAttempt) {
            navigateToQuickTour();
            SharePreference.putBoolean(getApplication(), "KEY_FIRST_TIME", true);
        } else {
            navigateToMainScreen();
        }
    }

    private void navigateToQuickTour() {
        checkForNavigate();
    }

    private void navigateToMainScreen() {
        // An expired session leads to AgreeActivity with KEY_FROM set to true; otherwise
        // MainActivity opens with the silentLogin extra.
        if (SharePreference.getBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED")) {
            goToSignUpOPtionScreen();
        } else {
            navigateToMainActivity();
        }
    }

    private void navigateToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both the extra's key and its value are the string "silentLogin".
        intent.putExtra("silentLogin", "silentLogin");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
        finish();
    }

    private void goToSignUpOPtionScreen() {
        Intent intent = new Intent(this, AgreeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_FROM", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
