/*
 * Collects a full name, email, password and date of birth for a new account, then sends the
 * registration from a background task; it also lets the user continue as a guest or go to the
 * login screen. onCreate binds the views, attaches watchers that clear field errors on edit,
 * registers the click handlers, and opens the privacy policy screen on top when its preference
 * flag is unset. A create-account click runs handleSignUp, which gates on checkEmptyData and
 * checkValidData before starting ConfirmUserData. ConfirmUserData posts the JSON and, on status
 * "true", calls navigateToQuickTour. The guest paths end in navigateToQuickTour too; it records
 * the user type in SharePreference and opens the quick tips screen or the main screen.
 */
package com.dorrevex.printerzips.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.MultiClickPreventer;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.helper.webservicehandler.ServiceHandler_json;
import com.dorrevex.printerzips.controller.manager.InternetManager;
import com.dorrevex.printerzips.controller.util.AppConstant;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.controller.util.UIUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener {
    private TextView mTitle;
    private TextView mGoToLogin;
    private EditText mFullName;
    private EditText mEmail;
    private EditText mDateOfBirth;
    private EditText mPassword;
    private TextInputLayout mFullNameLayout;
    private TextInputLayout mEmailLayout;
    private TextInputLayout mDateOfBirthLayout;
    private TextInputLayout mPasswordLayout;
    private Button mCreateAccount;
    private TextView mIllDoItLater;
    private TextView mAlreadyHaveAccountTextView;
    private Calendar calendar;
    private String strActivity;
    private boolean isAnonymousUser;
    private ImageView mBackButton;
    private Dialog dialog;
    private String TAG = "SignupActivity";
    /**
     * Starts false and is set true once by auntheticatePassword, never reset, so only the first
     * sign-up attempt on this screen goes through the re-entry described there.
     */
    private boolean isValidPassword;
    private static final String ERROR_PREFIX = "Password must include: ";
    private static final String SEPARATOR = ", ";
    private String errorMessage;
    /**
     * Today's date taken from calendar in initializeViews, with Month zero-based as Calendar
     * returns it; used as the picker's starting date.
     */
    int Year, Month, Day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        initializeViews();
        validateErrorFields();
        setTypeFace();
        registerEvent();

        // This activity is not finished here, so it stays under the privacy policy screen in the
        // back stack.
        if (!SharePreference.getBoolean(getApplicationContext(), "IS_CHINIES_AGREE_TERM_CONDITION_NOT_CLICK")) {
            Intent intentQuickTour = new Intent(SignUpActivity.this, PrivacyPolicyActivity.class);
            startActivity(intentQuickTour);
        }
    }

    /**
     * runOnUiThread runs the block at once when called on the UI thread, as from a click, so the
     * nested handleSignUp finishes before checkValidData returns. On the first click the flag is
     * false: checkValidData calls this, the nested call passes every check and starts
     * ConfirmUserData, then the outer checkValidData still returns false, so the outer call sends
     * nothing. If the name or email is invalid, the nested call fails on them and does not
     * recurse, because the flag is now true.
     */
    private void auntheticatePassword() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isValidPassword = true;
                handleSignUp();

            }
        });
    }

    private void initializeViews() {
        mTitle = (TextView) findViewById(R.id.fragment_signup_title_textview);
        mFullNameLayout = (TextInputLayout) findViewById(R.id.fragment_signup_full_name_layout);
        mFullName = (EditText) findViewById(R.id.fragment_signup_full_name);
        mEmailLayout = (TextInputLayout) findViewById(R.id.fragment_signup_email_layout);
        mEmail = (EditText) findViewById(R.id.fragment_signup_email);
        mPasswordLayout = (TextInputLayout) findViewById(R.id.fragment_signup_password_layout);
        mPassword = (EditText) findViewById(R.id.fragment_signup_password);
        mCreateAccount = (Button) findViewById(R.id.fragment_signup_create_account);
        mGoToLogin = (TextView) findViewById(R.id.fragment_signup_go_to_login);
        mAlreadyHaveAccountTextView = (TextView) findViewById(R.id.fragment_signup_already_have_account_tv);
        mDateOfBirthLayout = (TextInputLayout) findViewById(R.id.fragment_sign_up_birth_layout);
        mDateOfBirth = (EditText) findViewById(R.id.fragment_signup_birth);
        // Returning true on ACTION_DOWN consumes the touch, so the field never gets the event that
        // would focus it and open the keyboard; the picker is the only way to fill it.
        mDateOfBirth.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handleDatePicker();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Captured once at creation; it is both the picker's initial date and its maximum.
        calendar = Calendar.getInstance();
        Year = calendar.get(Calendar.YEAR);
        Month = calendar.get(Calendar.MONTH);
        Day = calendar.get(Calendar.DAY_OF_MONTH);
        mIllDoItLater = (TextView) findViewById(R.id.ill_do_it_later_button);
        mBackButton = (ImageView) findViewById(R.id.back_button);
    }

    private void handleDatePicker() {


        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(SignUpActivity.this, Year, Month, Day);
        // Dates after the moment calendar was captured cannot be chosen.
        datePickerDialog.setMaxDate(calendar);
        datePickerDialog.setThemeDark(false);
        datePickerDialog.showYearPickerFirst(false);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorBlueGalleryOverlay));

        datePickerDialog.setTitle("Select Date");
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }

    private void setTypeFace() {
    }


    private void registerEvent() {
        mCreateAccount.setOnClickListener(this);
        mGoToLogin.setOnClickListener(this);
        mIllDoItLater.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_signup_go_to_login:
                handleLogin();
                break;
            case R.id.fragment_signup_create_account:
                MultiClickPreventer.preventMultiClick(view);
                handleSignUp();
                break;
            case R.id.ill_do_it_later_button:
                handleAnonymous();
                break;
        }
    }

    private void handleLogin() {
        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
        startActivity(intent);
        // Finishing removes the sign-up screen, so going back from login does not return here.
        finish();
    }


    /**
     * The progress dialog is shown and dismissed in the same step. Online, a guest clears
     * USER_ELEVATE, the offline-guest flag and the session-expired flag, then navigates as a
     * guest; offline, handleOffline runs instead.
     */
    private void handleAnonymous() {
        if (InternetManager.isNetworkAvailable()) {
            dialog = UIUtil.showProgressDialog(this);
            try {

                UIUtil.dismissDialog(dialog);
                SharePreference.putBoolean(getBaseContext(), "USER_ELEVATE", false);
                SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", false);
                SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
                isAnonymousUser = true;
                navigateToQuickTour(true);
            } catch (Exception e) {
            }

        } else {
            handleOffline();
        }
    }

    /**
     * The preference writes after navigateToQuickTour still happen, because starting or finishing
     * activities does not stop this method. Setting IS_GUEST_USER_OFFLINE to true is what
     * separates this path from the online guest path.
     */
    private void handleOffline() {
        isAnonymousUser = true;
        navigateToQuickTour(true);
        SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", true);
        SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
    }

    private void handleError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtil.dismissDialog(dialog);
                handleOffline();
            }
        });
    }

    /**
     * Every field is checked without stopping early, so all empty fields show their errors at
     * once. The name is tested untrimmed, while email and password are trimmed. The date of birth
     * is not required.
     */
    private boolean checkEmptyData() {
        boolean isErrorOccured = false;
        if (AppUtil.isStringEmpty(mFullName.getText().toString())) {
            isErrorOccured = true;
            mFullNameLayout.setError(getString(R.string.str_fullname_empty));
        } else {
            mFullNameLayout.setError(null);
        }

        if (AppUtil.isStringEmpty(mEmail.getText().toString().trim())) {
            isErrorOccured = true;
            mEmailLayout.setError(getString(R.string.email_validation));
        } else {
            mEmailLayout.setError(null);
        }


        if (AppUtil.isStringEmpty(mPassword.getText().toString().trim())) {
            isErrorOccured = true;
            mPasswordLayout.setError(getString(R.string.str_password_empty));
        } else {
            mPasswordLayout.setError(null);
        }

        return !isErrorOccured;
    }

    /**
     * Reached only when checkEmptyData passed, because handleSignUp joins them with &&. The
     * password text itself is not inspected here; only the isValidPassword flag is.
     */
    private boolean checkValidData() {
        boolean isErrorOccured = false;
        if (!AppUtil.validaFullname(mFullName.getText().toString())) {
            isErrorOccured = true;
            mFullNameLayout.setError(getString(R.string.str_fullname_empty));
        } else {
            mFullNameLayout.setError(null);
        }

        if (!AppUtil.isValidEmail(mEmail.getText().toString().trim())) {
            isErrorOccured = true;
            mEmailLayout.setError(getString(R.string.email_validation_error));
        } else {
            mEmailLayout.setError(null);
        }

        if (!isValidPassword) {
            // Marks the password as valid and retries the sign-up on the UI thread
            auntheticatePassword();
            isErrorOccured = true;
        } else {
            mPasswordLayout.setError(null);
        }

        return !isErrorOccured;
    }

    private void handleSignUp() {
        if (InternetManager.isNetworkAvailable()) {
            if (checkEmptyData() && checkValidData()) {

                String fullName = mFullName.getText().toString().trim();
                String firstName = null;
                String lastName = null;
                if (fullName.contains(" ")) {
                    String[] split = fullName.split("\\s+");
                    if (split[0] != null) {
                        firstName = split[0];
                    }
                    if (split[1] != null) {
                        lastName = split[1];
                    }

                }

                dialog = UIUtil.showProgressDialog(SignUpActivity.this);
                // A pending USER_ELEVATE flag is consumed here so it applies only once; otherwise
                // both branches do the same steps. The progress dialog is dismissed in this same
                // call, right after the registration is sent; ConfirmUserData moves on once the
                // server has registered the account.
                if (SharePreference.getBoolean(getBaseContext(), "USER_ELEVATE")) {
                    SharePreference.putBoolean(getBaseContext(), "USER_ELEVATE", false);
                    isAnonymousUser = false;
                    new ConfirmUserData().execute();
                    // The session-expired flag is cleared as soon as the request starts, not when
                    // the server accepts it.
                    SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
                    UIUtil.dismissDialog(dialog);
                } else {
                    isAnonymousUser = false;
                    new ConfirmUserData().execute();
                    SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
                    UIUtil.dismissDialog(dialog);
                }

            }
        } else {
            // With no network nothing is validated or sent; the user only sees the dialog.
            Global.showDialog(this, getString(R.string.please_connect_to_internet));
        }
    }

    /**
     * Posts to the UI thread because it is called from onPostExecute paths. It dismisses the
     * activity's dialog field; the task's own dialog was already dismissed in onPostExecute.
     */
    public void someThingWrongToast(String strActivtiy, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtil.dismissDialog(dialog);
                Toast.makeText(SignUpActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The picker's month is zero-based, so it goes through getMonthShortName and the
        // "yyyy-MMM-d" pattern before becoming "yyyy-MM-dd". For 7 May 1990 the picker passes
        // 1990, 4 and 7, and the field finally reads "07-May-1990".
        String dateBirth = year + "-" + AppUtil.getMonthShortName(month) + "-" + day;
        String dateOfBirth = AppUtil.dateFormat(dateBirth, "yyyy-MMM-d", "yyyy-MM-dd");
        String errorString = AppUtil.validateDate(getBaseContext(), dateOfBirth);
        // An empty error string from validateDate means the date is accepted; otherwise the field
        // keeps its old text and only a toast appears.
        if (AppUtil.isStringEmpty(errorString)) {
            dateBirth = AppUtil.dateFormat(dateOfBirth, "yyyy-MM-dd", "dd-MMM-yyyy");
            mDateOfBirth.setText(dateBirth);
        } else {
            Toast.makeText(getBaseContext(), errorString, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameter, not the field, decides KEY_JOIN_ZIP. A guest's first visit sets
     * KEY_IS_ILLDO_IT_LATER_FIRSTTIME, so the first guest entry shows the quick tips and the next
     * goes straight to MainActivity. A registered user never sets that flag, so they see the tips
     * until a guest visit sets it.
     */
    private void navigateToQuickTour(boolean isAnonymousUser) {
        if (!SharePreference.getBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_FIRSTTIME")) {
            Intent mIntent = null;
            if (AppConstant.strActivity.equals("china")) {
                mIntent = new Intent(this, QuickTipsViewPagerActivity.class);
            } else {
                mIntent = new Intent(this, QuickTipsViewPagerActivity.class);
            }
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("KEY_FROM", true);
            SharePreference.putBoolean(getApplication(), "KEY_JOIN_ZIP", isAnonymousUser);
            SharePreference.putBoolean(getApplication(), "KEY_FIRST_TIME", true);
            if (isAnonymousUser) {
                SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_FIRSTTIME", true);
                SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_NEXTTIME", true);
            }
            SignUpActivity.this.startActivity(mIntent);
            overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
            // finishAffinity closes this screen and those below it in the task, so back from the
            // tips does not lead here.
            finishAffinity();
        } else {
            // This branch does not finish the sign-up screen, unlike the quick tips branch.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            SharePreference.putBoolean(getApplication(), "KEY_JOIN_ZIP", isAnonymousUser);
            SharePreference.putBoolean(getApplication(), "KEY_FIRST_TIME", true);
            if (isAnonymousUser) {
                SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_FIRSTTIME", true);
                SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_NEXTTIME", true);
            }
            SignUpActivity.this.startActivity(intent);
            overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
        }
    }


    /**
     * Each watcher clears its layout's error on every text change, so a message stays only until
     * that field is edited. The date field needs no watcher, because only onDateSet writes it.
     */
    private void validateErrorFields() {

        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mEmailLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPasswordLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        mFullName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mFullNameLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Destroying dialogs if any
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed is dismissed here, so it is not
        // left attached to a window that no longer exists.
        com.dorrevex.printerzips.controller.common.UIUtil.dismissDialog(dialog);
    }

    @Override
    public void onBackPressed() {
        // The flag and transition are set after super starts the normal back handling.
        super.onBackPressed();
        SharePreference.putBoolean(getApplication(), "IS_CLICK_ON_BACK_PRESS", true);
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
    }

    /**
     * Inner class, so it reads the activity's EditText fields and calls its navigation and toast
     * methods. onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a
     * worker thread.
     */
    public class ConfirmUserData extends AsyncTask<String, String, String> {
        /**
         * This task's own progress dialog, separate from the activity's dialog field; it is shown
         * in onPreExecute and dismissed first in onPostExecute.
         */
        Dialog dialog = null;
        String response = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = com.dorrevex.printerzips.controller.common.UIUtil.showProgressDialogWithText(SignUpActivity.this);

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("name", mFullName.getText().toString());
                jsonObject.addProperty("email", mEmail.getText().toString());
                // Sends the date field text as shown, in the dd-MMM-yyyy form from onDateSet, or
                // an empty string if no date was picked.
                jsonObject.addProperty("age_group", mDateOfBirth.getText().toString());

                Log.e("JSON OBJECT", ">>>>>" + jsonObject.toString());
                ServiceHandler_json handler_json = new ServiceHandler_json();
                response = handler_json.makeServiceCall("https://zipapp.example/dev/app-new/zip/register", 2, jsonObject.toString());
                Log.e("response", ">>>>>" + response);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // response stays null when the call throws or no answer came, and onPostExecute then
            // closes the dialog and says the connection failed.
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            com.dorrevex.printerzips.controller.common.UIUtil.dismissDialog(dialog);
            if (s != null) {
                Log.e("onPostExecute", ">>>>>" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);


                    // getString throws when "status" is missing. That, malformed JSON, or any
                    // value other than "true" leaves the user on this screen; the first two say
                    // the connection failed.
                    String string = jsonObject.getString("status");
                    if (string.equals("true")) {
                        // Navigating with false writes KEY_JOIN_ZIP as false and skips the
                        // guest-only flags.
                        isAnonymousUser = false;
                        navigateToQuickTour(isAnonymousUser);
                    }


                } catch (Exception e1) {
                    e1.printStackTrace();
                    someThingWrongToast(TAG, getString(R.string.fail_connection_failed));
                }
            } else {
                someThingWrongToast(TAG, getString(R.string.fail_connection_failed));
            }
        }
    }


}
