/*
 * Runs a one-screen sign-up form whose clicks all route through onClick by view id. The date field
 * gets its text only from onDateSet, which validates the picked date through AppUtil before
 * showing it. Confirm checks the terms box and then the email, and stores the email in shared
 * preferences before the network check, so the email is kept even when the device is offline.
 * ConfirmUserData reads the three fields in doInBackground and posts them; a "true" status opens
 * the quick tour, finishes this screen and marks the first run as done.
 */
package com.dorrevex.printerzips.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.common.UIUtil;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.helper.webservicehandler.ServiceHandler_json;
import com.dorrevex.printerzips.controller.util.AppConstant;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.controller.util.NetworkUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Welcome screen that collects name, email and a birth date. Confirm only proceeds once the terms
 * box is ticked and the email is valid, then posts the data and, on a "true" status, opens the
 * quick tour and finishes.
 */
public class PolaroidWelcomeActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private TextView textViewWelcome, textViewCofirm, textViewZIP, textViewTermsAndConditions1,textViewRewardsAlert, textViewTermsAndConditions2;
    private TextView editTextAge;
    private EditText editTextEmailId, editTextName;
    private ImageView imageViewSpinnerDropDown;
    private LinearLayout linearLayoutConfirm;
    /**
     * Captured once in initializeViews; it is both the picker's starting date and its maximum
     * date, so nothing later than the moment the screen was built can be picked.
     */
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    /**
     * Copies of calendar taken in initializeViews and never updated, so the picker opens on the
     * creation date every time, not on the last date picked; Month is zero-based as Calendar
     * returns it.
     */
    int Year, Month, Day;
    private CheckBox checkBoxTermsAndConditions;
    boolean isCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_to_polaroid);
        // Must run first: setTypeFace, registerEvent and setRewardAlertText all dereference the
        // view fields it fills.
        initializeViews();
        setTypeFace();
        registerEvent();
        setRewardAlertText();
    }

    private void setRewardAlertText() {
        // The two strings are joined with no separator, so any space between them has to come from
        // the resources themselves.
        String strNote = getString(R.string.str_note) + getString(R.string.enter_birthday_for_rewards);
        textViewRewardsAlert.setText(strNote);
    }

    private void registerEvent() {
        linearLayoutConfirm.setOnClickListener(this);
        textViewTermsAndConditions2.setOnClickListener(this);
        imageViewSpinnerDropDown.setOnClickListener(this);
        editTextAge.setOnClickListener(this);
    }

    private void setTypeFace() {
        // A missing font asset makes createFromAsset throw; the catch only logs it, and the views
        // keep their default fonts.
        try {
            Typeface boldTypeFace = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
            Typeface regularTypeFace = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");

            textViewWelcome.setTypeface(boldTypeFace);
            textViewZIP.setTypeface(boldTypeFace);
            textViewCofirm.setTypeface(boldTypeFace);
            textViewTermsAndConditions1.setTypeface(regularTypeFace);
            textViewTermsAndConditions2.setTypeface(regularTypeFace);
            textViewRewardsAlert.setTypeface(regularTypeFace);
            editTextEmailId.setTypeface(regularTypeFace);
            editTextName.setTypeface(regularTypeFace);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initializeViews() {
        textViewCofirm = (TextView) findViewById(R.id.textViewConfirm);
        textViewWelcome = (TextView) findViewById(R.id.textViewWelcome);
        textViewZIP = (TextView) findViewById(R.id.textViewZIP);
        textViewTermsAndConditions1 = (TextView) findViewById(R.id.textViewTermsAndConditions1);
        textViewTermsAndConditions2 = (TextView) findViewById(R.id.textViewTermsAndConditions2);
        textViewRewardsAlert=(TextView)findViewById(R.id.textViewRewardsAlert);
        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextEmailId = (EditText) findViewById(R.id.editTextEmailId);
        // Cast to TextView, not EditText; the code in this class changes its text only in
        // onDateSet.
        editTextAge=(TextView)findViewById(R.id.editTextAge);
        checkBoxTermsAndConditions = (CheckBox) findViewById(R.id.checkBoxTermsAndConditions);
        linearLayoutConfirm = (LinearLayout) findViewById(R.id.linearLayoutConfirm);
        imageViewSpinnerDropDown=(ImageView) findViewById(R.id.imageViewSpinnerDropDown);
        calendar = Calendar.getInstance();
        Year = calendar.get(Calendar.YEAR);
        Month = calendar.get(Calendar.MONTH);
        Day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onClick(View view) {
        // Views with any other id fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.textViewTermsAndConditions2:
                handleTermsAndConditions();
                break;
            case R.id.linearLayoutConfirm:
                handleLayoutConfirm();
                break;
            case R.id.imageViewSpinnerDropDown:
                handleSpinnerDownClick();
                break;
            case R.id.editTextAge:
                handleDatePicker();
                break;
        }
    }

    private void handleSpinnerDownClick() {
        // Forwards to editTextAge's own click listener, so the arrow and the field open the same
        // picker.
        editTextAge.performClick();
    }

    private void handleDatePicker() {
        // A new dialog is built on every click; only the fields set here configure it.
        datePickerDialog = DatePickerDialog.newInstance(this, Year, Month, Day);
        datePickerDialog.setMaxDate(calendar);
        datePickerDialog.setThemeDark(false);
        datePickerDialog.showYearPickerFirst(false);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorBlueGalleryOverlay));
        datePickerDialog.setTitle("Select Date");
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }

    private void handleTermsAndConditions() {
        Intent intent;
        // Only when AppConstant.strActivity is exactly "china" does the link open the privacy
        // policy; any other value opens the terms screen.
        if (AppConstant.strActivity.equals("china")) {
            intent = new Intent(PolaroidWelcomeActivity.this, PrivacyPolicyActivity.class);
        } else {
            intent = new Intent(PolaroidWelcomeActivity.this, TermsAndConditionsActivity.class);
        }
        startActivity(intent);
    }

    private void handleLayoutConfirm() {
        // The terms box is checked first, so when both checks would fail only the terms toast
        // appears.
        if (!checkBoxTermsAndConditions.isChecked()) {
            isCheck = false;
            Toast.makeText(PolaroidWelcomeActivity.this, getString(R.string.please_agree_terms_and_conditions), Toast.LENGTH_SHORT).show();
        } else if (!isValidEmail(editTextEmailId.getText().toString())) {
            Toast.makeText(PolaroidWelcomeActivity.this, getString(R.string.email_validation_error), Toast.LENGTH_SHORT).show();
        } else {
            // Saved before the connectivity check, so it persists even when callConfirmationAPI
            // shows the offline dialog instead of posting.
            SharePreference.putdata(PolaroidWelcomeActivity.this, "USER_EMAIL_ID", editTextEmailId.getText().toString());
            callConfirmationAPI();
        }
    }

    private void callConfirmationAPI() {
        if (NetworkUtils.isInternetAvailable(PolaroidWelcomeActivity.this)) {
            // Each confirm with a connection starts a new task; a second tap while one is running
            // starts another.
            new ConfirmUserData().execute();
        } else {
            Global.showDialog(PolaroidWelcomeActivity.this, getString(R.string.please_connect_to_internet));
        }
    }

    public class ConfirmUserData extends AsyncTask<String, String, String> {
        Dialog dialog = null;
        String response = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request; onPostExecute dismisses it on every path.
            dialog = UIUtil.showProgressDialogWithText(PolaroidWelcomeActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("name", editTextName.getText().toString());
                jsonObject.addProperty("email", editTextEmailId.getText().toString());
                jsonObject.addProperty("age_group", editTextAge.getText().toString());
                // Any exception, including one from the call itself, leaves response null.
                response = new ServiceHandler_json().makeServiceCall("https://registration.example/dev/app-new/zip/register", 2, jsonObject.toString());
                Log.e("response", ">>>>>" + response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns null when the call throws, and onPostExecute then says the connection failed.
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before any branch, so the progress dialog never outlives the task.
            UIUtil.dismissDialog(dialog);
            if (s != null) {
                Log.e("onPostExecute", ">>>>>" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only a "status" equal to "true" moves on. Any other value is ignored, and the
                    // user stays here with no message; a missing key or an unparsable body says the
                    // connection failed.
                    if (jsonObject.getString("status").equals("true")) {
                        navigateToQuickTour();
                        // finish() inside navigateToQuickTour only schedules the close, so this
                        // write still runs afterwards.
                        SharePreference.putBoolean(PolaroidWelcomeActivity.this.getApplication(), "KEY_FIRST_TIME", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PolaroidWelcomeActivity.this, R.string.fail_connection_failed, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(PolaroidWelcomeActivity.this, R.string.fail_connection_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setSpinnerAgeAdapter(){
        String[] spinnerDropItems=getResources().getStringArray(R.array.age_array);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_layout, R.id.txt_specification, spinnerDropItems) {

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                /********  Used to populate and return the view for each item in the Spinner.*/
                View mView = super.getDropDownView(position, convertView, parent);
                // Each open-list row gets a black background; the closed view comes from getView.
                mView.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                return mView;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                /*****  Used to Return the View for a specified position in the Spinner.*/
                View mView = super.getDropDownView(position, convertView, parent);
                return mView;
            }
        };
    }


    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The picker's month is zero-based and is turned into a short month name, then the string
        // is reparsed with yyyy-MMM-d so validateDate receives yyyy-MM-dd.
        String presentDate = year + "-" + AppUtil.getMonthShortName(month) + "-" + day;
        presentDate = AppUtil.dateFormat(presentDate, "yyyy-MMM-d", "yyyy-MM-dd");
        String errorMsg = AppUtil.validateDate(this, presentDate);
        // An empty message means the date passed; otherwise the toast shows the message and the
        // field keeps whatever date it had before.
        if (AppUtil.isStringEmpty(errorMsg)) {
            // The shown text uses dd-MMM-yyyy: a two-digit day, a short month name and a
            // four-digit year.
            presentDate = AppUtil.dateFormat(presentDate, "yyyy-MM-dd", "dd-MMM-yyyy");
            editTextAge.setText(presentDate);
        } else {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    private void navigateToQuickTour() {
        Intent intent = new Intent(PolaroidWelcomeActivity.this, QuickTipsViewPagerActivity.class);
        // NEW_TASK with CLEAR_TOP launches the tour, and finish() below removes this screen from
        // the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_FROM", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
        finish();
    }

    public boolean isValidEmail(String email) {
        String eID = email.replace(" ", "");
        Pattern pattern = null;
        String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(eID);
        return matcher.matches();
    }
}
