/*
 * Shows the bundled terms page in a full-screen WebView with a close icon that finishes with a
 * back-slide animation. It also carries a guest-continuation path. handleAnonymous checks the
 * network: when offline it goes through handleOffline, and when online it resets three session
 * flags and reaches navigateToQuickTour through handleFetchCopilotUser. navigateToQuickTour reads
 * a stored flag to choose between the terms screen and the main screen, and writes the join and
 * first-time preferences on the way.
 */
package com.dorrevex.printerzips.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.manager.InternetManager;
import com.dorrevex.printerzips.controller.util.UIUtil;

public class PrivacyPolicyActivity extends AppCompatActivity implements OnClickListener {
	private TextView titleText;
	private ImageView close_imageview;
	private Dialog dialog;
	private static String TAG = "PrivacyPolicy";

	private boolean isAnonymousUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_privacy_policy);
		initializeView();
	}

	// Handle the anonymous activity
	private void handleAnonymous() {
		// With no network the preference reset below is skipped, and the offline path records the
		// guest as offline instead.
		if (!InternetManager.isNetworkAvailable()) {
			handleOffline();
			return;
		}

		dialog = UIUtil.showProgressDialog(PrivacyPolicyActivity.this);

		try {
			UIUtil.dismissDialog(dialog);
			// Clears these three flags before navigating, so the next screen sees an online guest
			// with no elevation and no expired session.
			SharePreference.putBoolean(getBaseContext(), "USER_ELEVATE", false);
			SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", false);
			SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
			isAnonymousUser = true;
			handleFetchCopilotUser();
		} catch (Exception ex) {
		}
	}

	// Continue as the anonymous user
	private void handleFetchCopilotUser() {
		// The field is set to true just before this call in handleAnonymous, so navigation takes
		// the elevated branch and stores both later-flags.
		navigateToQuickTour(isAnonymousUser);
	}


	private void handleError() {
		// Posts to the main thread so that the dialog dismissal and the navigation still touch the
		// UI safely when this is called from a background callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UIUtil.dismissDialog(dialog);
				handleOffline();
			}
		});
	}

	// Handle offline
	private void handleOffline() {
		isAnonymousUser = true;
		navigateToQuickTour(true);
		SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", true);
		SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);

	}

	// Navigate to the terms screen the first time, otherwise to the main screen
	private void navigateToQuickTour(boolean isElavated) {

		// If the stored flag does not read true, this goes to the terms screen; otherwise it goes
		// to the main screen. For example, on a first run with isElavated true the terms branch
		// writes KEY_IS_ILLDO_IT_LATER_FIRSTTIME as true, so a later call takes the MainActivity
		// branch.
		if (!SharePreference.getBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_FIRSTTIME")) {
			Intent tipsIntent = new Intent(PrivacyPolicyActivity.this, TermsAndConditionsActivity.class);
			tipsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			SharePreference.putBoolean(getApplication(), "KEY_JOIN_ZIP", isElavated);
			SharePreference.putBoolean(getApplication(), "KEY_FIRST_TIME", true);

			if (isElavated) {
				SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_FIRSTTIME", true);
				SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_NEXTTIME", true);
			}

			startActivity(tipsIntent);
			overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
			// Finishes this activity and the ones below it with the same affinity, so Back from
			// the terms screen cannot return here.
			finishAffinity();
			return;
		} else {
			Intent tipsIntent = new Intent(PrivacyPolicyActivity.this, MainActivity.class);
			tipsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			SharePreference.putBoolean(getApplication(), "KEY_JOIN_ZIP", isElavated);
			SharePreference.putBoolean(getApplication(), "KEY_FIRST_TIME", true);

			if (isElavated) {
				SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_FIRSTTIME", true);
				SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_NEXTTIME", true);
			}

			startActivity(tipsIntent);
			overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
		}
	}

	private void initializeView() {
		close_imageview = (ImageView) findViewById(R.id.close_imageview);
		close_imageview.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.setting_title);
		titleText.setText(getString(R.string.str_privacy_snaptouch));
		WebView webview = (WebView) findViewById(R.id.webview);
		try {

			WebSettings settings = webview.getSettings();
			int defaultFontSize = 16;
			settings.setDefaultFontSize(defaultFontSize);
			// Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
			webview.getSettings().setBuiltInZoomControls(true);
			webview.getSettings().setDisplayZoomControls(false);
			webview.loadUrl("file:///android_asset/termsonly.html");
		} catch (Exception exception) {
			if (exception.getMessage() == null)
				return;
			exception.getMessage().contains("webview");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_imageview:
				finish();
				// Called right after finish so the back-slide pair animates the close.
				overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
				break;
			default:
				break;
		}

	}

}
