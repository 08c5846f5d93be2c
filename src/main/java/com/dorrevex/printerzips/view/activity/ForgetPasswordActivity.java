/*
 * Collects an email address for password recovery and validates it before moving on. The send
 * button runs handleForgetPassword, which checks the trimmed text first for emptiness and then
 * with AppUtil.isValidEmail, showing the matching message on the TextInputLayout. A valid address
 * clears the error, opens PasswordSentActivity and finishes this screen; cancel just finishes.
 */
package com.dorrevex.printerzips.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.util.AppUtil;

public class ForgetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private Button activity_forgot_password_send;
    private TextView activity_forgot_password_cancel;
    private EditText activity_forgot_password_email;
    private TextInputLayout activity_forgot_password_email_layout;
    private ProgressBar activity_forgot_password_progress_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initializeView();
        registerEvent();

    }

    private void registerEvent() {

        // Both views share the activity as listener, and onClick tells them apart by view id.
        activity_forgot_password_send.setOnClickListener(this);
        activity_forgot_password_cancel.setOnClickListener(this);
    }

    private void initializeView() {
        activity_forgot_password_send =findViewById(R.id.activity_forgot_password_send);
        activity_forgot_password_cancel =findViewById(R.id.activity_forgot_password_cancel);
        activity_forgot_password_email = findViewById(R.id.activity_forgot_password_email);
        activity_forgot_password_email_layout =findViewById(R.id.activity_forgot_password_email_layout);
        activity_forgot_password_progress_bar = findViewById(R.id.activity_forgot_password_progress_bar);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.activity_forgot_password_send:
                handleForgetPassword();
                break;
            case R.id.activity_forgot_password_cancel:
                finish();
                break;
        }
    }

    private void handleForgetPassword() {
        // Triggers the field's Done editor action before the text is read.
        activity_forgot_password_email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Text is trimmed before both checks, so an input of only spaces gets the empty-field
        // message rather than the format message.
        if (AppUtil.isStringEmpty(activity_forgot_password_email.getText().toString().trim())) {
            activity_forgot_password_email_layout.setError(getString(R.string.email_validation));
        } else if (!AppUtil.isValidEmail(activity_forgot_password_email.getText().toString().trim())) {
            // Reached only for non-empty text that AppUtil.isValidEmail rejects, which gets a
            // different message from the empty case.
            activity_forgot_password_email_layout.setError(getString(R.string.email_validation_error));
        } else {
            // Clears a message left by an earlier failed attempt.
            activity_forgot_password_email_layout.setError(null);
            activity_forgot_password_progress_bar.setVisibility(View.VISIBLE);
            activity_forgot_password_progress_bar.setVisibility(View.GONE);
            startActivity(new Intent(getApplicationContext(), PasswordSentActivity.class));
            // Finishing removes this screen from the back stack, so back from PasswordSentActivity
            // does not return to the form.
            finish();
        }
    }

}
