/*
 * Shows the bundled terms page in a WebView with an agree button and a close icon, and records
 * agreement state in shared preferences. Opening the screen sets IS_AGREE_TERM_CONDITION_NOT_CLICK
 * to true. Agreeing sets the onboarding flags, opens the quick tips pager, then clears that flag.
 * Closing only finishes, which leaves the flag true; SplashActivity.checkForNavigate reads this
 * flag to choose the next screen.
 */
package com.dorrevex.printerzips.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.SharePreference;

/**
 * activity lets copilot to show continue and agree to terms and conditions
 */
public class TermsAndConditionsActivity extends AppCompatActivity implements View.OnClickListener {

    private Button termsConditonButton;
    private WebView webView;
    private ImageView close_imageview;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_and_conditions_layout);
        // Written before the user does anything, so leaving through the close icon keeps it true.
        SharePreference.putBoolean(getBaseContext(), "IS_AGREE_TERM_CONDITION_NOT_CLICK", true);

        init();
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl("file:///android_asset/terms_and_conditions.html");
    }

    private void init() {
        termsConditonButton = (Button) findViewById(R.id.termsConditonButton);
        webView = (WebView) findViewById(R.id.webView1);
        termsConditonButton.setOnClickListener(this);
        close_imageview = (ImageView) findViewById(R.id.close_imageview);
        close_imageview.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.setting_title);
        titleText.setText(getString(R.string.user_agreement));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.termsConditonButton:
                handleTermsandCondition();
                break;
            case R.id.close_imageview:
                finish();
                overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
                break;
        }
    }

    private void handleTermsandCondition() {
        try {
            handleCopilotTermsCondition();
            // Runs only if the onboarding setup above did not throw, after the next screen has
            // already been started.
            SharePreference.putBoolean(getBaseContext(), "IS_AGREE_TERM_CONDITION_NOT_CLICK", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* terms and conditions */
    private void handleCopilotTermsCondition() {
        // Onboarding is marked started but not completed, so a later splash launch without this
        // flag routes to the quick tips pager.
        SharePreference.putBoolean(getBaseContext(), "TERMS_CONDITION", true);
        SharePreference.putBoolean(getBaseContext(), "IS_ONBOARDING_STARTED", true);
        SharePreference.putBoolean(getBaseContext(), "IS_ONBOARDING_COMPLETED", false);
        Intent main = new Intent(this, QuickTipsViewPagerActivity.class);
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        main.putExtra("KEY_FROM", true);
        startActivity(main);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
        finish();
    }
}
