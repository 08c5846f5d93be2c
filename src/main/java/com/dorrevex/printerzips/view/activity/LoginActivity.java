package com.dorrevex.printerzips.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.manager.InternetManager;
import com.dorrevex.printerzips.controller.util.AppConstant;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.controller.util.Global;

/**
 * Login screen. Validates the entered email and password and
 * then navigates to the quick tips or the main screen, depending
 * on whether this is the first login and whether onboarding is
 * completed. Also links to sign up and forgot password.
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEmail;
    private TextInputLayout mEmailLayout;
    private EditText mPassword;
    private TextInputLayout mPasswordLayout;
    private TextView dontHaveAccountTV;
    private TextView mForgotPassword;
    private Button mLogin;
    private TextView mGoToCreateAccount;
    private TextView title;
    private ImageView mBackButton;
    private ProgressBar activity_login_progress_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initializeViews();
        setTypeFace();
        registerEvent();
    }

    /**
     * Utils function
     * to find view
     */
    private void initializeViews() {
        title = findViewById(R.id.fragment_login_title);
        mEmail = findViewById(R.id.fragment_login_email);
        mPassword = findViewById(R.id.fragment_login_password);
        mEmailLayout = findViewById(R.id.fragment_login_email_layout);
        mPasswordLayout = findViewById(R.id.fragment_login_password_layout);
        mForgotPassword = findViewById(R.id.fragment_login_forgot_password);
        mLogin = findViewById(R.id.fragment_login_do_login);
        mGoToCreateAccount = findViewById(R.id.fragment_login_go_to_signup);
        dontHaveAccountTV = findViewById(R.id.fragment_login_dont_have_account);
        mBackButton = (ImageView) findViewById(R.id.back_button);
        activity_login_progress_bar = (ProgressBar) findViewById(R.id.activity_login_progress_bar);
    }

    private void setTypeFace() {
    }

    /**
     * Utils function
     */
    private void registerEvent() {
        mLogin.setOnClickListener(this);
        mGoToCreateAccount.setOnClickListener(this);
        mForgotPassword.setOnClickListener(this);
    }

    /**
     * click listener on view
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //Login button is clicked
            case R.id.fragment_login_do_login:
                try {
                    handleLogin();
                } catch (Exception e) {
                    Log.d("error", "" + e);
                }
                break;
            //Forgot password is clicked
            case R.id.fragment_login_forgot_password:
                handleForgetPassword();
                break;
            //Create New Account is clicked
            case R.id.fragment_login_go_to_signup:
                handleSignUp();
                break;
        }
    }


    /**
     * This function is use to start ForgetPasswordActivity
     */
    private void handleForgetPassword() {
        startActivity(new Intent(getBaseContext(), ForgetPasswordActivity.class));
    }

    /**
     * this function is use to navigate signup page
     */
    private void handleSignUp() {
        startActivity(new Intent(getBaseContext(), SignUpActivity.class));
        finish();
    }

    /**
     * This function is use to handle login
     * event. It checks that email and password
     * are filled in and that the email is valid,
     * showing errors on the input fields otherwise.
     */
    private void handleLogin() {
        mPassword.onEditorAction(EditorInfo.IME_ACTION_DONE);
        mEmail.onEditorAction(EditorInfo.IME_ACTION_DONE);
        if (InternetManager.isNetworkAvailable()) {
            if (checkEmptyData()) {
                if (checkValidData()) {
                    activity_login_progress_bar.setVisibility(View.VISIBLE);
                    activity_login_progress_bar.setVisibility(View.GONE);
                    //Navigate to quick Tour
                    navigateToQuickTour();

                    SharePreference.putBoolean(getBaseContext(), "USER_ELEVATE", false);
                    //Session Expired false
                    SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
                }
            }
        } else {
            Global.showDialog(LoginActivity.this, getString(R.string.please_connect_to_internet));
        }
    }

    /**
     * hides the progress bar and shows the error message on the UI thread.
     *
     * @param errorMessage message to show
     */
    private void showErrorMessage(final String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity_login_progress_bar.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * this function is use to check edit-text for empty
     *
     * @return true when no field is empty
     */
    private boolean checkEmptyData() {
        boolean isFieldEmpty = false;
        if (AppUtil.isStringEmpty(mEmail.getText().toString().trim())) {
            mEmailLayout.setError(getString(R.string.email_validation));
            isFieldEmpty = true;
        } else {
            mEmailLayout.setError(null);
        }
        if (AppUtil.isStringEmpty(mPassword.getText().toString().trim())) {
            mPasswordLayout.setError(getString(R.string.str_password_empty));
            isFieldEmpty = true;
        } else {
            mPasswordLayout.setError(null);
        }
        return !isFieldEmpty;
    }

    /**
     * this function is use to check e-mail is valid
     * or not
     *
     * @return true when the e-mail is valid
     */
    private boolean checkValidData() {
        boolean isFieldEmpty = false;
        if (!AppUtil.isValidEmail(mEmail.getText().toString().trim())) {
            mEmailLayout.setError(getString(R.string.email_validation_error));
            isFieldEmpty = true;
        } else {
            mEmailLayout.setError(null);
        }
        return !isFieldEmpty;
    }

    private void navigateToQuickTour() {
        if (!SharePreference.getBoolean(getApplication(), "KEY_IS_LOGIN_FIRSTTIME")) {
            if (SharePreference.getBoolean(getBaseContext(), "IS_ONBOARDING_COMPLETED")) {
                Intent myintent = new Intent(LoginActivity.this, MainActivity.class);
                myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                SharePreference.putBoolean(getApplication(), "KEY_JOIN_ZIP", false);
                SharePreference.putBoolean(getApplication(), "KEY_IS_LOGIN_NEXTTIME", true);
                startActivity(myintent);
                overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
                finish();
            } else {
                Intent myintent;
                if (AppConstant.strActivity.equals("china")) {
                    myintent = new Intent(LoginActivity.this, QuickTipsViewPagerActivity.class);
                } else {
                    myintent = new Intent(LoginActivity.this, QuickTipsViewPagerActivity.class);
                }
                myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                myintent.putExtra("KEY_FROM", true);
                SharePreference.putBoolean(getApplication(), "KEY_JOIN_ZIP", false);
                SharePreference.putBoolean(getApplication(), "KEY_IS_LOGIN_NEXTTIME", true);
                SharePreference.putBoolean(getApplication(), "KEY_FIRST_TIME", true);

                startActivity(myintent);
                overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
                finishAffinity();
            }
        } else {
            Intent myintent = new Intent(LoginActivity.this, MainActivity.class);
            myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            SharePreference.putBoolean(getApplication(), "KEY_JOIN_ZIP", false);
            SharePreference.putBoolean(getApplication(), "KEY_IS_LOGIN_NEXTTIME", true);
            startActivity(myintent);
            overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
            finishAffinity();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
