/*
 * Shows a share settings screen with Facebook and Instagram toggles; the title comes from a string
 * resource and the next button is hidden. The back image closes the screen with RESULT_OK. A
 * result for request 100 that is not RESULT_OK sets isGoogleChecked when a non-empty Google user
 * name is stored in SharePreference.
 */
package com.dorrevex.printerzips.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.SharePreference;

public class SocialMediaActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageView button_back;
    private Button button_next;
    private TextView text_title;
    private ToggleButton toggleBtnFacebook;
    private ToggleButton toggleBtnInstagram;
    private TextView tvFacebookUserName;
    private TextView tvInstagramUserName;
    private boolean isFacebookChecked;
    private boolean isGoogleChecked;
    private boolean isInstagramChecked;
    private Dialog dialog;
    /**
     * Public and static, so it is one value for the whole process rather than per screen.
     */
    public static boolean isSocialMediaLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_social_media);
        initializeView();
    }

    private void initializeView() {
        button_next = (Button) findViewById(R.id.button_next);
        text_title = (TextView) findViewById(R.id.text_title);
        tvFacebookUserName = (TextView) findViewById(R.id.tvFacebookUserName);
        tvInstagramUserName = (TextView) findViewById(R.id.tvInstagramUserName);
        toggleBtnFacebook = (ToggleButton) findViewById(R.id.toggleBtnFacebook);
        toggleBtnInstagram = (ToggleButton) findViewById(R.id.toggleBtnInstagram);
        button_back = (ImageView) findViewById(R.id.back_button);
        text_title.setText(getString(R.string.share_setting));
        button_next.setVisibility(View.GONE);
        button_back.setOnClickListener(this);
        toggleBtnInstagram.setOnCheckedChangeListener(this);
        toggleBtnFacebook.setOnCheckedChangeListener(this);
    }

    /**
     * True for any non-null value that is not made only of digits: "12345" gives false, "abc1"
     * gives true, and so does an empty string, because "\\d+" needs at least one digit.
     */
    private boolean checkUserNameCorrect(String userValue) {
        if (userValue != null && !userValue.matches("\\d+")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // RESULT_OK is set before finishing so the caller's onActivityResult receives it.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 99) {
                data.getStringExtra("AccessToken");
            }
        } else {
            // Only the non-OK case is checked for request 100; the stored name must be neither
            // null nor empty before Google counts as checked.
            if (requestCode == 100) {
                if (SharePreference.getdata(this, "GOOGLE_USER_NAME") != null && !SharePreference.getdata(this, "GOOGLE_USER_NAME").equals("")) {
                    isGoogleChecked = true;
                }
            }
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.getId();
    }

    private void logoutFromGoogle() {
    }

    private void startGoogleActivity() {
    }
}
