/*
 * Screen that shows the about text. On creation it reads a settings URL and page code from the
 * launching intent, wires the close button, fills the title and body from bundled string resources
 * and applies the Noto Sans fonts. A two-step network path can replace that body: callgetAboutAPI
 * sends the page code to the settings URL and, on a 200 response code, passes the returned uri to
 * callgetTextAbout. callgetTextAbout stores the fetched HTML under the ABOUT preference key and
 * renders it. Both steps do their requests on AsyncTask background threads and touch views only in
 * onPostExecute.
 */
package com.dorrevex.printerzips.view.activity;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.WebAPI.CallAPI;
import com.dorrevex.printerzips.controller.helper.SharePreference;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private TextView textview_settings, setting_title;
    private String settingurl;
    private int settingcode;
    private ImageView close_imageview;
    private ProgressBar progressbar;
    private String SettingsValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Extras are read first so the URL and code are ready for the network calls; a missing
        // SETTINGCODE extra yields 0.
        getDataFromBundle();
        initialize();
        // Must run after initialize, because it sets typefaces on the views that initialize looks
        // up.
        fontStyle();
    }

    private void getDataFromBundle() {
        try {
            settingurl = getIntent().getStringExtra("SETTINGSURL");
            settingcode = getIntent().getIntExtra("SETTINGCODE", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fontStyle() {
        Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface fontRegular = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
        textview_settings.setTypeface(fontRegular);
        setting_title.setTypeface(fontBold);
    }

    private void initialize() {
        textview_settings = (TextView) findViewById(R.id.textview_settings);
        close_imageview = (ImageView) findViewById(R.id.close_imageview);
        setting_title = (TextView) findViewById(R.id.setting_title);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        close_imageview.setOnClickListener(this);
        // SettingsValue is the SharePreference key under which callgetTextAbout stores the fetched
        // text.
        SettingsValue = "ABOUT";
        setting_title.setText(getString(R.string.str_setting_about));
        textview_settings.setText(getString(R.string.content1));
    }

    private void callgetAboutAPI() {
        // The bar stays visible until either a non-200 reply arrives or the second request has
        // rendered its text.
        progressbar.setVisibility(View.VISIBLE);
        new AsyncTask<String, String, String>() {
            JSONObject jsonResult;

            @Override
            protected String doInBackground(String... params) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The request body carries only the page code, e.g. code 3 gives
                    // {"page_id":3}.
                    jsonObject.put("page_id", settingcode);
                    jsonResult = CallAPI.callGet(settingurl, jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonResult.toString();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optInt yields 0 when responseCode is missing, so such replies also fall into
                    // the "No Details Available" branch.
                    if (jsonObject.optInt("responseCode") == 200) {
                        // The response field holds a JSON string, which is parsed again to read
                        // its uri, the address of the actual text.
                        JSONObject object = new JSONObject(jsonObject.optString("response"));
                        callgetTextAbout(object.optString("uri"));
                    } else {
                        progressbar.setVisibility(View.GONE);
                        textview_settings.setText("No Details Available");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    private void callgetTextAbout(final String aboutURL) {
        new AsyncTask<String, String, String>() {
            JSONObject jsonResult;

            @Override
            protected String doInBackground(String... params) {
                try {
                    // The uri from the first reply is fetched with an empty body.
                    jsonResult = CallAPI.callGet(aboutURL, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonResult.toString();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The raw HTML string is written to SharePreference before it is rendered, so
                    // a copy persists beyond this screen.
                    SharePreference.putdata(getBaseContext(), SettingsValue, jsonObject.optString("response"));
                    // Html.fromHtml turns the markup into styled text the TextView can show.
                    textview_settings.setText(Html.fromHtml(jsonObject.optString("response")));
                    progressbar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.close_imageview:
                finish();
                // Called right after finish, so the slide-back animations replace the default exit
                // transition.
                overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
                break;
        }
    }
}
