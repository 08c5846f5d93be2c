/*
 * Shows the legal text in a WebView: initialize binds the close icon and title, sets the title
 * from a string resource and loads a terms page bundled in the app's assets, then fontStyle
 * applies the bold font to the title. It reads no intent extras. Tapping the close icon finishes
 * the activity with the backward slide animation.
 */
package com.dorrevex.printerzips.view.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevex.printerzips.R;

public class SettingsOptionsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView close_imageview;
    private TextView setting_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_option_activity);
        initialize();
        fontStyle();
    }

    private void fontStyle() {
        Typeface typeFace_no_sans_bold = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface typeFace_noteSans = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
        setting_title.setTypeface(typeFace_no_sans_bold);

    }

    private void initialize() {

        close_imageview = (ImageView) findViewById(R.id.close_imageview);
        setting_title = (TextView) findViewById(R.id.setting_title);

        setting_title.setText(getResources().getString(R.string.str_setting_legal));

        close_imageview.setOnClickListener(this);

        WebView webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl("file:///android_asset/terms_and_conditionsZip.html");
        webView.setBackgroundColor(getResources().getColor(R.color.light_black));

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.close_imageview:
                finish();
                overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
                break;
        }

    }


}
