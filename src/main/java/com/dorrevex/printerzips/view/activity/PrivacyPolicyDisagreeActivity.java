/*
 * Shows a screen with an OK button and a decline button. OK records a flag and continues as a
 * guest, and decline closes this activity together with the ones below it that share its affinity.
 * Guest continuation checks the network, sets the session flags and calls navigateToQuickTour. On
 * a first run that method opens the tips pager in its onboarding mode and marks onboarding as
 * started; otherwise it opens the main screen.
 */
package com.dorrevex.printerzips.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.manager.InternetManager;
import com.dorrevex.printerzips.controller.util.UIUtil;

public class PrivacyPolicyDisagreeActivity extends AppCompatActivity {

	private Dialog dialog;

	private boolean isAnonymousUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy_disagree);
		findViewById(R.id.btnOk).setOnClickListener(v -> {
			// The key is written before routing, so it is stored even when navigation then takes
			// the offline path.
			SharePreference.putBoolean(getBaseContext(), "IS_CHINIES_AGREE_TERM_CONDITION_NOT_CLICK", true);
			handleAnonymous();
		});
		findViewById(R.id.btnDecline).setOnClickListener(v -> {
			finishAffinity();
		});
	}

	private void handleAnonymous() {
		// With no network the session-flag reset is skipped, and handleOffline marks the guest as
		// offline.
		if (!InternetManager.isNetworkAvailable()) {
			handleOffline();
			return;
		}
		dialog = UIUtil.showProgressDialog(PrivacyPolicyDisagreeActivity.this);
		UIUtil.dismissDialog(dialog);
		SharePreference.putBoolean(getBaseContext(), "USER_ELEVATE", false);
		SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", false);
		SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
		isAnonymousUser = true;
		handleFetchCopilotUser();
	}

	// Continue as the anonymous user
	private void handleFetchCopilotUser() {
		navigateToQuickTour(isAnonymousUser);
	}

	// Handle offline mode
	private void handleOfflineMode() {
		SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", true);
		SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);

		navigateToQuickTour(isAnonymousUser);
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

	// Handle offline
	private void handleOffline() {
		// Sets the field first so that navigation gets true and stores both later-flags.
		isAnonymousUser = true;
		navigateToQuickTour(isAnonymousUser);
		SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", true);
		SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
	}

	// Navigate to the quick tips tour the first time, otherwise to the main screen
	private void navigateToQuickTour(boolean isElavated) {

		if (!SharePreference.getBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_FIRSTTIME")) {
			Intent tipsIntent = new Intent(PrivacyPolicyDisagreeActivity.this, QuickTipsViewPagerActivity.class);
			tipsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			// KEY_FROM true makes the pager show its overlay and Skip/Next, and makes finishing
			// the tour launch MainActivity rather than return a result.
			tipsIntent.putExtra("KEY_FROM", true);
			SharePreference.putBoolean(getApplication(), "KEY_JOIN_ZIP", isElavated);
			SharePreference.putBoolean(getApplication(), "KEY_FIRST_TIME", true);
			SharePreference.putBoolean(getBaseContext(), "IS_AGREE_TERM_CONDITION_NOT_CLICK", false);
			SharePreference.putBoolean(getBaseContext(), "TERMS_CONDITION", true);
			// Onboarding is marked started but not completed here. The pager's launchHomeScreen
			// later sets IS_ONBOARDING_COMPLETED to true.
			SharePreference.putBoolean(getBaseContext(), "IS_ONBOARDING_STARTED", true);
			SharePreference.putBoolean(getBaseContext(), "IS_ONBOARDING_COMPLETED", false);

			if (isElavated) {
				SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_FIRSTTIME", true);
				SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_NEXTTIME", true);
			}

			startActivity(tipsIntent);
			overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
			// Clears this activity and those below it with the same affinity, so Back from the
			// tips pager leaves the app rather than returning here.
			finishAffinity();
		} else {
			Intent tipsIntent = new Intent(PrivacyPolicyDisagreeActivity.this, MainActivity.class);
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

}
