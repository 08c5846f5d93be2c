package com.dorrevex.printerzips.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevex.printerzips.R;

/**
 * Tells the user to check the mail for the password reset link; its button goes back to the log in
 * screen below it.
 */
public class PasswordSentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_sent);
        findViewById(R.id.password_sent_back_to_login).setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
        });
    }
}
