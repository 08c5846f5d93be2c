/*
 * Exercises the app's first screens through the Phone host, which boots the app, runs text
 * commands, and reports the top activity and the screen text. Each test boots a fresh phone and
 * advances its clock with "wait". It taps views by their id names, then checks which activity is
 * on top and which boolean preferences the screens wrote. at() compares the top activity's class,
 * treating an empty stack as null. Tests that preset preferences do so before boot, so the splash
 * reads them on that start.
 */
package com.dorrevex.printerzips.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.host.Phone;

/** The app's start: splash, agreement, its links and the disagree path, driven through the host. */
@RunWith(RobolectricTestRunner.class)
public class FirstScreensTest {
    /**
     * The preference key that is true after agreeing, or after continuing as a guest from the
     * notice; the splash reads it on later starts.
     */
    private static final String AGREED = "IS_CHINIES_AGREE_TERM_CONDITION_NOT_CLICK";
    /**
     * Robolectric's application context, the same one the screens write to, so SharePreference
     * reads here see the activities' writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private Phone phone;

    /**
     * With no activity left, current is null, so the expected class must also be null for the
     * assertion to pass.
     */
    private void at(Class<? extends Activity> screen) {
        Activity current = phone.current();
        assertEquals(screen, current == null ? null : current.getClass());
    }

    private void startAtTheAgreement() {
        phone = Phone.boot();
        // 5000 ms is the splash's full delay: at 4900 ms the first test still sees the splash, and
        // at 5100 ms the agreement.
        phone.exec("wait 5000");
        at(AgreeActivity.class);
    }

    @Test
    public void firstStartShowsTheSplashForFiveSecondsThenTheAgreement() {
        phone = Phone.boot();
        phone.exec("wait 4900");
        at(SplashActivity.class);
        phone.exec("wait 200");
        at(AgreeActivity.class);
        // Back on the agreement leaves nothing, which shows the splash finished itself when it
        // handed over.
        phone.exec("back"); // the splash finished: nothing is left below the agreement
        assertNull(phone.current());
    }

    @Test
    public void agreeingNeedsTheRadioThenOpensTheTourAndTheNextStartSkipsTheAgreement() {
        startAtTheAgreement();
        // Without the radio button checked, Agree only answers with this toast and writes nothing.
        assertTrue(phone.exec("tap btnAgree").contains("toast: 請查看用戶協議和隱私政策"));
        phone.exec("tap radioButton");
        phone.exec("tap radioButton"); // a second tap unchecks it
        // The radio is unchecked again here, so Agree toasts once more, stays put and leaves the
        // key false.
        assertTrue(phone.exec("tap btnAgree").contains("toast: "));
        at(AgreeActivity.class);
        assertFalse(SharePreference.getBoolean(app, AGREED));

        phone.exec("tap radioButton");
        phone.exec("tap btnAgree");
        at(QuickTipsViewPagerActivity.class);
        // The tour receives KEY_FROM as true when the agreement opens it.
        assertTrue(phone.current().getIntent().getBooleanExtra("KEY_FROM", false));
        assertTrue(SharePreference.getBoolean(app, AGREED));

        // Back from the tour empties the stack, so the agreement finished when it opened the tour.
        phone.exec("back");
        assertNull(phone.current());
        // A relaunch keeps the preferences, so the splash now skips the agreement and goes to the
        // tour, because onboarding is not marked completed.
        phone.exec("launch");
        phone.exec("wait 5000");
        at(QuickTipsViewPagerActivity.class);
    }

    @Test
    public void disagreeThenDeclineShowsTheNoticeWhoseOkContinuesAsGuest() {
        startAtTheAgreement();
        phone.exec("tap btnDisAgree");
        phone.exec("back"); // the dialog can't be cancelled
        // The dialog survives back because it is not cancellable, and it holds the
        // service-not-provided text.
        assertTrue(phone.screen().startsWith("dialog"));
        assertTrue(phone.screen().contains(app.getString(R.string.ch_service_not_provide)));
        // button2 is the dialog's negative button; it opens the disagree notice.
        phone.exec("tap button2");
        at(PrivacyPolicyDisagreeActivity.class);

        phone.exec("tap btnOk");
        at(QuickTipsViewPagerActivity.class);
        // Continuing as a guest writes both the agreement key and the later-first-time key before
        // the tour opens.
        assertTrue(SharePreference.getBoolean(app, AGREED));
        assertTrue(SharePreference.getBoolean(app, "KEY_IS_ILLDO_IT_LATER_FIRSTTIME"));
        phone.exec("back"); // finishAffinity closed the notice and the agreement
        assertNull(phone.current());
    }

