/*
 * Shows the consent screen: a checkbox-style radio button whose label holds two links, plus two
 * text labels with one link each, all opening the terms or privacy pages. Agreeing needs the radio
 * button to be checked, and then goes straight to the quick tips pager. Disagreeing asks again in
 * a dialog, and accepting there continues as an anonymous user. That anonymous path writes
 * onboarding and guest flags to SharePreference, then opens the same pager and finishes this
 * activity. The disagree path instead opens a separate page. The isRadioChecked field mirrors the
 * radio button so a second tap can clear it.
 */
package com.dorrevex.printerzips.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.util.NetworkUtils;
import com.dorrevex.printerzips.controller.util.ProgressDialogManager;

public class AgreeActivity extends AppCompatActivity {

    private Button btnAgree;
    private Button btnDisAgree;
    private TextView lblText;
    private TextView lblTextPrivate;
    private RadioButton radioButton;
    private boolean isAnonymousUser = false;
    private RadioGroup radioGrb;
    private boolean isRadioChecked = false;

    /**
     * Runs init first because every later step writes into the views it looks up. The two span
     * builders run last, so their text replaces whatever the layout gave those labels.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree);
        init();
        setSpannableText();
        initActions();
        createMySpanAgree();
        createMySpan();
    }
  /**
   * Builds the terms label from a formatted string resource, using "#" marks to find the link
   * range. Take "ab#cd#ef": the first "#" is at 2 and the second at 5, so end is 4. After both
   * marks are removed the text is "abcdef", and the span [2,4) covers exactly "cd". The first
   * removal shifts the link left by one, and the second mark sits past the link, which is why one
   * is subtracted.
   */
  private void createMySpanAgree() {
        // The link text is marked by two "#" placeholders, which are stripped before display
        String text = getResources().getString(R.string.ch_agreee_content, "#", "#");
        final int startPosition = text.toString().indexOf("#");
        final int endPosition = text.toString().indexOf( "#", startPosition + 1) - 1;
        text = text.replaceAll("#", "");
        SpannableString ss = new SpannableString(text);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(AgreeActivity.this, TermsAndConditionsActivity.class);
                startActivity(i);
            }
        };

        // Without LinkMovementMethod on the label, the span is drawn but taps never reach its
        // onClick.
        ss.setSpan(clickableSpan, startPosition, endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        lblText.setMovementMethod(LinkMovementMethod.getInstance());
        lblText.setText(ss);
    }

    /**
     * Same "#" mark scheme as createMySpanAgree, applied to the privacy string and opening
     * PrivacyPolicyActivity.
     */
    private void createMySpan() {
        String text = getResources().getString(R.string.ch_private_content, "#", "#");
        final int startPosition = text.toString().indexOf("#");
        final int endPosition = text.toString().indexOf( "#", startPosition + 1) - 1;
        text = text.replaceAll("#", "");
        SpannableString ss = new SpannableString(text);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(AgreeActivity.this, PrivacyPolicyActivity.class);
                startActivity(i);
            }
        };

        ss.setSpan(clickableSpan, startPosition, endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        lblTextPrivate.setMovementMethod(LinkMovementMethod.getInstance());
        lblTextPrivate.setText(ss);
    }

    /**
     * The span offsets below are character indices into this exact literal, so any edit to the
     * text must move them too.
     */
    private void setSpannableText() {
        SpannableString spannableString = new SpannableString("請接受 用戶協議 和 隱私政策");
        ClickableSpan termsCondition = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AgreeActivity.this, TermsAndConditionsActivity.class);
                startActivity(i);

            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Drops the default link underline and draws both links in plain blue.
                ds.setUnderlineText(false);
                ds.setColor(Color.BLUE);
            }
        };
        ClickableSpan privacyCondition = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(AgreeActivity.this, PrivacyPolicyActivity.class);
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.BLUE);
            }
        };

        // Indices 4 to 8 cover the four characters after the first space. The second span ends at
        // 15, the length of the literal.
        spannableString.setSpan(termsCondition, 4, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyCondition, 10, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        radioButton.setText(spannableString);
        radioButton.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps the whole radio label from flashing when a link inside it
        // is tapped.
        radioButton.setHighlightColor(Color.TRANSPARENT);
    }

    private void init() {
        radioButton = findViewById(R.id.radioButton);
        lblText = findViewById(R.id.lblText);
        lblTextPrivate = findViewById(R.id.lblTextSecond);
        btnAgree = findViewById(R.id.btnAgree);
        btnDisAgree = findViewById(R.id.btnDisAgree);
        lblText.setMovementMethod(LinkMovementMethod.getInstance());
        lblText.setLinkTextColor(Color.BLUE);
    }

    private void initActions() {
        // Only the checked state counts here, so the user must tick the radio button before this
        // button proceeds. It saves the consent flag and skips every flag write that
        // navigateToQuickTour makes.
        btnAgree.setOnClickListener(v -> {
            if (radioButton.isChecked()) {
                SharePreference.putBoolean(getBaseContext(), "IS_CHINIES_AGREE_TERM_CONDITION_NOT_CLICK", true);
                goToSignUpOPtionScreen();
            } else {
                Toast.makeText(this, "請查看用戶協議和隱私政策", Toast.LENGTH_SHORT).show();
            }
        });

        // The dialog cannot be cancelled, so the user must pick one of its two buttons. The
        // positive button saves the same consent flag as agreeing, then continues anonymously. The
        // negative button leaves this activity open underneath the page it starts.
        btnDisAgree.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getString(R.string.ch_service_not_provide))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ch_accept), (dialog, which) -> {
                    SharePreference.putBoolean(getBaseContext(), "IS_CHINIES_AGREE_TERM_CONDITION_NOT_CLICK", true);
                    handleAnonymous();
                })
                .setNegativeButton(getString(R.string.ch_decline), (dialog, which) -> {
                    dialog.dismiss();
                    startActivity(new Intent(AgreeActivity.this, PrivacyPolicyDisagreeActivity.class));
                })
                .show());

        // Lets the radio button be unchecked again by a second tap
        radioButton.setOnClickListener(v -> {
            // A RadioButton tap can only check it, never clear it, so this flag records the last
            // state set here and flips it.
            if (isRadioChecked) {
                radioButton.setChecked(false);
                isRadioChecked = false;
            } else {
                radioButton.setChecked(true);
                isRadioChecked = true;
            }
        });
    }

    /**
     * Online and offline users both proceed anonymously to the tour.
     */
    private void handleAnonymous() {
        // Both branches end in navigateToQuickTour(true). They differ only in whether
        // IS_GUEST_USER_OFFLINE is saved as false (online) or true (offline).
        SharePreference.putBoolean(getBaseContext(), "IS_CLICK_ON_ILLDOITLATER", true);
        if (NetworkUtils.isInternetAvailable(this)) {
            handleCopilotAnonomysousUser();
        } else {
            isAnonymousUser = true;
            navigateToQuickTour(isAnonymousUser);
            // These writes still run after navigateToQuickTour has called finish, because finish
            // does not end the current method.
            SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", true);
            SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
        }
    }

    /**
     * Sets the online guest flags before navigating. It also clears USER_ELEVATE, which the
     * offline branch leaves untouched.
     */
    private void handleCopilotAnonomysousUser() {
        ProgressDialogManager.dismiss();
        SharePreference.putBoolean(getBaseContext(), "USER_ELEVATE", false);
        SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", false);
        SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
        isAnonymousUser = true;
        handleFetchCopilotUser();
    }
    private void handleFetchCopilotUser() {
        navigateToQuickTour(isAnonymousUser);
    }

    private void handleError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogManager.dismiss();
                isAnonymousUser = true;
                navigateToQuickTour(isAnonymousUser);
                SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", true);
                SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
            }
        });
    }

    /**
     * Saves the anonymous flag under KEY_JOIN_ZIP. When it is true, it also sets both "do it
     * later" keys before the shared navigation step.
     */
    private void navigateToQuickTour(boolean isAnonymousUser) {
        SharePreference.putBoolean(getApplication(), "KEY_JOIN_ZIP", isAnonymousUser);
        SharePreference.putBoolean(getApplication(), "KEY_FIRST_TIME", true);
        if (isAnonymousUser) {
            SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_FIRSTTIME", true);
            SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_NEXTTIME", true);
        }
        navigateToQuickTour();
    }

    private void navigateToQuickTour() {
        NetworkUtils.isInternetAvailable(this);
        // Marks the terms as accepted and onboarding as started but not completed.
        SharePreference.putBoolean(getBaseContext(), "IS_AGREE_TERM_CONDITION_NOT_CLICK", false);
        SharePreference.putBoolean(getBaseContext(), "TERMS_CONDITION", true);
        SharePreference.putBoolean(getBaseContext(), "IS_ONBOARDING_STARTED", true);
        SharePreference.putBoolean(getBaseContext(), "IS_ONBOARDING_COMPLETED", false);
        Intent intent = new Intent(AgreeActivity.this, QuickTipsViewPagerActivity.class);
        // NEW_TASK with CLEAR_TOP, plus the finish call below, keeps this screen from being
        // reached again with Back.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_FROM", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
        finish();
    }

    /**
     * Starts the same screen with the same flags and extra as navigateToQuickTour, but writes no
     * SharePreference keys.
     */
    private void goToSignUpOPtionScreen() {
        Intent intent = new Intent(AgreeActivity.this, QuickTipsViewPagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_FROM", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
        finish();
    }
}
