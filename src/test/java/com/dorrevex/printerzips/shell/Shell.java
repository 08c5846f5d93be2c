package com.dorrevex.printerzips.shell;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorrevex.printerzips.controller.helper.SharePreference;

import org.robolectric.RuntimeEnvironment;

import standin.host.Phone;

/**
 * Steps the shell's tests share: starting the app as a returning user and reaching its screens
 * the way the app gets there.
 */
final class Shell {

    private Shell() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static boolean pref(String key) {
        return SharePreference.getBoolean(app(), key);
    }

    /**
     * A user who accepted the agreement, saw the tour and the server's event message (id 1): the
     * splash leads to the gallery.
     */
    static Phone returningUser() {
        SharePreference.putBoolean(app(), "IS_CHINIES_AGREE_TERM_CONDITION_NOT_CLICK", true);
        SharePreference.putBoolean(app(), "IS_ONBOARDING_COMPLETED", true);
        SharePreference.putdata(app(), "EventVersion", "1");
        Phone phone = Phone.boot();
        phone.exec("wait 5100");
        at(phone, "MainActivity");
        return phone;
    }

    /** The gallery with its storage permission granted, then Settings from its settings button. */
    static Phone settings() {
        Phone phone = returningUser();
        phone.exec("tap button1");
        phone.exec("allow");
        phone.exec("tap linearLayoutSetting");
        at(phone, "SettingsActivity");
        return phone;
    }

    /** Opens the account screens as MainActivity.goToSignUpOPtionScreen does. */
    static Phone signUp() {
        Phone phone = returningUser();
        Activity main = phone.current();
        main.startActivity(new Intent(main, com.dorrevex.printerzips.view.activity.SignUpActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("KEY_FROM", true));
        main.finish();
        phone.exec("wait 10");
        at(phone, "SignUpActivity");
        return phone;
    }

    static void at(Phone phone, String screen) {
        assertEquals(screen, phone.current() == null ? null : phone.current().getClass().getSimpleName());
    }
}