    @Test
    public void declineOnTheNoticeQuitsTheApp() {
        startAtTheAgreement();
        phone.exec("tap btnDisAgree");
        phone.exec("tap button2");
        phone.exec("tap btnDecline");
        // Declining closes every activity, and the agreement key stays false.
        assertNull(phone.current());
        assertFalse(SharePreference.getBoolean(app, AGREED));
    }

    @Test
    public void theLinksOpenTheAgreementAndThePolicyPages() throws Exception {
        startAtTheAgreement();
        String terms = "file:///android_asset/terms_and_conditions.html";
        String privacy = "file:///android_asset/termsonly.html";
        // Each pair holds the view whose link is followed and the asset URL its page must load;
        // the number after radioButton picks the first or second link in its text.
        for (String[] link : new String[][]{{"radioButton 0", terms}, {"radioButton 1", privacy},
                {"lblText", terms}, {"lblTextSecond", privacy}}) {
            phone.exec("link " + link[0]);
            // The terms URL means TermsAndConditionsActivity, and the other URL means
            // PrivacyPolicyActivity.
            at(link[1].equals(terms) ? TermsAndConditionsActivity.class : PrivacyPolicyActivity.class);
            assertTrue(link[0], phone.screen().contains(link[1]));
            // The file name after the last slash, e.g. "termsonly.html", is opened from the assets
            // to show the page exists; reading one byte is enough.
            try (InputStream page = app.getAssets().open(link[1].substring(link[1].lastIndexOf('/') + 1))) {
                assertTrue(page.read() >= 0);
            }
            // Closing the page returns to the agreement, ready for the next link in the loop.
            phone.exec("tap close_imageview");
            at(AgreeActivity.class);
        }
    }

    @Test
    public void acceptingOnTheAgreementPageOpensTheTour() {
        startAtTheAgreement();
        phone.exec("link lblText");
        // Opening the terms page sets this key; accepting there clears it and sets TERMS_CONDITION
        // instead.
        assertTrue(SharePreference.getBoolean(app, "IS_AGREE_TERM_CONDITION_NOT_CLICK"));
        phone.exec("tap termsConditonButton");
        at(QuickTipsViewPagerActivity.class);
        assertTrue(SharePreference.getBoolean(app, "TERMS_CONDITION"));
        assertFalse(SharePreference.getBoolean(app, "IS_AGREE_TERM_CONDITION_NOT_CLICK"));
    }

    @Test
    public void splashSendsAnAgreedUserToTheTourThenToTheMainScreen() {
        // The key is set before boot so the splash's check sees the user as already agreed.
        SharePreference.putBoolean(app, AGREED, true);
        phone = Phone.boot();
        phone.exec("wait 5000");
        at(QuickTipsViewPagerActivity.class); // tour not finished yet

        // With onboarding marked completed, the next start goes past the tour to the main screen.
        SharePreference.putBoolean(app, "IS_ONBOARDING_COMPLETED", true);
        phone.exec("back");
        phone.exec("launch");
        phone.exec("wait 5000");
        at(MainActivity.class);
        // On this route the main screen's intent carries the extra "silentLogin" with the value
        // "silentLogin".
        assertEquals("silentLogin", phone.current().getIntent().getStringExtra("silentLogin"));
    }

    @Test
    public void splashOpensTheMainScreenWithoutSilentLoginWhenTheAgreementPageWasLeftOpen() {
        SharePreference.putBoolean(app, AGREED, true);
        // With IS_AGREE_TERM_CONDITION_NOT_CLICK left true, the splash goes straight to the main
        // screen although onboarding was never completed, and sends no silentLogin extra.
        SharePreference.putBoolean(app, "IS_AGREE_TERM_CONDITION_NOT_CLICK", true);
        phone = Phone.boot();
        phone.exec("wait 5000");
        at(MainActivity.class);
        assertNull(phone.current().getIntent().getStringExtra("silentLogin"));
    }
}
